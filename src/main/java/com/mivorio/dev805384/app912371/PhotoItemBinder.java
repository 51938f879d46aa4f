package com.mivorio.dev805384.app912371;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Date;

/**
 * Binds a photo card: the image sized to the card's "width:height" display option, the title on
 * the card's color, the summary and the relative date, each hidden when it has no value.
 */
public class PhotoItemBinder implements ItemBinder {

    @Override
    public void bind(final ItemViewHolder holder, final CardViewModel card) {
        sizeImage(holder.image, card.displayOptions);
        Glide.with(card.context).load(card.image).signature(card.imageSignature)
                .placeholder(card.imageDefault).error(card.imageDefault).centerCrop().into(holder.image);

        holder.title.setText(card.title);
        holder.title.setBackgroundColor(card.color);
        setText(holder.summary, card.summary);
        setText(holder.date, card.date != null ? DateParser.formatDate(card.date, new Date()) : null);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card.clickListener.onItemClick(v, holder);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return card.longClickListener.onItemLongClick(holder);
            }
        });
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The image's height follows its width once the card is laid out; until then it is 0, so the
     * image loader waits for the final size.
     */
    private static void sizeImage(final ImageView image, String displayOptions) {
        String[] ratio = displayOptions.split(":");
        final float heightPerWidth = Float.parseFloat(ratio[1]) / Float.parseFloat(ratio[0]);
        image.post(new Runnable() {
            @Override
            public void run() {
                int height = Math.round(image.getWidth() * heightPerWidth);
                if (image.getLayoutParams().height != height) {
                    image.getLayoutParams().height = height;
                    image.requestLayout();
                }
            }
        });
    }
}

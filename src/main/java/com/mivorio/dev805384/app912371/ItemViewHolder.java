/*
 * Looks up the four card views by id once, when the holder is made, so binding does no searching.
 * PhotoItemBinder uses all four, so any layout it binds must contain each id.
 */
package com.mivorio.dev805384.app912371;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one card.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView title;
    public final TextView summary;
    public final TextView date;

    public ItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        summary = itemView.findViewById(R.id.summary);
        date = itemView.findViewById(R.id.date);
    }
}

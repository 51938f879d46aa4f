/*
 * Turns each row of a feed-entry cursor into a card view model built with CardFactory.CardBuilder,
 * choosing an image URL, cleaning the title and summary and parsing the publish date. Changes
 * between an old and a new cursor are diffed with DiffUtil. Each card sends its clicks and long
 * clicks back to this adapter, which looks up the cursor at the holder's adapter position and
 * passes it, with that position, to the listeners given to the constructor. The mediaEnabled and
 * useMediaLink flags decide which image columns createItem reads.
 */
package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

import java.util.Date;

/**
 * Adapts feed entry rows from a cursor into card items.
 */
public final class EntryCursorAdapter extends CursorRecyclerAdapter
        implements ItemClickListener, ItemLongClickListener {

    /**
     * Empty drawable returned for images embedded in the title HTML.
     */
    protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Html.fromHtml asks this getter for each img tag in a title, so every embedded image renders
     * as the one shared transparent drawable instead of being fetched.
     */
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public final Drawable getDrawable(String source) {
            return placeholderDrawable;
        }
    };
    /**
     * Starts false, so the thumbnail column supplies the image until this is set.
     */
    protected boolean useMediaLink;
    private ClickListener clickListener;
    private LongClickListener longClickListener;
    protected boolean mediaEnabled;
    protected boolean selected;
    private int primaryColor;
    private int defaultImageRes;

    public EntryCursorAdapter(Context context, ClickListener clickListener,
                              LongClickListener longClickListener, String displayOptions) {
        super(new ViewHolderConfig(R.layout.grid_square_01), displayOptions);
        animateChanges = true;
        themeSettings.setAccentColor(ColorOverride.color);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        mediaEnabled = true;
        selected = false;
        // Resolved once from the theme here; createItem uses it only when ColorOverride.color is
        // zero.
        primaryColor = ThemeUtils.getAttrColor(context, R.attr.colorPrimary);
        defaultImageRes = R.drawable.photo_default_padded_01;
    }

    /**
     * Builds an image signature from the given string, or an empty one when it is blank.
     */
    private static Key createImageKey(String cacheKey) {
        // Only null and the exact empty string get the empty signature; a whitespace-only string
        // still becomes its own key.
        if (cacheKey != null && !cacheKey.equals("")) {
            return new StringSignature(cacheKey);
        } else {
            return EmptySignature.obtain();
        }
    }

    @Override
    protected final DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldRowCount,
                                                      int newRowCount) {
        // Passing false turns off move detection, so a reordered row shows up as a removal plus an
        // insertion.
        return DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, oldRowCount, newRowCount), false);
    }

    @Override
    public final CardViewModel createItem(Context context, Cursor cursor, int position) {
        if (cursor == null)
            return null;

        // With mediaEnabled false neither column is read and both URLs stay null, so the card is
        // built without image URLs.
        String imageUrl = null;
        String mediaUrl = null;
        if (mediaEnabled) {
            mediaUrl = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            // The media link doubles as the image when enabled and present, otherwise the thumbnail is used
            if (!useMediaLink || mediaUrl == null || mediaUrl.equals(""))
                imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            else
                imageUrl = mediaUrl;
        }
        String titleHtml = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        // A null title becomes empty text rather than being passed to fromHtml.
        Spanned title = Html.fromHtml(titleHtml != null ? titleHtml : "", imageGetter, null);

        String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        // The summary is compared before trimming: with a title of <b>News</b>, a summary of News
        // is dropped as a repeat, while a summary of two spaces then News survives and becomes
        // News once its leading whitespace is removed.
        summary = summary != null ? (summary.equals(title.toString()) || summary.equals("") ? null : summary.replaceAll("^\\s+", "")) : null;

        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // A null or empty pubdate gives no date, yet the raw string still feeds createImageKey
        // below.
        Date date = pubDate != null && !pubDate.equals("") ? DateParser.parseDate(pubDate) : null;

        // Both images take their cache signature from the publish date, so a changed date yields a
        // new key, and both share one default drawable. A nonzero override color wins over the
        // theme primary.
        return new CardFactory.CardBuilder().setTitle(title).setSummary(summary).setDate(date)
                .setImage(imageUrl, createImageKey(pubDate), defaultImageRes)
                .setMediaImage(mediaUrl, createImageKey(pubDate), defaultImageRes).setDisplayMode(displayMode)
                .setDisplayOptions(displayOptions).setLayoutType(viewConfig.layoutType).setContext(context)
                .setPosition(position).setClickListener(this)
                .setLongClickListener(this)
                .setColor(ColorOverride.color != 0 ? ColorOverride.color : primaryColor).build();
    }

    @Override
    public final boolean onItemLongClick(ItemViewHolder itemViewHolder) {
        int pos = itemViewHolder.getAdapterPosition();
        Cursor cursor = getCursorAt(pos);
        // Returns true only when a listener took the long click, so without one the event is
        // reported as unhandled.
        if (longClickListener != null) {
            longClickListener.onLongClick(cursor, pos);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onItemClick(View v, ItemViewHolder itemViewHolder) {
        // Clicks are ignored when no click listener was supplied.
        int pos = itemViewHolder.getAdapterPosition();
        Cursor cursor = getCursorAt(pos);
        if (clickListener != null)
            clickListener.onClick(cursor, pos);
    }

    public interface LongClickListener {
        void onLongClick(Cursor cursor, int position);
    }

    public interface ClickListener {
        void onClick(Cursor cursor, int position);
    }

}

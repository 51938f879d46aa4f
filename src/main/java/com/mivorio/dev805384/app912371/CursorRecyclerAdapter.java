package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the rows of a cursor as cards: each row becomes a CardViewModel through createItem, which
 * the screen's ItemBinder puts into the item layout of the ViewHolderConfig.
 */
public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * When set, a new cursor is diffed against the old one instead of redrawing every item.
     */
    protected boolean animateChanges;
    protected ThemeSettings themeSettings = new ThemeSettings();
    protected int displayMode;
    /**
     * How the cards show their image, e.g. "16:9" for the width to height ratio.
     */
    protected String displayOptions;
    protected ViewHolderConfig viewConfig;
    private Cursor cursor;

    public CursorRecyclerAdapter(ViewHolderConfig viewConfig, String displayOptions) {
        this.viewConfig = viewConfig;
        this.displayOptions = displayOptions;
    }

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldRowCount,
                                                         int newRowCount);

    public abstract CardViewModel createItem(Context context, Cursor cursor, int position);

    /**
     * The cursor moved to the given row, or null when there is no such row.
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || position < 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (animateChanges && oldCursor != null) {
            int newRowCount = newCursor != null ? newCursor.getCount() : 0;
            calculateDiff(oldCursor, newCursor, oldCursor.getCount(), newRowCount).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewConfig.layoutType, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        CardViewModel card = createItem(context, getCursorAt(position), position);
        ((MivorioRecyclerActivity) context).getItemBindingUtils().bind(holder, card);
    }
}

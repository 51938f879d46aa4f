/*
 * Tells DiffUtil how two cursor snapshots differ, so the adapter can animate single rows. DiffUtil
 * asks for the two sizes and then compares rows by position. Each comparison moves both cursors,
 * so their positions change while the diff runs.
 */
package com.mivorio.dev805384.app912371;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares two cursors row by row: rows with the same _id are the same item, and they have the
 * same contents when every column holds the same value.
 */
public class CursorDiffCallback extends DiffUtil.Callback {
    private final Cursor oldCursor;
    private final Cursor newCursor;
    /**
     * The counts are passed in rather than read from the cursors; CursorRecyclerAdapter passes 0
     * for a null new cursor.
     */
    private final int oldRowCount;
    private final int newRowCount;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldRowCount, int newRowCount) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldRowCount = oldRowCount;
        this.newRowCount = newRowCount;
    }

    @Override
    public int getOldListSize() {
        return oldRowCount;
    }

    @Override
    public int getNewListSize() {
        return newRowCount;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldItemPosition);
        newCursor.moveToPosition(newItemPosition);
        // Both cursors need an _id column; getColumnIndexOrThrow throws IllegalArgumentException
        // when it is missing.
        return oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id"))
                == newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        oldCursor.moveToPosition(oldItemPosition);
        newCursor.moveToPosition(newItemPosition);
        int columnCount = oldCursor.getColumnCount();
        // A changed set of columns counts as changed contents even when the row keeps its _id.
        if (columnCount != newCursor.getColumnCount()) {
            return false;
        }
        for (int i = 0; i < columnCount; i++) {
            String oldValue = oldCursor.getString(i);
            String newValue = newCursor.getString(i);
            // Values are compared as strings, so two nulls match but null and "" do not.
            if (oldValue == null ? newValue != null : !oldValue.equals(newValue)) {
                return false;
            }
        }
        return true;
    }
}

package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * One page a cursor row: getItem(Cursor) makes the page of the row the cursor is moved to.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter implements CountProvider {
    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItem(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return getItem(cursor);
    }

    @Override
    public int getCount() {
        return cursor != null ? cursor.getCount() : 0;
    }

    /**
     * Pages are made again after a new cursor, since its rows may differ.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        cursor = newCursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }
}

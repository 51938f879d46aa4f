/*
 * Base for list screens. After the parent has set the theme and content view, onCreate finds the
 * RecyclerView, gives it a grid or list layout manager and optional even spacing, and attaches the
 * adapter from createAdapter. CursorRecyclerAdapter reaches back into this activity through its
 * context to get the ItemBinder for every row it binds.
 */
package com.mivorio.dev805384.app912371;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Screen that shows its items in the RecyclerView R.id.recycler_view, laid out as the
 * subclass's layout getters say.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Called once per bound row through the item view's context, so that context must be this
     * activity.
     */
    public abstract ItemBinder getItemBindingUtils();

    /**
     * 1 lays the items out in a grid of getLayoutColumns() columns, anything else in a list.
     */
    protected abstract int getLayoutStyle();

    protected abstract int getLayoutColumns();

    /**
     * 1 spaces the items getDecorationSize() dp apart.
     */
    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract int getLayoutMinSpans();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView, so the layout holding R.id.recycler_view exists
        // before the lookup below.
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.recycler_view);
        if (getLayoutStyle() == 1) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, getLayoutColumns()));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        if (getDecorationType() == 1) {
            // Converts dp to pixels: 8 dp at a density of 2 gives 16 px. Every item gets this on
            // all four sides, so neighbouring items end up 32 px apart.
            final int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    getDecorationSize(), getResources().getDisplayMetrics());
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(space, space, space, space);
                }
            });
        }
        // swapCursor casts this adapter to CursorRecyclerAdapter, so createAdapter must return one
        // or that cast throws ClassCastException.
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hands the cursor to the adapter; null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        ((CursorRecyclerAdapter) adapter).swapCursor(cursor);
    }
}

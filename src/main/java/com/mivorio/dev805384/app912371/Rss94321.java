/*
 * Configures one photo feed screen by answering the hook methods of RSSActivityBase with constants
 * and Rss94321 resources. onCreate runs the base setup, sets the toolbar title and wires the swipe
 * container so a pull calls refreshFeed(true), while onRefreshStarted and onRefreshStopped switch
 * its spinner on and off. prepareIntent adds three boolean extras, and two static helpers are
 * shared by every instance of this class.
 */
package com.mivorio.dev805384.app912371;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss94321 extends RSSActivityBase
{
    private final boolean allowRefresh = true;
    private final boolean allowPaging = true;
    private final boolean showTitles = false;
    /**
     * Not final, yet nothing in this class reassigns them, so both extras are always sent as true.
     */
    private boolean enableWallpaper = true;
    private boolean enableDownload = true;

    @Override
    protected final int getActivityType()
    {
        return ClickMode.CLICK_DETAIL;
    }

    /**
     * Writes only extras into the Intent the caller passes; setting the target and launching it
     * stay with the caller.
     */
    @Override
    protected final void prepareIntent(final Intent intent)
    {
        // The receiving screen reads extras by key string, so these keys must stay in step with it.
        intent.putExtra("PHOTO_WALLPAPER", enableWallpaper);
        intent.putExtra("PHOTO_DOWNLOAD", enableDownload);
        intent.putExtra("PHOTO_TEXT", showTitles);
    }

    @Override
    protected final String getFeedUrl()
    {
        // The feed address comes from a string resource, so changing the feed needs no code
        // change.
        return getString(R.string.Rss94321_rss_feed_url);
    }

    @Override
    protected final Class<?> getDetailActivityClass()
    {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final String getAnalyticsType()
    {
        return "RSS Photo Feed";
    }

    @Override
    protected final String getAnalyticsTitle()
    {
        // Same resource as the toolbar title set in onCreate, so both always show the same text.
        return getString(R.string.Rss94321_activity_title);
    }

    // ---------------------------
    // Refreshing
    // ---------------------------

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The field is null until onCreate finds swipe_container, and stays null if the layout lacks
     * it; the guard then makes both hooks no-ops.
     */
    @Override
    protected final void onRefreshStarted()
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected final void onRefreshStopped()
    {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    // ========================
    // Plumbing
    // ========================

    private static MivorioActivity.ParentReachabilityChecker parentReachabilityChecker = new MivorioActivity.ParentReachabilityChecker();
    private static PhotoItemBinder sharedItemBindingUtils;

    @Override
    protected final Intent getUpIntent()
    {
        return ActivityIntents.createIntent(this, Rss94321.class);
    }

    @Override
    protected final int getThemeResourceId()
    {
        return R.style.ActivityTheme_Rss94321;
    }

    @Override
    protected int getLayoutStyle()
    {
        return 1;
    }

    @Override
    protected int getDecorationType()
    {
        return 1;
    }

    @Override
    protected float getDecorationSize()
    {
        return 4;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getLayoutColumns()
    {
        return 2;
    }

    @Override
    protected int getLayoutMaxSpansPortrait()
    {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape()
    {
        return 5;
    }

    @Override
    protected int getLayoutMinSpans()
    {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize()
    {
        return 180f;
    }

    @Override
    protected float getLayoutMaxSpanSize()
    {
        return 0f;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize()
    {
        return true;
    }

    @Override
    public ItemBinder getItemBindingUtils()
    {
        // Created on the first call only; later calls from any instance of this class get that
        // same object.
        if (sharedItemBindingUtils == null)
        {
            sharedItemBindingUtils = new PhotoItemBinder();
        }

        return sharedItemBindingUtils;
    }

    @Override
    protected RecyclerView.Adapter createAdapter()
    {
        // Builds a fresh adapter on each call, passing this activity for three parameters and the
        // fixed string "16:9".
        return new EntryCursorAdapter(this, this, this, "16:9");
    }

    /**
     * Uses the static checker built once at class load, with this activity and the fixed key
     * "material".
     */
    @Override
    protected boolean isParentReachable()
    {
        return parentReachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss94321_activity_title);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null)
        {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public final void onRefresh()
                {
                    // Each pull calls refreshFeed with true; nothing else in this class calls it.
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        // Items are added before the base call, so the menu appears only if the base returns true.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setContentView()
    {
        // This layout must contain swipe_container, or onCreate finds no view and pull-to-refresh
        // stays unwired.
        setContentView(R.layout.photo_feed_main);
    }
}

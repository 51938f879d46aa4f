/*
 * Configures a photo RSS list screen by overriding RSSActivityBase hooks: the feed address and
 * titles come from this class's string resources, item clicks open RSSPhotoContentActivity with
 * three boolean extras, and the grid uses a shared PhotoItemBinder with fixed span and decoration
 * values. onCreate finds the swipe container and sends a pull gesture to refreshFeed(true).
 * onRefreshStarted and onRefreshStopped turn that view's spinner on and off, and they do nothing
 * if the view was never found.
 */
package com.mivorio.dev805384.app912371;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss94316 extends RSSActivityBase
{

  private final boolean enableLoadMore = true;
  private final boolean enablePullRefresh = true;
  private final boolean handleCustomWindowColor = false;
  private boolean showFloatingButton = true;
  private boolean extraOptionEnabled = true;

  /**
   * Null until onCreate looks it up, and it stays null if the layout has no swipe_container, so
   * the refresh hooks check it first.
   */
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Static, so every instance of this class shares one binder, which getItemBindingUtils creates
   * on the first request.
   */
  private static PhotoItemBinder itemBindingsCache;

  @Override
  protected final int getActivityType()
  {
    return ClickMode.CLICK_DETAIL;
  }

  @Override
  protected final void prepareIntent(Intent intent)
  {
    intent.putExtra("PHOTO_WALLPAPER", true);
    intent.putExtra("PHOTO_DOWNLOAD", true);
    intent.putExtra("PHOTO_TEXT", false);
  }

  @Override
  protected final String getFeedUrl()
  {
    return getString(R.string.Rss94316_rss_feed_url);
  }

  @Override
  protected final String getAnalyticsType()
  {
    return "RSS Photo Feed";
  }

  @Override
  protected RecyclerView.Adapter createAdapter()
  {
    return new EntryCursorAdapter(this, this, this, "16:9");
  }

  @Override
  protected final String getAnalyticsTitle()
  {
    return getString(R.string.Rss94316_activity_title);
  }

  @Override
  protected final void onRefreshStopped()
  {
    // Covers the case where onCreate has not run yet or found no container, so the call does
    // nothing instead of throwing.
    if (swipeRefreshLayout != null)
    {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  protected final void onRefreshStarted()
  {
    if (swipeRefreshLayout != null)
    {
      swipeRefreshLayout.setRefreshing(true);
    }
  }

  @Override
  protected final Class<?> getDetailActivityClass()
  {
    return RSSPhotoContentActivity.class;
  }

  @Override
  protected float getDecorationSize()
  {
    return 4.0f;
  }

  @Override
  protected int getDecorationType()
  {
    return 1;
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public ItemBinder getItemBindingUtils()
  {
    // The first call creates the binder, and later calls from this or any other instance return
    // that same object.
    if (itemBindingsCache == null)
    {
      itemBindingsCache = new PhotoItemBinder();
    }
    return itemBindingsCache;
  }

  @Override
  protected int getLayoutColumns()
  {
    return 2;
  }

  @Override
  protected boolean getLayoutMatchNaturalSpanSize()
  {
    return true;
  }

  @Override
  protected float getLayoutMaxSpanSize()
  {
    return 0.0f;
  }

  @Override
  protected int getLayoutMaxSpansLandscape()
  {
    return 5;
  }

  @Override
  protected int getLayoutMaxSpansPortrait()
  {
    return 4;
  }

  @Override
  protected float getLayoutMinSpanSize()
  {
    return 180.0f;
  }

  @Override
  protected int getLayoutMinSpans()
  {
    return 4;
  }

  @Override
  protected int getLayoutStyle()
  {
    return 1;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected final Intent getUpIntent()
  {
    // Up navigation builds an intent for this same class rather than for a separate parent screen.
    return ActivityIntents.createIntent(this, Rss94316.class);
  }

  @Override
  protected final int getThemeResourceId()
  {
    return R.style.ActivityTheme_Rss94316;
  }

  @Override
  protected boolean isParentReachable()
  {
    // Delegates to the static checker declared at the end of the class, passing this activity and
    // the fixed string material.
    return reachabilityHelper.isParentReachable(this, "material");
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.setToolbarTitle(R.string.Rss94316_activity_title);

    // Looked up after super.onCreate so that any content view set during that call is already in
    // place; otherwise findViewById returns null.
    swipeRefreshLayout = findViewById(R.id.swipe_container);
    if (swipeRefreshLayout != null)
    {
      swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
      {
        @Override
        public final void onRefresh()
        {
          refreshFeed(true);
        }
      });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Adds the list options into the given menu first, then returns whatever the base class
    // decides.
    getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
    return super.onCreateOptionsMenu(menu);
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
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void setContentView()
  {
    // The layout chosen here must contain a view with id swipe_container, or pull to refresh and
    // the spinner hooks stay inactive.
    setContentView(R.layout.photo_feed_main);
  }

  private static MivorioActivity.ParentReachabilityChecker reachabilityHelper = new MivorioActivity.ParentReachabilityChecker();

}

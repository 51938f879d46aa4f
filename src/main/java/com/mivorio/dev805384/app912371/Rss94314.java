/*
 * Fills in the hooks of RSSActivityBase for a photo feed screen with pull-to-refresh. The feed
 * address, title and theme come from resources named for this class, while the adapter, item
 * binder, layout sizes and intent extras are fixed values. onCreate runs the base setup first,
 * then sets the toolbar title and wires the swipe layout so that a pull calls refreshFeed(true);
 * onRefreshStarted and onRefreshStopped turn that same spinner on and off. The checker and binder
 * fields are static, so every instance of the class shares them.
 */
package com.mivorio.dev805384.app912371;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;

public class Rss94314 extends RSSActivityBase {

	private static MivorioActivity.ParentReachabilityChecker parentChecker = new MivorioActivity.ParentReachabilityChecker();
	/**
	 * Null until the first getItemBindingUtils call creates the binder.
	 */
	private static PhotoItemBinder itemBindingUtils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The lookup below follows the base onCreate, so it finds the swipe layout only if the
		// content view is set by then; otherwise the field stays null and both refresh callbacks
		// skip the spinner.
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Rss94314_activity_title);
		mSwipeRefreshLayout = findViewById(R.id.swipe_container);
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh() {
					refreshFeed(true);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Items are inflated before super runs, so the base sees them in the menu; its return
		// value still decides whether the menu is shown.
		inflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected final String getAnalyticsTitle()
	{
		// Uses the same resource as the toolbar title, so the reported name matches the one on
		// screen.
		return getString(R.string.Rss94314_activity_title);
	}

	@Override
	protected final String getAnalyticsType()
	{
		return "RSS Photo Feed";
	}

	@Override
	protected RecyclerView.Adapter createAdapter() {
		return new EntryCursorAdapter(this, this, this, "16:9");
	}

	private SwipeRefreshLayout mSwipeRefreshLayout;
	
	@Override
	protected final void onRefreshStopped() {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(false);
	}

	@Override
	protected final void onRefreshStarted() {
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(true);
	}

	@Override
	protected final Class<?> getDetailActivityClass() {
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_feed_main);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final int getActivityType() {
		return ClickMode.CLICK_DETAIL;
	}

	@Override
	protected final void prepareIntent(Intent intent) {
		// Sets three flags on the intent passed in: wallpaper and download on, text off.
		intent.putExtra("PHOTO_WALLPAPER", true);
		intent.putExtra("PHOTO_DOWNLOAD", true);
		intent.putExtra("PHOTO_TEXT", false);
	}


	@Override
	protected final String getFeedUrl()
	{
		return getString(R.string.Rss94314_rss_feed_url);
	}

	@Override
	protected int getLayoutStyle() {
		// The layout values below are fixed for every device; only the maximum span count changes
		// with orientation, 4 in portrait and 5 in landscape.
		return 1;
	}

	@Override
	protected int getLayoutColumns() {
		return 2;
	}

	@Override
	protected int getDecorationType() {
		return 1;
	}

	@Override
	protected float getDecorationSize() {
		return 4.0f;
	}

	@Override
	protected int getLayoutMinSpans() {
		return 4;
	}

	@Override
	protected float getLayoutMinSpanSize() {
		return 180.0f;
	}

	@Override
	protected int getLayoutMaxSpansPortrait() {
		return 4;
	}

	@Override
	protected int getLayoutMaxSpansLandscape() {
		return 5;
	}

	@Override
	protected float getLayoutMaxSpanSize() {
		return 0.0f;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize()
	{
		return true;
	}

	@Override
	public ItemBinder getItemBindingUtils() {
		if (itemBindingUtils == null) {
			itemBindingUtils = new PhotoItemBinder();
		}
		return itemBindingUtils;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected final int getThemeResourceId() {
		return R.style.ActivityTheme_Rss94314;
	}

	@Override
	protected final Intent getUpIntent() {
		// Up navigation targets this same class.
		return ActivityIntents.createIntent(this, Rss94314.class);
	}

}

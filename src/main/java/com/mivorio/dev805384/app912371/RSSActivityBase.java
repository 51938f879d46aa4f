/*
 * Backs the feed-list screens. It ties a feed URL to a channel row, starts a background fetch when
 * the channel is stale or the user asks for one, and shows that channel's entries through loader
 * 1. A response receiver that is not null marks a fetch in progress. It is registered just before
 * the service starts and unregistered when a processed broadcast for this feed arrives or when the
 * screen pauses. Item clicks either open the subclass's detail screen with extras that
 * RSSContentActivity reads, or open the link outside the app. Long clicks share the link.
 */
package com.mivorio.dev805384.app912371;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioRecyclerActivity
        implements LoaderManager.LoaderCallbacks, EntryCursorAdapter.ClickListener, EntryCursorAdapter.LongClickListener {
    /**
     * Holds the values that getActivityType may return, which onClick uses to choose what a tap
     * does.
     */
    public final static class ClickMode {
        public static final int CLICK_DETAIL = 1;
        public static final int CLICK_OPEN_IN_APP = 2;
        public static final int CLICK_OPEN_EXTERNAL = 3;
        private static final int[] VALUES = {CLICK_DETAIL, CLICK_OPEN_IN_APP, CLICK_OPEN_EXTERNAL};

        /**
         * Hands out a copy, so callers cannot change the shared VALUES array.
         */
        public static int[] values() {
            return VALUES.clone();
        }

        protected ClickMode() {}
    }

    /**
     * This screen's own feed URL, set in onCreate. Both receivers compare broadcast URLs against
     * it, so a screen ignores the broadcasts of another screen's feed.
     */
    private String feedUrl;
    /**
     * Not null only while a fetch started by refreshFeed is in progress, and refreshFeed starts no
     * new fetch while it is set.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;

    /**
     * Position of this screen's class in the activity_000_classes array, found in onCreate. It
     * stays -1 when no entry matches, and that value is passed on as the index for the detail
     * screen's title.
     */
    int activityIndex = -1;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getAnalyticsTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getAnalyticsType();
    }

    protected abstract int getActivityType();
    protected abstract String getAnalyticsType();
    protected abstract String getAnalyticsTitle();
    protected abstract void onRefreshStopped();
    protected abstract void onRefreshStarted();
    protected abstract Class<?> getDetailActivityClass();
    protected abstract Intent getUpIntent();
    protected abstract int getThemeResourceId();

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Set from the channel URI in refreshFeed. It stays -1 if the channel row could not be read,
     * and the loader then selects channel_id = -1.
     */
    private long channelId = -1;
    private MenuItem refreshMenuItem;
    /**
     * Records a showRefreshing call made before the menu existed, so onCreateOptionsMenu can apply
     * it later.
     */
    private boolean refreshPending;
    protected abstract String getFeedUrl();

    @Override
    public final void onClick(Cursor cursor, int position) {
        // Negative positions are ignored, so nothing is read from the cursor for them.
        if (position >= 0) {
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;
            switch (getActivityType()) {
            case ClickMode.CLICK_DETAIL:
                intent = new Intent(this, getDetailActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", false);
                break;
            case ClickMode.CLICK_OPEN_IN_APP:
                intent = new Intent(this, getDetailActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", true);
                break;
            // Opens the link outside the app. intent stays null here, so the extras block below is
            // skipped, as it is for any type not listed.
            case ClickMode.CLICK_OPEN_EXTERNAL:
                try {
                    BrowserUtils.openUrl(this, link);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            if (intent != null) {
                // These keys are read back by RSSContentActivity.onCreate: POSITION picks the
                // first page and CHANNELID picks the entries to load.
                intent.putExtra("POSITION", position);
                intent.putExtra("CHANNELID", channelId);
                intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.getActivityTitle(this, activityIndex));
                intent.putExtra("SUPPRESS_ADMOB", false);
                intent.putExtra("SUPPRESS_ADS", false);
                intent.putExtra("UP_INTENT", getUpIntent());
                intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                intent.putExtra("ThemeResourceId", getThemeResourceId());

                prepareIntent(intent);
                try {
                    // If no activity can handle the intent, the tap does nothing and shows no
                    // message.
                    IntentUtils.startActivity(this, intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    protected abstract void prepareIntent(Intent intent);

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        feedUrl = getFeedUrl();

        // Matching is skipped if the index was already set. Each array entry is a class name
        // relative to the app package, so an entry "X" matches the class "<package>.X".
        if (activityIndex == -1) {
            String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
            String className = getClass().getName();
            String packagePrefix = getPackageName() + ".";
            for (int i = 0; i < activityClasses.length; ++i) {
                if (className.equals(packagePrefix + activityClasses[i])) {
                    activityIndex = i;
                    break;
                }
            }
        }
        registerStartReceiver();

        // Runs before the loader starts because it sets channelId, which onCreateLoader puts into
        // the selection.
        refreshFeed(false);
        // With no feed URL there is no channel, so no loader is started and the list stays empty.
        if (feedUrl != null && !feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Uses the same columns as RSSContentActivity's loader, so both screens read entries in
        // the same shape.
        String[] PROJECTION = {
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb"
        };
        String selection = "channel_id = ?";
        String channelIdString = Long.toString(channelId);
        String[] selectionArgs = { channelIdString };

        return new CursorLoader(this, RssFeedContract.Entries.CONTENT_URI, PROJECTION, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // If a refresh was requested before the menu existed, the spinner is shown now.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            showRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor)data;

        switch(loader.getId()) {
        case 1:
            // Only loader 1 feeds the list, and its cursor replaces the one shown.
            swapCursor(cursor);
            break;
        default:
            break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id) {
            // A forced refresh skips the five-minute check. refreshFeed still does nothing while a
            // fetch is already running.
            case R.id.refresh:
                refreshFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onLongClick(Cursor cursor, int position) {
        if (position >= 0) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // The shared text is the link with ": " added when it is not empty, so "abc" becomes
            // "abc: ".
            if (link != null && !link.equals("")) {
                link += ": ";
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, link);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both receivers are dropped and the service is stopped, so a paused screen no longer
        // follows the fetch. onResume registers the start receiver again and calls refreshFeed.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();
        hideRefreshing();

        Intent intent = new Intent(this, RssService.class);
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStartReceiver();

        refreshFeed(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers at most once, because the field is only null before the first registration or
     * after onPause.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(RSSActivityBase.class.getPackage().getName() + ".intent.action.FEED_STARTING");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, intentFilter);
        }
    }

    /**
     * Does nothing while a fetch is running or when there is no feed URL. Otherwise it inserts a
     * channel row for the URL, reads it back through the returned URI, decides whether a fetch is
     * due, and if so registers the response receiver, clears last_update and starts RssService.
     */
    public final void refreshFeed(boolean forceRefresh) {
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver resolver = getContentResolver();

            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            Uri channelUri = resolver.insert(RssFeedContract.Channels.CONTENT_URI, values);
            boolean refresh = false;
            String now = DateParser.getCurrentDateString();

            Cursor cursor = resolver.query(channelUri, null, null, null, null);
            // If the channel cannot be read, refresh stays false and no fetch starts.
            if (cursor != null && cursor.moveToFirst()) {
                // The channel id is the numeric last segment of the URI that insert returned.
                channelId = ContentUris.parseId(channelUri);

                // Unless forced, refresh only when the last update is more than five minutes old
                if (forceRefresh) {
                    refresh = true;
                } else {
                    String lastUpdateString = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                    // A missing or unparseable last_update counts as stale. That includes the
                    // empty value written below while a fetch is running.
                    if (lastUpdateString == null || lastUpdateString.equals("")) {
                        refresh = true;
                    } else {
                        Date lastUpdate = DateParser.parseDate(lastUpdateString);
                        if (lastUpdate == null) {
                            refresh = true;
                        } else {
                            // Worked example: last update 10:00 gives a refresh time of 10:05. At
                            // 10:04 compareTo returns a positive value and nothing happens. At
                            // 10:06 it returns a negative value and a refresh starts. If either
                            // date is null, comparison stays -1 and a refresh starts.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lastUpdate);
                            calendar.add(Calendar.MINUTE, 5);
                            Date refreshTime = calendar.getTime();
                            Date nowTime = DateParser.parseDate(now);
                            int comparison = -1;
                            if (refreshTime != null && nowTime != null) {
                                comparison = refreshTime.compareTo(nowTime);
                            }
                            refresh = comparison < 0;
                        }
                    }
                }
                cursor.close();
            }

            if (refresh) {
                // A forced refresh does not call onRefreshStarted, so subclasses get that hook
                // only for refreshes the screen starts on its own.
                if (!forceRefresh) {
                    onRefreshStarted();
                }

                String responseAction = RSSActivityBase.class.getPackage().getName() + ".intent.action.FEED_PROCESSED";
                IntentFilter statusIntentFilter = new IntentFilter(responseAction);
                statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

                // Registered before the service starts, so the processed broadcast cannot arrive
                // before the receiver exists.
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, statusIntentFilter);

                // last_update is blanked until the fetch reports back. If onPause stops the
                // service first, the empty value makes the next refreshFeed(false) fetch again.
                values = new ContentValues();
                values.put("last_update", "");

                String where = "_id=?";
                String[] bindArgs = { "" + channelId };

                resolver.update(RssFeedContract.Channels.CONTENT_URI, values, where, bindArgs);

                Intent rssIntent = new Intent(this, RssService.class);
                rssIntent.putExtra("URL", feedUrl);
                rssIntent.putExtra("CHANNEL_ID", channelId);
                rssIntent.putExtra("MEDIA_SUPPORT", true);
                rssIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(rssIntent);
            } else {
                // When no fetch is due, this clears any receiver. Because of the guard above, it
                // is already null at this point.
                unregisterResponseReceiver();
            }
        }
    }

    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * If the menu is not inflated yet, only the pending flag is set, and onCreateOptionsMenu
     * expands the item later.
     */
    protected final void showRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Always calls onRefreshStopped and clears the pending flag, even when there is no menu item
     * to collapse.
     */
    protected final void hideRefreshing() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        onRefreshStopped();
        refreshPending = false;
    }

    public class RSSResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean isStarting = intent.getBooleanExtra("STARTING", false);
            boolean handled = false;
            if (intent.getAction().equals(RSSActivityBase.class.getPackage().getName() + ".intent.action.FEED_STARTING")) {
                showRefreshing();
                handled = true;
            }
            if (!handled) {
                // Broadcasts about other feed URLs are ignored, so each screen reacts only to its
                // own channel.
                if (url == null || !url.equals(feedUrl)) {
                    return;
                }

                if (isStarting) {
                    showRefreshing();
                } else {
                    // A finished fetch hides the spinner and unregisters this receiver, which lets
                    // refreshFeed start fetches again. It then stamps last_update with the current
                    // time, so a non-forced refresh in the next five minutes is skipped.
                    hideRefreshing();
                    unregisterResponseReceiver();
                    String now = DateParser.getCurrentDateString();
                    // Set the last updated date for the channel
                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("last_update", now);
                    String where = "_id=?";
                    String[] bindArgs = { "" + channelId };
                    resolver.update(RssFeedContract.Channels.CONTENT_URI, values, where, bindArgs);
                }
            }
        }
    }

    public class RSSStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            // Shows the spinner only for this screen's feed URL. A missing URL extra is ignored.
            if (url != null && url.equals(feedUrl)) {
                showRefreshing();
            }
        }
    }
}

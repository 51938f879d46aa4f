/*
 * Base for detail screens that page through one channel's entries. onCreate reads the extras the
 * list screen sends, builds the pager and its adapter through subclass hooks, and starts loader 1.
 * Loader 1 selects the channel's rows, and can limit them to rows at or after a stored refresh
 * date. Each finished load swaps the cursor into the adapter and jumps to the requested position.
 * The menu adds a share action for the current page, and Up goes to the passed intent when there
 * is one.
 */
package com.mivorio.dev805384.app912371;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {
    String activityTitle = "";
    private long channelId = 0;
    private int position = -1;
    boolean openLinkInApp = false;
    protected CursorPagerAdapter pagerAdapter;
    protected ViewPager pager;
    /**
     * Not read or written in the code shown here.
     */
    int pendingPosition = -1;
    private Intent upIntent;
    private boolean onlyShowItemsInFeed = false;
    private boolean suppressAdmob;
    private boolean suppressAds;

    /**
     * Returns the first of content, description and summary that is not null or empty, or "" if
     * none is. For example, content "", description null and summary "s" gives "s". Description ""
     * with summary null gives "".
     */
    protected static String getContentText(Cursor cursor) {
        String text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if (text == null || text.equals("")) {
            text = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }
        if (text == null || text.equals("")) {
            text = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (text == null) {
                text = "";
            }
        }
        return text;
    }

    protected abstract CursorPagerAdapter createPagerAdapter();

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    protected abstract void onExtrasRead(Bundle extras);

    protected abstract ViewPager createPager();

    @Override
    public void onPageSelected(int position) {
    }

    protected abstract int getOptionsMenuRes();

    @Override
    protected String getActivityTitleForAnalytics() {
        return activityTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key falls back to a default: position 0, channel -1, and false for every
            // flag. Without any extras the field defaults stay as they are.
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            // Called only when extras exist, after the base fields are set, so subclasses can read
            // their own keys.
            onExtrasRead(extras);
        }
        // A missing title extra becomes "", so the toolbar and analytics never get null.
        if (activityTitle == null) {
            activityTitle = "";
        }
        setToolbarTitle(activityTitle);
        pager = createPager();
        // Keeps two pages on each side of the current one alive.
        pager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Started after the adapter is attached, so onLoadFinished can swap the cursor into it.
        getSupportLoaderManager().initLoader(1, null, this);
        if (!suppressAds) {
            AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, suppressAdmob);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection;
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

        String channelIdString = Long.toString(channelId);
        String[] selectionArgs;

        selection = "channel_id = ?";
        selectionArgs = new String[]{channelIdString};
        // Optionally restrict to items not older than the channel's last recorded refresh
        if (onlyShowItemsInFeed) {
            // Dates are stored per channel, under the channel id as text. If no date is stored,
            // the filter is skipped and every row of the channel is shown.
            SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev805384.app912371.RssRefreshDates", MODE_PRIVATE);
            String lastUpdate = null;
            if (sharedPreferences != null) {
                lastUpdate = sharedPreferences.getString(channelIdString, null);
            }
            if (lastUpdate != null) {
                // The stored date is compared with each row's last_update as an SQL ">=" in the
                // provider's query.
                selection += " AND last_update >= ?";
                selectionArgs = new String[]{channelIdString, lastUpdate};
            }
        }

        return new CursorLoader(this, RssFeedContract.Entries.CONTENT_URI, PROJECTION, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(getOptionsMenuRes(), menu);
        // Share is added in code on top of the inflated menu and always shown as an action,
        // whichever menu getOptionsMenuRes chose.
        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        if (!suppressAds) {
            AdLoader.loadAds(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, suppressAdmob);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 1:
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(cursor);
                }
                if (pager != null) {
                    // Runs on every load with the position from the intent, so a reload goes back
                    // to that page. onPageSelected is called directly so subclass handling also
                    // runs for this page.
                    pager.setCurrentItem(position, false);
                    onPageSelected(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the adapter's cursor when the loader is reset.
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Cursor cursor;
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Without an up intent, Up gets the default handling.
                if (upIntent != null) {
                    IntentUtils.startActivity(this, upIntent);
                    return true;
                }
                // Without an up intent, Up takes the default handling
                return super.onOptionsItemSelected(item);
            case R.id.share:
                // The page shown now. This local hides the position field, which only holds the
                // starting page.
                int position = pager.getCurrentItem();
                Intent shareIntent = null;
                cursor = pagerAdapter.getCursor();
                if (position >= 0 && cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(position);
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // A null title becomes "", and a non-empty title gets ": " before the link, so
                    // "News" with link "u" shares "News: u".
                    if (title == null) {
                        title = "";
                    } else if (!title.equals("")) {
                        title += ": ";
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, title + link);
                }
                if (shareIntent != null) {
                    // Sends the intent directly, without a chooser. When there is no row to share,
                    // nothing starts but the item still counts as handled.
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

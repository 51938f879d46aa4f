/*
 * Robolectric tests of the photo and article detail screens, opened the way the list screen
 * Rss94311 opens them. setUp starts a local HTTP server that answers every path with the same
 * image bytes, launches the list activity, finds the channel stored for the feed URL resource and
 * inserts three entries whose image URLs point at that server. Helpers tap list cards to get the
 * started intent, build a detail activity from it, poll the main looper until its pages load, and
 * read the arguments of the page on screen. The tests check the opening page, swiping, share,
 * download, wallpaper, Up, the visibility of menu items and the fallback order of the content
 * text.
 */
package com.mivorio.dev805384.app912371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    /**
     * Image bytes the server returns for every request, so each media and thumb URL loads the same
     * picture.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private HttpServer server;
    private Rss94311 list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PNG);
            }
        });
        server.start();
        // Building the list activity must already have stored the channel for the feed URL, since
        // the query below asserts the row exists.
        list = Robolectric.buildActivity(Rss94311.class).setup().get();
        long channelId;
        try (Cursor c = list.getContentResolver().query(RssFeedContract.Channels.CONTENT_URI, new String[] {"_id"},
                "link = ?", new String[] {list.getString(R.string.Rss94311_rss_feed_url)}, null)) {
            assertTrue(c.moveToFirst());
            channelId = c.getLong(0);
        }
        // Inserted out of date order: both screens list the newest first, so Newest is page 0.
        insert(channelId, "Middle", 2, "", url("/b-thumb.png"), null, "Desc B", "Sum B");
        // Newest has both image URLs and content, while Middle has an empty media_link and no
        // content, so the screens must fall back to the thumb and the description.
        insert(channelId, "Newest", 3, url("/a.png"), url("/a-thumb.png"), "<p>Content A</p>", "Desc A", "Sum A");
        // Oldest has no thumb and empty content and description, leaving only the media link and
        // the summary.
        insert(channelId, "Oldest", 1, url("/c.png"), null, "", "", "Sum C");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Values: media_link, thumb, content, description, summary. */
    private void insert(long channelId, String title, int day, String... values) {
        // The dates are built as "2024-05-0" plus the day, so day must be 1 to 9; ordering by the
        // stored text then matches the order of the days.
        ContentValues v = new ContentValues();
        String[] columns = {"media_link", "thumb", "content", "description", "summary"};
        for (int i = 0; i < columns.length; i++) {
            v.put(columns[i], values[i]);
        }
        v.put("channel_id", channelId);
        v.put("title", title);
        v.put("link", "http://x/" + title);
        v.put("pubdate", "2024-05-0" + day + " 12:00:00");
        list.getContentResolver().insert(RssFeedContract.Entries.CONTENT_URI, v);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Sleeping gives background loaders and image fetches real time, and idleFor runs the
        // callbacks they post to the main thread; at most 300 rounds, about 15 seconds of sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the list card at position, as a user does, and returns the intent it starts. */
    private Intent tap(int position) throws InterruptedException {
        RecyclerView cards = list.findViewById(R.id.recycler_view);
        // Waits for all three entries and for the tapped card to be bound, since clicking an
        // unbound position would fail.
        await(() -> cards.getAdapter().getItemCount() == 3 && cards.findViewHolderForAdapterPosition(position) != null);
        cards.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent is only recorded by Robolectric, not launched, so show builds the detail
        // activity from it.
        return shadowOf(list).getNextStartedActivity();
    }

    private <T extends RSSContentActivity> T show(Class<T> type, Intent intent) throws InterruptedException {
        // setClass changes the caller's intent, so tests that reuse an intent pass a copy when the
        // later launch must not see this change.
        T activity = Robolectric.buildActivity(type, intent.setClass(list, type)).setup().get();
        await(() -> activity.pagerAdapter.getCount() == 3 && page(activity) != null); // one page per entry
        return activity;
    }

    /** The arguments of the page the pager shows. */
    private static Bundle page(RSSContentActivity activity) {
        // ViewPager makes only its current page menu-visible, so this picks the shown page rather
        // than neighbours kept in memory.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isMenuVisible() && (f instanceof RSSPhotoContentActivity.PhotoFragment
                    || f instanceof RSSContentFragment)) {
                return f.getArguments();
            }
        }
        return null;
    }

    private static void swipe(RSSContentActivity activity, int position) throws InterruptedException {
        activity.pager.setCurrentItem(position);
        await(() -> activity.pager.getCurrentItem() == position && page(activity) != null);
    }

    private static boolean inMenu(Activity activity, int id) {
        // Idling first applies any menu invalidation still posted, so visibility reflects the
        // current page and extras.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        return item != null && item.isVisible();
    }

    /** Robolectric's own WallpaperManager shadow names an API 36 class, so it cannot load at sdk 35. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static so the test can read it after the activity sets it; it is reset at the start of
         * the test that uses it.
         */
        static Bitmap wallpaper;

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }

    @Test
    public void photoScreenOpensAtTappedEntryAndSwipesBetweenPhotos() throws Exception {
        Intent intent = tap(1);
        RSSPhotoContentActivity photos = show(RSSPhotoContentActivity.class, new Intent(intent));
        // The pager opens at the tapped position, 1, which is the Middle entry under newest-first
        // order.
        assertEquals(1, photos.pager.getCurrentItem());
        assertEquals("Photo Feed 94311", photos.getTitle().toString());
        // Middle's media_link is empty, so its page falls back to the thumb URL.
        assertEquals(url("/b-thumb.png"), page(photos).getString("url"));
        // Without PHOTO_TEXT the photo page carries no title.
        assertNull(page(photos).getString("title"));

        swipe(photos, 2);
        assertEquals(url("/c.png"), page(photos).getString("url"));
        swipe(photos, 0);
        assertEquals(url("/a.png"), page(photos).getString("url"));

        RSSPhotoContentActivity withText = show(RSSPhotoContentActivity.class, intent.putExtra("PHOTO_TEXT", true));
        assertEquals("Middle", page(withText).getString("title"));
    }

    @Test
    public void shareSendsTitleAndLinkOfCurrentPage() throws Exception {
        RSSPhotoContentActivity photos = show(RSSPhotoContentActivity.class, tap(0));
        swipe(photos, 2);
        shadowOf(photos).clickMenuItem(R.id.share);
        Intent sent = shadowOf(photos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Oldest: http://x/Oldest", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wallpaperAndDownloadShownOnlyWhenAskedAndDownloadEnqueuesPhoto() throws Exception {
        Intent intent = tap(0);
        RSSPhotoContentActivity photos = show(RSSPhotoContentActivity.class, new Intent(intent));
        // With no extras, both the wallpaper and the download items are shown.
        assertTrue(inMenu(photos, R.id.wallpaper) && inMenu(photos, R.id.download));

        shadowOf(photos).clickMenuItem(R.id.download);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) photos.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The request targets the current page's media URL, Newest's a.png.
        assertEquals(url("/a.png"), shadowOf(downloads.getRequest(0)).getUri().toString());
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());

        // Turning off both flags on the same tapped intent hides both items.
        intent.putExtra("PHOTO_WALLPAPER", false).putExtra("PHOTO_DOWNLOAD", false);
        RSSPhotoContentActivity plain = show(RSSPhotoContentActivity.class, intent);
        assertFalse(inMenu(plain, R.id.wallpaper) || inMenu(plain, R.id.download));
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void setAsWallpaperSetsTheLoadedPhoto() throws Exception {
        RecordingWallpaperManager.wallpaper = null;
        RSSPhotoContentActivity photos = show(RSSPhotoContentActivity.class, tap(0));
        shadowOf(photos).clickMenuItem(R.id.wallpaper);
        // The photo is fetched from the local server on another thread, so the test polls until
        // the shadow receives a bitmap.
        await(() -> RecordingWallpaperManager.wallpaper != null);
        assertEquals(1, RecordingWallpaperManager.wallpaper.getWidth());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToListScreen() throws Exception {
        RSSPhotoContentActivity photos = show(RSSPhotoContentActivity.class, tap(0));
        shadowOf(photos).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(photos).getNextStartedActivity();
        assertEquals(new ComponentName(photos, Rss94311.class), up.getComponent());
        // CLEAR_TOP returns to the existing list activity instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void articleScreenShowsEntryTextAndRefreshOnlyWhenOpeningLinkInApp() throws Exception {
        Intent intent = tap(0);
        RSSClassicContentActivity article = show(RSSClassicContentActivity.class, new Intent(intent));
        // Newest shows its content, Middle has no content so shows its description, and Oldest has
        // empty content and description so shows its summary; dates are stored "2024-05-0d
        // 12:00:00" text shown as "May d, 2024".
        String[][] expected = {{"Newest", "May 3, 2024", "<p>Content A</p>"}, {"Middle", "May 2, 2024", "Desc B"},
                {"Oldest", "May 1, 2024", "Sum C"}};
        for (int i = 0; i < 3; i++) {
            swipe(article, i);
            Bundle args = page(article);
            assertEquals(expected[i][0], args.getString("title"));
            assertEquals(expected[i][1], args.getString("indate"));
            assertEquals(expected[i][2], args.getString("description"));
            assertFalse(args.getBoolean("openLinkInApp"));
        }
        // Refresh appears only when links open in the app.
        assertFalse(inMenu(article, R.id.refresh));

        RSSClassicContentActivity inApp = show(RSSClassicContentActivity.class, intent.putExtra("OPEN_LINK_IN_APP", true));
        assertTrue(page(inApp).getBoolean("openLinkInApp"));
        assertEquals("http://x/Newest", page(inApp).getString("link"));
        assertTrue(inMenu(inApp, R.id.refresh));
    }

    /** A channel of the given entries (title, link), newest first. */
    private long channel(String link, String[]... entries) {
        ContentValues channel = new ContentValues();
        channel.put("link", link);
        long channelId = ContentUris.parseId(list.getContentResolver().insert(RssFeedContract.Channels.CONTENT_URI, channel));
        for (int i = 0; i < entries.length; i++) {
            ContentValues v = new ContentValues();
            v.put("channel_id", channelId);
            v.put("title", entries[i][0]);
            v.put("link", entries[i][1]);
            // The first entry gets day 9 and each later one a day earlier, so the given order is
            // newest first; at most nine entries fit.
            v.put("pubdate", "2024-05-0" + (9 - i) + " 12:00:00");
            list.getContentResolver().insert(RssFeedContract.Entries.CONTENT_URI, v);
        }
        return channelId;
    }

    /** The article screen of the channel, once its entries are loaded. */
    private RSSClassicContentActivity article(Intent intent, long channelId, boolean empty) throws InterruptedException {
        intent.setClass(list, RSSClassicContentActivity.class).putExtra("CHANNELID", channelId);
        RSSClassicContentActivity activity = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        // An empty channel never shows a page, so with empty set only the loaded cursor is
        // awaited.
        await(() -> activity.pagerAdapter.getCursor() != null && (empty || page(activity) != null));
        return activity;
    }

    @Test
    public void articleScreenBearsEntriesWithoutTitleOrLinkAnEmptyChannelAndNoUpIntent() throws Exception {
        // Inserted straight through the provider, so the null title and null link stay null rather
        // than becoming "".
        long channelId = channel("http://x/untitled", new String[] {null, "http://x/untitled"}, new String[] {"No link", null});
        RSSClassicContentActivity article = article(new Intent(), channelId, false);
        shadowOf(article).clickMenuItem(R.id.share);
        // With no title, the shared text is the link alone.
        assertEquals("http://x/untitled", shadowOf(article).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Without an up intent, Up shares nothing.
        shadowOf(article).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(article).getNextStartedActivity());
        // Moves to the entry without a link to check that the screen shows it.
        swipe(article, 1);

        Intent inApp = new Intent().putExtra("OPEN_LINK_IN_APP", true).putExtra("POSITION", 1);
        // Opened in-app at the entry without a link, refresh is hidden because there is no link to
        // reload.
        assertFalse(inMenu(article(inApp, channelId, false), R.id.refresh));

        RSSClassicContentActivity empty = article(new Intent(), channel("http://x/empty"), true);
        // Rebuilds the menu after the empty cursor has loaded, so the check sees the final state.
        empty.supportInvalidateOptionsMenu();
        assertFalse(inMenu(empty, R.id.refresh));
    }

    @Test
    public void contentTextFallsBackFromContentToDescriptionToSummary() {
        // Each row is content, description, summary and the expected text: empty strings are
        // skipped like nulls, and when all three are null or empty the result is "".
        String[][] rows = {{"C", "D", "S", "C"}, {"", "D", "S", "D"}, {null, "", "S", "S"}, {null, null, null, ""},
                {"", "", "", ""}};
        for (String[] row : rows) {
            MatrixCursor c = new MatrixCursor(new String[] {"content", "description", "summary"});
            c.addRow(new Object[] {row[0], row[1], row[2]});
            c.moveToFirst();
            assertEquals(row[3], RSSContentActivity.getContentText(c));
        }
    }
}

/*
 * Drives the Rss94311 list screen under Robolectric. setup() creates the activity, which starts
 * RssService for its configured feed URL and for the channel row found by that link. The tests
 * then either run that service by hand or fake its broadcasts, and inspect the RecyclerView's
 * cards. They cover the title and Up flag, a two-column grid of stored entries, and refreshes from
 * the menu, a swipe, a resume with an old last_update, or a resume after another screen. They also
 * cover taps that open the photo screen, long-press sharing, and how EntryCursorAdapter turns
 * cursor rows into card models. waitFor idles the main looper until asynchronous list loads have
 * landed.
 */
package com.mivorio.dev805384.app912371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
    private static final String ACTION = RssService.class.getPackage().getName() + ".intent.action.";
    /**
     * Two items. Alpha's description equals its title and it carries a thumbnail; Beta's
     * description is escaped HTML and it has no image. Alpha is one day newer.
     */
    private static final String FEED = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel>"
            + "<item><title>Alpha</title><link>http://x/a</link><description>Alpha</description>"
            + "<pubDate>Wed, 01 May 2024 11:00:00 +0000</pubDate><media:thumbnail url=\"http://x/a.png\"/></item>"
            + "<item><title>Beta</title><link>http://x/b</link><description>&lt;p&gt;Beta text&lt;/p&gt;</description>"
            + "<pubDate>Tue, 30 Apr 2024 11:00:00 +0000</pubDate></item></channel></rss>";

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh controller. setup()
     * takes the activity through create, start and resume, and later pause()/resume() calls move
     * it through the lifecycle from there.
     */
    private final ActivityController<Rss94311> controller = Robolectric.buildActivity(Rss94311.class);
    private Rss94311 activity;

    /**
     * Idles the main looper, letting background loads go on, until the condition holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds, and the final assert then fails instead of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The sleep lets work on other threads move on. Idling 50 ms of looper time then runs
            // what those threads posted to the main thread.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private ItemViewHolder card(int position) {
        // Null until the adapter has bound that position, which is what the tests poll for.
        return (ItemViewHolder) list().findViewHolderForAdapterPosition(position);
    }

    private long channelId() {
        // The screen's channel is the row whose link equals its configured feed URL.
        try (Cursor cursor = activity.getContentResolver().query(RssFeedContract.Channels.CONTENT_URI, null,
                "link = ?", new String[] {activity.getString(R.string.Rss94311_rss_feed_url)}, null)) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
    }

    private void sendFeedBroadcast(String action) {
        // Imitates the service's broadcast for this screen's URL. The idle() call delivers it on
        // the main looper before the caller asserts.
        Intent intent = new Intent(ACTION + action);
        intent.putExtra("URL", activity.getString(R.string.Rss94311_rss_feed_url));
        intent.putExtra("STARTING", false);
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the screen with two entries already stored for its channel.
     */
    private void startWithEntries() throws InterruptedException {
        // setup() starts the screen first, so the channel row exists before the entries are
        // inserted.
        activity = controller.setup().get();
        for (String name : new String[] {"one", "two"}) {
            ContentValues values = new ContentValues();
            values.put("channel_id", channelId());
            values.put("title", name);
            values.put("link", "http://x/" + name);
            // Entry "one" gets 2024-05-02 and "two" gets 2024-05-01. The tap and long-press tests
            // expect "one" at position 0 and "two" at position 1, so the list is newest first.
            values.put("pubdate", "2024-05-0" + (name.equals("one") ? 2 : 1) + " 10:00:00");
            activity.getContentResolver().insert(RssFeedContract.Entries.CONTENT_URI, values);
        }
        // The list must reload to show rows inserted after setup.
        waitFor(() -> card(1) != null);
    }

    @Test
    public void opensWithTitleFetchesItsFeedAndShowsOneCardPerEntry() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Context "/" answers every path, including the /Rss94311.xml path the intent is
        // redirected to.
        server.createContext("/", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            activity = controller.setup().get();
            assertEquals(activity.getString(R.string.Rss94311_activity_title), activity.getTitle().toString());
            // A top-level screen has no Up.
            assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

            // The intent that setup() queued for RssService. The test checks its URL and channel
            // id, then points it at the local server before running it.
            Intent service = shadowOf(activity).getNextStartedService();
            assertEquals(RssService.class.getName(), service.getComponent().getClassName());
            assertEquals(activity.getString(R.string.Rss94311_rss_feed_url), service.getStringExtra("URL"));
            assertEquals(channelId(), service.getLongExtra("CHANNEL_ID", -1));
            // The feed site is this test's server, so that port 8094 may be in use.
            service.putExtra("URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/Rss94311.xml");
            // Runs the fetch synchronously on the test thread. The list then reloads
            // asynchronously, hence the waitFor.
            Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
            waitFor(() -> card(1) != null);
        } finally {
            server.stop(0);
        }
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(2, list().getAdapter().getItemCount());
        ItemViewHolder alpha = card(0);
        assertEquals("Alpha", alpha.title.getText().toString());
        // The summary repeats the title, so it is hidden.
        assertEquals(View.GONE, alpha.summary.getVisibility());
        // Alpha's 11:00 +0000 is stored as 2024-05-01 11:00:00. The card shows it formatted
        // against the current date, the same way the test formats it.
        assertEquals(DateParser.formatDate(DateParser.parseDate("2024-05-01 11:00:00"), new Date()),
                alpha.date.getText().toString());
        ItemViewHolder beta = card(1);
        // Beta's HTML paragraph is reduced to its text.
        assertEquals("Beta text", beta.summary.getText().toString());
        // No image in the entry: the card shows the default drawable.
        assertEquals(R.drawable.photo_default_padded_01, shadowOf(beta.image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshesOnRequestAndWhenTheLastUpdateIsOld() throws Exception {
        activity = controller.setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        // setup() starts a first refresh.
        assertNotNull(shadowOf(activity).getNextStartedService());
        // FEED_STARTING must expand the refresh menu item's action view. FEED_PROCESSED must
        // collapse it again and stop the swipe spinner.
        sendFeedBroadcast("FEED_STARTING");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isActionViewExpanded());
        sendFeedBroadcast("FEED_PROCESSED");
        assertFalse(swipe.isRefreshing());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isActionViewExpanded());

        // Updated just now: resuming starts nothing.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedService());

        // Updated ten minutes ago: resuming refreshes.
        ContentValues values = new ContentValues();
        values.put("last_update", DateParser.formatStoredDate(new Date(System.currentTimeMillis() - 600000)));
        // The selection on _id backdates only this channel's row.
        activity.getContentResolver().update(RssFeedContract.Channels.CONTENT_URI, values, "_id = ?",
                new String[] {Long.toString(channelId())});
        controller.pause().resume();
        assertNotNull(shadowOf(activity).getNextStartedService());
        // A refresh started on resume also shows the swipe spinner until FEED_PROCESSED arrives.
        assertTrue(swipe.isRefreshing());
        sendFeedBroadcast("FEED_PROCESSED");
        assertFalse(swipe.isRefreshing());

        // The refresh menu item starts a service each time it is clicked.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertNotNull(shadowOf(activity).getNextStartedService());
        sendFeedBroadcast("FEED_PROCESSED");

        // The swipe listener is read from the layout's non-public mListener field by reflection,
        // then called to act as a pull-to-refresh.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aScreenResumedAfterAnotherOpenedRefreshesItsOwnFeed() throws Exception {
        activity = controller.setup().get();
        // While this screen is paused, another list screen opens and starts its own service.
        controller.pause();
        Robolectric.buildActivity(Rss94312.class).setup();
        // The empty loop takes every queued service start, so the one checked after resume can
        // only come from resuming.
        while (shadowOf(activity).getNextStartedService() != null) {
        }
        controller.resume();
        // Resuming must refresh this screen's own URL, not the other screen's.
        assertEquals(activity.getString(R.string.Rss94311_rss_feed_url),
                shadowOf(activity).getNextStartedService().getStringExtra("URL"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        assertTrue(swipe.isRefreshing());
        sendFeedBroadcast("FEED_PROCESSED");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tappingACardOpensItsPhotoScreen() throws Exception {
        startWithEntries();
        card(1).itemView.performClick();

        // Tapping position 1 launches the photo screen with the position, the channel id, the
        // list's title, an Up intent back to this list, its theme and its photo flags.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        assertEquals(channelId(), intent.getLongExtra("CHANNELID", -1));
        assertEquals(activity.getString(R.string.Rss94311_activity_title), intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        assertEquals(Rss94311.class.getName(),
                ((Intent) intent.getParcelableExtra("UP_INTENT")).getComponent().getClassName());
        assertEquals(R.style.ActivityTheme_Rss94311, intent.getIntExtra("ThemeResourceId", 0));
        // This screen turns wallpaper and download on and text off; the defaults are chosen so
        // that a missing extra fails each check.
        assertTrue(intent.getBooleanExtra("PHOTO_WALLPAPER", false));
        assertTrue(intent.getBooleanExtra("PHOTO_DOWNLOAD", false));
        assertFalse(intent.getBooleanExtra("PHOTO_TEXT", true));
    }

    @Test
    public void longPressingACardSharesItsLink() throws Exception {
        startWithEntries();
        // Android's performLongClick returns true only when a listener consumes the long press.
        assertTrue(card(0).itemView.performLongClick());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share goes through a chooser that wraps an ACTION_SEND. The test only requires the
        // text to start with the entry's link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://x/one"));

        // An entry without a link shares no text.
        MatrixCursor noLink = new MatrixCursor(new String[] {"link"});
        noLink.addRow(new Object[] {null});
        noLink.moveToFirst();
        // Calls the activity's long-click callback directly with a one-column cursor row whose
        // link is null.
        activity.onLongClick(noLink, 0);
        share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cardsDropRepeatedSummariesPickTheirImageAndSkipMissingDates() throws Exception {
        activity = controller.setup().get();
        // The adapter is built directly, with the activity passed for each of its first three
        // arguments. createItem maps the current cursor row to a card model without binding any
        // view.
        EntryCursorAdapter adapter = new EntryCursorAdapter(activity, activity, activity, "16:9");
        // Only the columns createItem reads are given. In order, the rows test: a summary equal to
        // the title once tags are stripped; leading spaces with no date and an empty media link;
        // an empty summary and empty date; and a null title.
        MatrixCursor cursor = new MatrixCursor(new String[] {"title", "summary", "pubdate", "thumb", "media_link"});
        cursor.addRow(new Object[] {"<b>Same</b>", "Same", "2024-05-01 10:00:00", "http://x/t.png", "http://x/m.png"});
        cursor.addRow(new Object[] {"Title", "  Text", null, "http://x/t.png", ""});
        cursor.addRow(new Object[] {"Title", "", "", null, null});
        cursor.addRow(new Object[] {null, "Text", null, null, null});

        cursor.moveToPosition(0);
        CardViewModel first = adapter.createItem(activity, cursor, 0);
        // Stripping <b> from the title gives "Same", which equals the summary, so the summary is
        // dropped.
        assertNull(first.summary);
        assertEquals("http://x/t.png", first.image);
        assertEquals("http://x/m.png", first.mediaImage);
        assertEquals(DateParser.parseDate("2024-05-01 10:00:00"), first.date);
        // With useMediaLink set, the media link is used as the image instead of the thumb.
        adapter.useMediaLink = true;
        assertEquals("http://x/m.png", adapter.createItem(activity, cursor, 0).image);

        cursor.moveToPosition(1);
        CardViewModel second = adapter.createItem(activity, cursor, 1);
        // Leading whitespace is trimmed from the summary.
        assertEquals("Text", second.summary);
        // Without a media link the thumb stays the image.
        assertEquals("http://x/t.png", second.image);
        // A null pubdate gives no date.
        assertNull(second.date);

        cursor.moveToPosition(2);
        CardViewModel third = adapter.createItem(activity, cursor, 2);
        // An empty summary becomes null, and an empty pubdate string also gives no date.
        assertNull(third.summary);
        assertNull(third.date);
        cursor.moveToPosition(3);
        // A null title becomes an empty title, not the text "null".
        assertEquals("", adapter.createItem(activity, cursor, 3).title.toString());
        // A null cursor gives no card model at all.
        assertNull(adapter.createItem(activity, null, 0));
    }
}

/*
 * Tests the feed pipeline end to end under Robolectric. A local HTTP server serves whatever XML
 * the feed field holds. RssService runs directly through onHandleIntent for a channel row inserted
 * through the content resolver, and the stored entries are read back with RssFeedContract queries.
 * The tests cover how items map to entry columns, how a second refresh updates matched rows and
 * removes dropped ones, the broadcasts around a fetch even when it fails, duplicate channel
 * inserts, and the date forms DateParser accepts. JUnit runs setUp before each test, so each test
 * gets a fresh server on an ephemeral port, which tearDown stops afterwards.
 */
package com.mivorio.dev805384.app912371;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedDataTest {
    /**
     * Broadcast action prefix, made of the service's package name plus ".intent.action.". The
     * tests append FEED_STARTING or FEED_PROCESSED to it.
     */
    private static final String ACTION = RssService.class.getPackage().getName() + ".intent.action.";
    /**
     * Shared RSS 2.0 prologue that declares the media and dc namespaces the items use; each test
     * closes it with "</channel></rss>".
     */
    private static final String HEAD = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\" "
            + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Feed</title><link>http://x/</link>";
    /**
     * Item One after its title, kept apart so the second refresh can reuse it under a new title
     * with the same link. It has an escaped HTML description, an RFC 822 date at +0100 (10:00
     * UTC), a media:content image and a separate thumbnail.
     */
    private static final String ONE_REST = "<link>http://x/1</link><description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;"
            + "</description><pubDate>Wed, 01 May 2024 11:00:00 +0100</pubDate>"
            + "<media:content url=\"http://x/1.jpg\" medium=\"image\"/><media:thumbnail url=\"http://x/1t.jpg\"/></item>";
    /**
     * Item Two has a dc:date at +02:00, which is 10:00 UTC. Its doubly escaped ampersand must end
     * up as a single "&", and its image enclosure fills both media_link and thumb.
     */
    private static final String TWO = "<item><title>Two</title><link>http://x/2</link><description>Plain &amp;amp; simple"
            + "</description><dc:date>2024-05-02T12:00:00+02:00</dc:date>"
            + "<enclosure url=\"http://x/2.jpg\" type=\"image/jpeg\" length=\"1\"/></item>";
    /**
     * Item Three has an unparseable pubDate and no media element, so its thumb must come from the
     * img tag inside the CDATA description, and its pubdate stays null.
     */
    private static final String THREE = "<item><title>Three</title><link>http://x/3</link><pubDate>soon</pubDate>"
            + "<description><![CDATA[<img src=\"http://x/3.png\"/> Text]]></description></item>";

    private Application app;
    private ContentResolver resolver;
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread assigns it
     * between refreshes.
     */
    private volatile String feed;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // Port 0 binds an ephemeral port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", exchange -> {
            // The body is read on each request, so each fetch returns whatever feed holds at that
            // moment.
            byte[] body = feed.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private long insertChannel(String link) {
        ContentValues values = new ContentValues();
        values.put("title", link);
        values.put("link", link);
        return ContentUris.parseId(resolver.insert(RssFeedContract.Channels.CONTENT_URI, values));
    }

    /**
     * Runs one refresh synchronously: the service is created through Robolectric and
     * onHandleIntent runs on the test thread, so rows and broadcasts are in place when it returns.
     * The extras ask for media support and for removal of entries the feed no longer lists.
     */
    private void refresh(String url, long channelId) {
        Intent intent = new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", true).putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Returns the channel's entries by link, as "_id|title|media_link|thumb|pubdate|summary|last_update". */
    private List<String> entries(long channelId) {
        List<String> rows = new ArrayList<>();
        // Rows are ordered by link, so they come back as x/1, x/2, x/3 whatever the insert order.
        try (Cursor c = resolver.query(RssFeedContract.Entries.CONTENT_URI,
                new String[] {"_id", "title", "media_link", "thumb", "pubdate", "summary", "last_update"},
                "channel_id = ?", new String[] {Long.toString(channelId)}, "link")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) {
                    // A SQL NULL gives a null String, which StringBuilder appends as the text
                    // "null". That is why Three's row expects "null" for media_link and pubdate.
                    row.append('|').append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private List<Intent> broadcasts() {
        return shadowOf(app).getBroadcastIntents();
    }

    @Test
    public void serviceStoresFeedItemsAndUpdatesThemOnRefresh() {
        long channelId = insertChannel("http://x/");
        // The first feed holds all three items.
        feed = HEAD + "<item><title>One</title>" + ONE_REST + TWO + THREE + "</channel></rss>";
        refresh(url("/feed"), channelId);

        List<String> rows = entries(channelId);
        // The service records each refresh time in this preferences file under the channel id.
        // Every row's last_update must equal it; the "none" fallback makes a missing value fail
        // the comparison.
        String date = app.getSharedPreferences("com.mivorio.dev805384.app912371.RssRefreshDates", 0)
                .getString(Long.toString(channelId), "none");
        // Dates are stored as UTC text: 11:00 +0100 and 12:00 +02:00 both become 10:00:00.
        // Summaries lose their HTML tags and entities.
        assertEquals(Arrays.asList(
                "One|http://x/1.jpg|http://x/1t.jpg|2024-05-01 10:00:00|Hello world|" + date,
                "Two|http://x/2.jpg|http://x/2.jpg|2024-05-02 10:00:00|Plain & simple|" + date,
                "Three|null|http://x/3.png|null|Text|" + date), stripIds(rows));
        // Only the first two broadcasts are checked: starting, then processed.
        assertEquals(Arrays.asList(ACTION + "FEED_STARTING", ACTION + "FEED_PROCESSED"),
                Arrays.asList(broadcasts().get(0).getAction(), broadcasts().get(1).getAction()));

        // Backdate the stored rows, as a second refresh within the same second would not tell them apart.
        ContentValues old = new ContentValues();
        old.put("last_update", "2000-01-01 00:00:00");
        resolver.update(RssFeedContract.Entries.CONTENT_URI, old, null, null);
        // The second feed renames One and drops Three. With REMOVE_ITEMS_NOT_IN_FEED set, the
        // refresh must delete Three and update One in place.
        feed = HEAD + "<item><title>One again</title>" + ONE_REST + TWO + "</channel></rss>";
        refresh(url("/feed"), channelId);

        List<String> after = entries(channelId);
        assertEquals(2, after.size());
        // An unchanged _id for links x/1 and x/2 shows the rows were updated rather than deleted
        // and reinserted.
        assertEquals(rows.get(0).split("\\|")[0], after.get(0).split("\\|")[0]);
        assertEquals("One again", after.get(0).split("\\|")[1]);
        assertEquals(rows.get(1).split("\\|")[0], after.get(1).split("\\|")[0]);
    }

    /**
     * Drops the leading _id and its separator, e.g. "7|One|..." becomes "One|...", because the
     * test does not fix the ids.
     */
    private static List<String> stripIds(List<String> rows) {
        List<String> result = new ArrayList<>();
        for (String row : rows) {
            result.add(row.substring(row.indexOf('|') + 1));
        }
        return result;
    }

    @Test
    public void failedFetchStillEndsWithProcessedBroadcast() throws Exception {
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Covers an HTTP error and a refused connection. The server has no /missing context, so it
        // answers 404.
        for (String url : new String[] {url("/missing"), "http://127.0.0.1:" + closedPort + "/feed"}) {
            // Each URL gets its own channel.
            refresh(url, insertChannel(url));
            // Whatever came before, the last broadcast must be FEED_PROCESSED for this URL with
            // STARTING false. The default of true makes a missing extra fail.
            Intent last = broadcasts().get(broadcasts().size() - 1);
            assertEquals(ACTION + "FEED_PROCESSED", last.getAction());
            assertEquals(url, last.getStringExtra("URL"));
            assertFalse(last.getBooleanExtra("STARTING", true));
        }
    }

    @Test
    public void channelInsertedTwiceKeepsItsIdAndLastUpdate() {
        long id = insertChannel("http://x/feed");
        ContentValues values = new ContentValues();
        values.put("last_update", "2024-05-01 10:00:00");
        Uri channelUri = ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, id);
        resolver.update(channelUri, values, null, null);

        // Inserting the same link again must return the existing id rather than add a row, and
        // must keep the last_update set in between.
        assertEquals(id, insertChannel("http://x/feed"));
        try (Cursor c = resolver.query(RssFeedContract.Channels.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("2024-05-01 10:00:00", c.getString(c.getColumnIndexOrThrow("last_update")));
        }
    }

    @Test
    public void parseDateReadsStoredRfc822AndIso8601Forms() {
        // Every form below is 10:00 UTC on 1 May 2024: 11:00 +0100, 05:00 EST (UTC-5), 12:00
        // +02:00, and -00:00, with or without weekday, seconds or milliseconds.
        long expected = Instant.parse("2024-05-01T10:00:00Z").toEpochMilli();
        String[] forms = {"2024-05-01 10:00:00", "Wed, 01 May 2024 11:00:00 +0100", "Wed, 01 May 2024 05:00:00 EST",
                "01 May 2024 10:00:00 GMT", "Wed, 01 May 2024 10:00 GMT", "2024-05-01T10:00:00Z",
                "2024-05-01T12:00:00+02:00", "2024-05-01T10:00:00.000-00:00"};
        for (String form : forms) {
            assertEquals(form, expected, DateParser.parseDate(form).getTime());
        }
        // Fractional seconds count: ".5" adds 500 ms.
        assertEquals(expected + 500, DateParser.parseDate("2024-05-01T10:00:00.5Z").getTime());
        // Text that is not a date gives null, and so does a valid date followed by trailing text.
        assertNull(DateParser.parseDate("yesterday"));
        assertNull(DateParser.parseDate("2024-05-01 10:00:00 junk"));
    }
}

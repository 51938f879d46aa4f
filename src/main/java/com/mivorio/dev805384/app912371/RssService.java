/*
 * For each intent, the service reads a feed URL, channel id and two flags, broadcasts a starting
 * intent, downloads the URL and pulls the XML through parseFeed. parseFeed collects each item's
 * fields into an Item through readField and, when the item closes, hands it to writeEntry, which
 * updates the entry with the same channel and link or inserts a new one through the content
 * resolver. Every entry written in one run is stamped with a single refresh timestamp taken before
 * the download. After a successful parse that timestamp is saved per channel in shared preferences
 * and, if the intent asks, the channel's entries with older stamps are deleted. I/O and parse
 * errors are logged, and the processed broadcast is sent in either case.
 */
package com.mivorio.dev805384.app912371;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads one RSS 2.0 feed and stores its items as entries of a channel. Broadcasts
 * FEED_STARTING before and FEED_PROCESSED after, whether or not the refresh worked.
 */
public class RssService extends IntentService {
    private static final String TAG = "RssService";
    /**
     * Yields actions such as "com.mivorio.dev805384.app912371.intent.action.FEED_STARTING".
     */
    private static final String ACTION_PREFIX = RssService.class.getPackage().getName() + ".intent.action.";
    /**
     * Requires whitespace before src, so "data-src" is skipped; either quote style works and case
     * is ignored, e.g. <IMG class="a" src='p.png'> gives "p.png".
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*\\ssrc\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    /**
     * The fields of one feed item, collected while it is parsed.
     */
    private static final class Item {
        String title;
        String link;
        String description;
        String content;
        String pubDate;
        String mediaLink;
        String thumbnail;
    }

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // -1 when the extra is absent; it is still used as the channel id for writes and for the
        // preferences key.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        boolean mediaSupport = intent.getBooleanExtra("MEDIA_SUPPORT", false);
        boolean removeItemsNotInFeed = intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
        // Taken before downloading so that every entry written in this run carries the same stamp,
        // which the delete below uses as its cutoff.
        String refreshDate = DateParser.getCurrentDateString();

        Intent startingIntent = new Intent(ACTION_PREFIX + "FEED_STARTING");
        startingIntent.putExtra("URL", url);
        sendBroadcast(startingIntent);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    parseFeed(in, channelId, mediaSupport, refreshDate);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            // Reached only when download and parse finished without an exception, so a failed
            // refresh keeps the previous date for this channel.
            getSharedPreferences("com.mivorio.dev805384.app912371.RssRefreshDates", MODE_PRIVATE).edit()
                    .putString(Long.toString(channelId), refreshDate).apply();
            if (removeItemsNotInFeed) {
                // Entries present in this feed were just stamped with refreshDate and are not less
                // than it; entries not rewritten keep an older or null stamp and are removed.
                // last_update and the cutoff are compared as text.
                getContentResolver().delete(RssFeedContract.Entries.CONTENT_URI,
                        "channel_id = ? AND (last_update IS NULL OR last_update < ?)",
                        new String[] {Long.toString(channelId), refreshDate});
            }
        } catch (IOException | XmlPullParserException e) {
            Log.w(TAG, "Could not refresh " + url, e);
        } finally {
            Intent processedIntent = new Intent(ACTION_PREFIX + "FEED_PROCESSED");
            processedIntent.putExtra("URL", url);
            // Lets receivers tell this broadcast apart from the starting one by the same extra.
            processedIntent.putExtra("STARTING", false);
            sendBroadcast(processedIntent);
        }
    }

    /**
     * Reads the feed and writes each item as it ends. Names are matched with their prefix, as
     * namespace processing is off.
     */
    private void parseFeed(InputStream in, long channelId, boolean mediaSupport, String refreshDate)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns the prefixed name, so an element such as
        // content:encoded is matched only when the feed uses that exact prefix.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        Item item = null;
        // Events are tested before names because getName is null for text events, and the && keeps
        // null from being dereferenced.
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // A new item start discards any item still open without writing it.
            if (event == XmlPullParser.START_TAG && name.equals("item")) {
                item = new Item();
            } else if (event == XmlPullParser.END_TAG && name.equals("item") && item != null) {
                writeEntry(item, channelId, mediaSupport, refreshDate);
                item = null;
            } else if (event == XmlPullParser.START_TAG && item != null) {
                readField(parser, name, item);
            }
        }
    }

    /**
     * Copies one element inside an item into the item, if it is one the entries table keeps.
     */
    private static void readField(XmlPullParser parser, String name, Item item)
            throws XmlPullParserException, IOException {
        // nextText leaves the parser on the field's end tag, so the loop in parseFeed continues
        // after it; it throws XmlPullParserException if the field holds child elements, so HTML
        // must arrive escaped or as CDATA.
        switch (name) {
        case "title":
            item.title = parser.nextText();
            break;
        case "link":
            item.link = parser.nextText().trim();
            break;
        case "description":
            item.description = parser.nextText();
            break;
        case "content:encoded":
            item.content = parser.nextText();
            break;
        case "pubDate":
        // Both names fill the same field, so whichever comes later in the item wins.
        case "dc:date":
            item.pubDate = parser.nextText().trim();
            break;
        case "media:content":
            String medium = parser.getAttributeValue(null, "medium");
            String type = parser.getAttributeValue(null, "type");
            // medium decides when present, else type: medium="video" with type "image/png" gives
            // false, no medium with "image/jpeg" gives true, and neither attribute gives true.
            boolean image = medium != null ? medium.equals("image") : type == null || type.startsWith("image/");
            // The first image from media:content or enclosure wins; later ones are ignored.
            if (image && item.mediaLink == null) {
                item.mediaLink = parser.getAttributeValue(null, "url");
            }
            break;
        case "enclosure":
            String enclosureType = parser.getAttributeValue(null, "type");
            if (enclosureType != null && enclosureType.startsWith("image/") && item.mediaLink == null) {
                item.mediaLink = parser.getAttributeValue(null, "url");
            }
            break;
        case "media:thumbnail":
            if (item.thumbnail == null) {
                item.thumbnail = parser.getAttributeValue(null, "url");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Updates the channel's entry with the item's link, or inserts a new one. Title and link are
     * stored as "" when missing, as the screens read them without null checks.
     */
    private void writeEntry(Item item, long channelId, boolean mediaSupport, String refreshDate) {
        String link = item.link != null ? item.link : "";
        ContentValues values = new ContentValues();
        values.put("title", item.title != null ? item.title : "");
        values.put("link", link);
        values.put("description", item.description);
        values.put("content", item.content);
        // The summary is a plain-text copy of the description for display; the HTML stays in
        // description.
        values.put("summary", item.description != null ? toPlainText(item.description) : null);
        // A pubDate that parses to null is stored as a null pubdate, and such entries sort after
        // dated ones when the provider orders by pubdate DESC.
        Date pubDate = item.pubDate != null ? DateParser.parseDate(item.pubDate) : null;
        values.put("pubdate", pubDate != null ? DateParser.formatStoredDate(pubDate) : null);
        values.put("last_update", refreshDate);
        // Without media support, media_link and thumb are left out of values, so updates keep
        // whatever those columns already held.
        if (mediaSupport) {
            // Thumbnail order: media:thumbnail, then the media link, then the first img in
            // content, then the first in description.
            String thumb = item.thumbnail != null ? item.thumbnail : item.mediaLink;
            if (thumb == null) {
                thumb = findImage(item.content);
            }
            if (thumb == null) {
                thumb = findImage(item.description);
            }
            values.put("media_link", item.mediaLink);
            values.put("thumb", thumb);
        }

        ContentResolver resolver = getContentResolver();
        // Items are keyed by channel and link, and a missing link is keyed as "".
        String[] args = {Long.toString(channelId), link};
        int updated = resolver.update(RssFeedContract.Entries.CONTENT_URI, values, "channel_id = ? AND link = ?", args);
        if (updated == 0) {
            // channel_id is needed only on insert, because the update's selection already pins it.
            values.put("channel_id", channelId);
            resolver.insert(RssFeedContract.Entries.CONTENT_URI, values);
        }
    }

    /**
     * Returns the text of an HTML fragment, without image placeholders or outer whitespace.
     */
    @SuppressWarnings("deprecation")
    private static String toPlainText(String html) {
        // fromHtml puts U+FFFC where images were, so "<p>Hi <img src='a'></p>" becomes "Hi".
        return Html.fromHtml(html).toString().replace("\uFFFC", "").trim();
    }

    /**
     * Returns the src of the first img tag in the HTML, or null when there is none.
     */
    private static String findImage(String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = IMG_SRC.matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }
}

/*
 * Serves two SQLite tables, channels and entries, through content URIs that a static UriMatcher
 * sorts into whole-table and single-row forms, the latter ending in a numeric id. For single-row
 * URIs, query, update and delete add "_id = ?" to the caller's selection and append the URI's id
 * to the arguments, while insert accepts only table URIs. Any update, any delete and any insert
 * that writes a row notify the table's contract URI, and query cursors watch that same URI, so a
 * change to a single row also reaches observers of the whole table. The database is created lazily
 * through DatabaseHelper, which onCreate sets up.
 */
package com.mivorio.dev805384.app912371;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores feed channels and their entries, served under the RssFeedContract URIs.
 */
public class RssFeedProvider extends ContentProvider {
    /**
     * Base of every URI the matcher accepts and of the MIME types getType builds.
     */
    public static final String AUTHORITY = "com.mivorio.dev805384.app912371.provider.RSSFeed";

    /**
     * Match codes returned by uriMatcher; the odd codes are whole tables and the even codes single
     * rows.
     */
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final int ENTRY_ID = 4;

    /**
     * Unmatched URIs give NO_MATCH (-1), which getType and getTable reject with
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "channels", CHANNELS);
        // "#" accepts only a numeric segment, so "channels/abc" does not match and withId always
        // receives digits.
        uriMatcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        uriMatcher.addURI(AUTHORITY, "entries", ENTRIES);
        uriMatcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
    }

    /**
     * Opens no database by itself; the first getReadableDatabase or getWritableDatabase call runs
     * DatabaseHelper.onCreate.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Creates and upgrades the feed database.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "rssfeed.db";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
         * all stored channels and entries.
         */
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE link would make a plain insert of a repeated channel fail, which is why
            // insert looks the link up first.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                    + "link TEXT UNIQUE, last_update TEXT)");
            // channel_id carries no constraint, so entries are tied to a channel only by queries
            // that filter on it, such as RssService's update and delete.
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, "
                    + "title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT, media_link TEXT, "
                    + "pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
        }

        /**
         * Feeds are downloaded again on the next refresh, so an upgrade simply starts over.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS entries");
            db.execSQL("DROP TABLE IF EXISTS channels");
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case CHANNELS:
            return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".channels";
        case CHANNEL_ID:
            return "vnd.android.cursor.item/vnd." + AUTHORITY + ".channels";
        case ENTRIES:
            return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".entries";
        case ENTRY_ID:
            return "vnd.android.cursor.item/vnd." + AUTHORITY + ".entries";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = uriMatcher.match(uri);
        if (isItem(match)) {
            // concatenateWhere wraps both parts, so the caller's filter still applies: "title = ?"
            // on entries/42 becomes "(title = ?) AND (_id = ?)".
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = withId(uri, selectionArgs);
        }
        // Only entries get a default order, newest pubdate first, and only when the caller passes
        // none; channels come back in SQLite's own order.
        if ((match == ENTRIES || match == ENTRY_ID) && TextUtils.isEmpty(sortOrder)) {
            sortOrder = "pubdate DESC";
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.query(getTable(match, uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Item queries also watch the table URI, since that is the only URI the provider notifies
        // on.
        cursor.setNotificationUri(getContext().getContentResolver(), getContentUri(match));
        return cursor;
    }

    /**
     * A channel whose link is already stored is not inserted again: the existing row's URI is
     * returned and nothing changes.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        if (match != CHANNELS && match != ENTRIES) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String link = values.getAsString("link");
        if (match == CHANNELS && link != null) {
            // Only channels are deduplicated here; entries may share a link, and RssService avoids
            // repeats by updating before inserting.
            Cursor existing = db.query("channels", new String[] {"_id"}, "link = ?",
                    new String[] {link}, null, null, null);
            try {
                if (existing.moveToFirst()) {
                    // The other values are not applied, so a repeated channel with a new title
                    // keeps its old title, and no change is notified.
                    return ContentUris.withAppendedId(RssFeedContract.Channels.CONTENT_URI, existing.getLong(0));
                }
            } finally {
                existing.close();
            }
        }
        // On failure SQLiteDatabase.insert returns -1, and the returned URI then ends in -1.
        long id = db.insert(getTable(match, uri), null, values);
        Uri contentUri = getContentUri(match);
        getContext().getContentResolver().notifyChange(contentUri, null);
        return ContentUris.withAppendedId(contentUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (isItem(match)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = withId(uri, selectionArgs);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Throws for unmatched URIs before anything is written; the count is the number of rows
        // SQLite changed.
        int count = db.update(getTable(match, uri), values, selection, selectionArgs);
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(getContentUri(match), null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        if (isItem(match)) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = withId(uri, selectionArgs);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A table URI with a null selection removes every row of that table; an item URI removes
        // at most the one row with that id.
        int count = db.delete(getTable(match, uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(getContentUri(match), null);
        return count;
    }

    /**
     * Tells whether the match is one of the single-row forms ending in an id.
     */
    private static boolean isItem(int match) {
        return match == CHANNEL_ID || match == ENTRY_ID;
    }

    /**
     * Adds the id from the URI after the caller's selection arguments, for the "_id = ?" that
     * ends the selection.
     */
    private static String[] withId(Uri uri, String[] selectionArgs) {
        // The id goes last because the added "_id = ?" is the last placeholder: caller args ["7"]
        // on entries/42 become ["7", "42"].
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    /**
     * Returns the table a match refers to.
     */
    private static String getTable(int match, Uri uri) {
        switch (match) {
        case CHANNELS:
        case CHANNEL_ID:
            return "channels";
        case ENTRIES:
        case ENTRY_ID:
            return "entries";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Returns the contract URI of the table a match refers to, used for change notifications.
     */
    private static Uri getContentUri(int match) {
        // Callers reach this only after insert's check or getTable has accepted the match, so the
        // Entries branch stands for ENTRIES and ENTRY_ID.
        return match == CHANNELS || match == CHANNEL_ID
                ? RssFeedContract.Channels.CONTENT_URI : RssFeedContract.Entries.CONTENT_URI;
    }
}

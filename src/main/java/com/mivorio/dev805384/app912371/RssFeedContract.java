/*
 * Holds the content URIs for feed entries and channels under one provider authority; both nested
 * classes also inherit the standard BaseColumns column names.
 */
package com.mivorio.dev805384.app912371;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Feed contract, consisting of entries and channel metadata.
 */
public final class RssFeedContract {
    public static final class Entries implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev805384.app912371.provider.RSSFeed/entries");
        /**
         * A second entries path on the same authority, separate from CONTENT_URI.
         */
        public static final Uri ENTRIES_LIST_URI = Uri.parse("content://com.mivorio.dev805384.app912371.provider.RSSFeed/entrieslist");
    }

    public static final class Channels implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev805384.app912371.provider.RSSFeed/channels");
    }
}

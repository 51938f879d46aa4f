/*
 * Detail screen that pages through a channel's entries, one RSSContentFragment per cursor row.
 * Each fragment gets the title, the link, the text chosen by getContentText and the publication
 * date formatted against the current time. The options menu is chosen from the current page's link
 * and the open-in-app flag.
 */
package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity {
    public final class ContentPagerAdapter extends CursorPagerAdapter {
        public ContentPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment getItem(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String description = getContentText(cursor);

            // Stays empty when pubdate is missing or cannot be parsed, so the fragment then gets
            // no date.
            String indate = "";
            String pubdateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if (pubdateString != null && !pubdateString.equals("")) {
                Date pubdate = DateParser.parseDate(pubdateString);
                if (pubdate != null) {
                    // Formats the date with the current time as the second argument, so the text
                    // depends on when the page is built.
                    indate = DateParser.formatDate(pubdate, new Date());
                }
            }

            return RSSContentFragment.newInstance(title, link, description, indate, openLinkInApp);
        }
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new ContentPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final void onExtrasRead(Bundle extras) {
    }

    @Override
    protected final ViewPager createPager() {
        return findViewById(R.id.pager);
    }

    /**
     * Called when RSSContentActivity inflates the options menu. The refresh menu is used only when
     * links open in the app and the current row has a non-empty link. Otherwise, for example when
     * there is no cursor yet, the menu without refresh is used.
     */
    @Override
    protected final int getOptionsMenuRes() {
        String link = "";
        Cursor cursor = pagerAdapter.getCursor();
        // Moves the adapter's cursor to the page currently shown, when there is one.
        if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem())) {
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }
        if (openLinkInApp && link != null && !link.equals("")) {
            return R.menu.rss_content_options_menu;
        }
        return R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Returns an empty array, so this screen names no parent classes.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
}

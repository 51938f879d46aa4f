/*
 * Detail screen that pages through photo entries. PhotoPagerAdapter turns each cursor row into a
 * PhotoFragment showing the row's media link or thumb, and the menu can set the current photo as
 * wallpaper or download it. Three flags from the launching intent, read in onExtrasRead, decide
 * whether pages show titles and whether the wallpaper and download items are visible. The current
 * photo is found by moving the pager adapter's cursor to the pager's current item.
 */
package com.mivorio.dev805384.app912371;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.IOException;

public class RSSPhotoContentActivity extends RSSContentActivity {
    /**
     * Set from the PHOTO_ extras in onExtrasRead; each is false when its extra is absent.
     */
    private boolean photoText;
    private boolean photoWallpaper;
    private boolean photoDownload;

    public final class PhotoPagerAdapter extends CursorPagerAdapter {
        public PhotoPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }

        @Override
        public final Fragment getItem(Cursor cursor) {
            // The title is shown only when the list screen asked for it with PHOTO_TEXT.
            String title = photoText ? cursor.getString(cursor.getColumnIndexOrThrow("title")) : null;
            // CursorPagerAdapter.getItem(int) has just moved the cursor to this row, so both reads
            // here take the page's own row.
            return PhotoFragment.newInstance(getPhotoUrl(cursor), title);
        }
    }

    /**
     * One photo, fitted to the page, with the entry's title below it when there is one.
     */
    public static class PhotoFragment extends Fragment {
        static PhotoFragment newInstance(String url, String title) {
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("title", title);
            PhotoFragment fragment = new PhotoFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(getActivity());
            // Height 0 with weight 1 lets the image take all the height the title does not use.
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            Glide.with(this).load(getArguments().getString("url")).placeholder(R.drawable.photo_default_padded_01)
                    .error(R.drawable.photo_default_padded_01).fitCenter().into(image);
            String title = getArguments().getString("title");
            if (title != null) {
                TextView text = new TextView(getActivity());
                // The title is parsed as HTML, so entities such as &amp; show as the characters
                // they stand for.
                text.setText(Html.fromHtml(title));
                text.setPadding(16, 16, 16, 16);
                layout.addView(text);
            }
            return layout;
        }
    }

    /**
     * The entry's media link, else its thumb.
     */
    static String getPhotoUrl(Cursor cursor) {
        String url = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        // An empty media link falls back to the thumb just as a null one does. The thumb is
        // returned as read, even when it is null.
        if (url == null || url.equals("")) {
            url = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        }
        return url;
    }

    /**
     * The photo of the page shown, or null while there is none.
     */
    private String getCurrentPhotoUrl() {
        Cursor cursor = pagerAdapter.getCursor();
        // Moves the shared cursor; moveToPosition returns false when the pager index is past the
        // last row. The pager adapter moves the cursor again before building each page, so paging
        // is not disturbed.
        if (cursor == null || !cursor.moveToPosition(pager.getCurrentItem())) {
            return null;
        }
        return getPhotoUrl(cursor);
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new PhotoPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final void onExtrasRead(Bundle extras) {
        photoText = extras.getBoolean("PHOTO_TEXT", false);
        photoWallpaper = extras.getBoolean("PHOTO_WALLPAPER", false);
        photoDownload = extras.getBoolean("PHOTO_DOWNLOAD", false);
    }

    @Override
    protected final ViewPager createPager() {
        return findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuRes() {
        return R.menu.rss_photo_options_menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Expects super.onCreateOptionsMenu to have filled the menu with the wallpaper and
        // download items; findItem returns null otherwise.
        menu.findItem(R.id.wallpaper).setVisible(photoWallpaper);
        menu.findItem(R.id.download).setVisible(photoDownload);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Looked up before the switch. When no photo is shown, both actions do nothing but are
        // still reported as handled.
        String url = getCurrentPhotoUrl();
        switch (item.getItemId()) {
            case R.id.wallpaper:
                if (url != null) {
                    setWallpaper(url);
                }
                return true;
            case R.id.download:
                if (url != null) {
                    download(url);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setWallpaper(String url) {
        // Loads the full bitmap asynchronously. The wallpaper is set and the toast shown only once
        // Glide delivers the bitmap.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                try {
                    WallpaperManager.getInstance(RSSPhotoContentActivity.this).setBitmap(bitmap);
                    Toast.makeText(RSSPhotoContentActivity.this, R.string.wallpaper_set, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(RSSPhotoContentActivity.this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hands the photo to the DownloadManager, which saves it in the public Pictures folder.
     */
    private void download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The file name is the URL's last path segment, so a URL ending in /p/cat.jpg is saved as
        // cat.jpg.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment());
        // The notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        // The toast only confirms that the request was queued, not that the file arrived.
        Toast.makeText(this, R.string.download_started, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Photo Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // With no parent names, ParentReachabilityChecker finds no match and treats this screen as
        // having a parent, which agrees with isParentReachable below.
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
        // This layout must contain R.id.pager, which createPager looks up.
        setContentView(R.layout.rss_details_main);
    }
}

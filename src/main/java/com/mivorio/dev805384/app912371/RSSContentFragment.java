/*
 * Shows one feed entry in a WebView built in code. newInstance stores the entry in the arguments,
 * onCreateView reads them back, and the refresh menu item reloads whatever the WebView holds.
 */
package com.mivorio.dev805384.app912371;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One entry in a WebView: the linked page itself when openLinkInApp, otherwise the entry's
 * title, date, description and link.
 */
public class RSSContentFragment extends Fragment {
    private WebView webView;

    public static RSSContentFragment newInstance(String title, String link, String description, String indate,
                                                 boolean openLinkInApp) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("description", description);
        args.putString("indate", indate);
        args.putBoolean("openLinkInApp", openLinkInApp);
        RSSContentFragment fragment = new RSSContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onOptionsItemSelected is never called, so refresh
        // would not reach it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A missing link becomes "", which is then loaded or used as the base URL.
        String link = args.getString("link", "");
        webView = new WebView(getActivity());
        // Links followed in the page stay in this WebView.
        webView.setWebViewClient(new WebViewClient());
        if (args.getBoolean("openLinkInApp")) {
            webView.loadUrl(link);
        } else {
            // The date and link are escaped with htmlEncode, so an & in a query string becomes
            // &amp; and the anchor stays well formed.
            String html = "<h2>" + args.getString("title") + "</h2><p>" + TextUtils.htmlEncode(args.getString("indate"))
                    + "</p>" + args.getString("description") + "<p><a href=\"" + TextUtils.htmlEncode(link) + "\">"
                    + TextUtils.htmlEncode(link) + "</a></p>";
            // Using the link as the base URL makes relative links and images in the description
            // resolve against the entry's page.
            webView.loadDataWithBaseURL(link, html, "text/html", "UTF-8", null);
        }
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Reloads what the WebView currently shows, either the linked page or the summary
            // built above.
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

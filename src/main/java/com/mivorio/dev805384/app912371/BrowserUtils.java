package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class BrowserUtils {
    /**
     * Opens the URL in the app that views it; throws ActivityNotFoundException when there is none.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

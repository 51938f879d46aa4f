/*
 * Stand-in for the app's ad loader: there is no ad network here, so it shows no ad and hides the
 * screen's ad layout.
 */
package com.mivorio.dev805384.app912371;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void loadAds(Activity activity, LinearLayout adLayout) {
        loadAds(activity, adLayout, AdSettings.Placement.CONTENT, false);
    }

    public static void loadAds(Activity activity, LinearLayout adLayout, AdSettings.Placement placement,
                               boolean suppressAdmob) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}

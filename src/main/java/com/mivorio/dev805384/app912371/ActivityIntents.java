package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.content.Intent;

public final class ActivityIntents {
    /**
     * An intent that brings an existing instance of the screen back to the top instead of
     * starting another one, as Up needs.
     */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * The title of the screen at the given index of activity_000_titles, "" when there is none.
     */
    public static String getActivityTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        return index >= 0 && index < titles.length ? titles[index] : "";
    }
}

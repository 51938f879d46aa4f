/*
 * Starts the given intent from the context, adding no flags of its own.
 */
package com.mivorio.dev805384.app912371;

import android.content.Context;
import android.content.Intent;

public final class IntentUtils {
    public static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }
}

/*
 * Stand-in for the app's ad settings: only the placement that the screens name.
 */
package com.mivorio.dev805384.app912371;

public final class AdSettings {
    public enum Placement {
        CONTENT
    }
}

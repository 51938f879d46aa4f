package com.mivorio.dev805384.app912371;

/**
 * A color that replaces the theme's on the cards; 0 means none.
 */
public final class ColorOverride {
    public static int color = 0;
}

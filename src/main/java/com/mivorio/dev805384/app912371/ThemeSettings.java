package com.mivorio.dev805384.app912371;

/**
 * Theme values an adapter was given; 0 means the theme's own.
 */
public class ThemeSettings {
    public int accentColor;

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }
}

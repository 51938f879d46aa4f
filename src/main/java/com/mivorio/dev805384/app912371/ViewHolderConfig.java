package com.mivorio.dev805384.app912371;

/**
 * How the adapter builds its ViewHolders: layoutType is the item layout resource.
 */
public class ViewHolderConfig {
    public final int layoutType;

    public ViewHolderConfig(int layoutType) {
        this.layoutType = layoutType;
    }
}

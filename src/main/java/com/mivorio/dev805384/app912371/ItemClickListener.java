/*
 * PhotoItemBinder calls this when a card's whole item view is tapped.
 */
package com.mivorio.dev805384.app912371;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, ItemViewHolder itemViewHolder);
}

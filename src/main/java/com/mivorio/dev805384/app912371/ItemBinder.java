package com.mivorio.dev805384.app912371;

/**
 * Puts a card's values into the views of its ViewHolder.
 */
public interface ItemBinder {
    void bind(ItemViewHolder holder, CardViewModel card);
}

package com.mivorio.dev805384.app912371;

public interface ItemLongClickListener {
    /**
     * Returns true when the long click was consumed.
     */
    boolean onItemLongClick(ItemViewHolder itemViewHolder);
}

package com.ads.sdk;

/** A tap on the play area inside a list item. */
public interface ItemChildClickListener<T> {
    /**
     * Gets the tapped item together with its position in the list.
     */
    void onItemChildClick(T item, int position);
}

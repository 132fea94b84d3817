package com.ads.sdk;

/** A tap on a list item. */
public interface OnItemClickListener<T> {
    /**
     * Gets the tapped item and its position in the list.
     */
    void onItemClick(T item, int position);
}

package com.ads.sdk;

import android.view.View;

/** A tap on one of a list item's buttons. */
public interface OnItemViewClickListener<T> {
    /**
     * view is the tapped button; item and position are its row's.
     */
    void onItemClick(View view, T item, int position);
}

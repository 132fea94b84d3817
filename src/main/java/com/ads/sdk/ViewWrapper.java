/*
 * Thin ViewHolderBase subclass that passes the given view to its parent and adds no behaviour of
 * its own.
 */
package com.ads.sdk;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * 视图包装器
 */
@SuppressLint("ViewConstructor")
public class ViewWrapper extends ViewHolderBase implements ItemHolder {
    public ViewWrapper(final View view) {
        super(view);
    }
}

/*
 * Wraps three AccessibilityRecord setters behind API-level checks so callers can use them on any
 * SDK version; below the required level each call does nothing.
 */
package com.ads.sdk;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityRecord;

public class AccessibilityRecordCompat {
    public static void setMaxScrollXCompat(AccessibilityRecord record, int maxScrollX) {
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollX(maxScrollX);
        }
    }

    public static void setMaxScrollYCompat(AccessibilityRecord record, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    public static void setSourceCompat(AccessibilityRecord record, View source, int virtualDescendantId) {
        // setSource with a virtual descendant id needs API 16, one level above the scroll setters.
        if (Build.VERSION.SDK_INT >= 16) {
            record.setSource(source, virtualDescendantId);
        }
    }
}

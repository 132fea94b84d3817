/*
 * Converts a fixed 22 dp to pixels with the held RecyclerView's context and uses it as the bottom
 * offset of rows past adapter position 0.
 */
package com.ixrivia.pay.push

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.DensityUtil

/** Adds bottom spacing below every item except the first. */
internal class BottomSpacingDecoration(
    private val recyclerView: RecyclerView
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Position -1 (NO_POSITION) also returns here, leaving outRect untouched.
        if (parent.getChildAdapterPosition(view) <= 0) return
        outRect.bottom = DensityUtil.dp2px(recyclerView.getContext(), 22f)
    }
}

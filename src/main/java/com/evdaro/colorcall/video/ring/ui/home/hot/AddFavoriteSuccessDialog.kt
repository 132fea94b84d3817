/*
 * Full-screen confirmation dialog for a successful favorite add. Tapping outside and pressing back
 * don't close it, so the dismiss path here is its action button.
 */
package com.evdaro.colorcall.video.ring.ui.home.hot

import android.view.View
import com.ads.sdk.ThreadDispatcher
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R

class AddFavoriteSuccessDialog : BaseLDialog<AddFavoriteSuccessDialog>() {

    init {
        setWidthScale(1f)
        setHeightScale(1f)
        setCancelableOutside(false)
        setBackCancelable(false)
        setAnimStyle(R.style.FadeDialogAnim)
    }

    override fun onResume() {
        super.onResume()
        ThreadDispatcher.instance.postDelayed {
            isAdded
        }
    }

    override fun layoutId(): Int = R.layout.dialog_add_favorite_success

    override fun bindView(rootView: View) {
        // The button with id action closes the dialog.
        rootView.findViewById<View>(R.id.action).setOnClickListener {
            dismissDialog()
        }
    }
}

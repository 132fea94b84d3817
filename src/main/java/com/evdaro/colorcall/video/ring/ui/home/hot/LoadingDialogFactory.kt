package com.evdaro.colorcall.video.ring.ui.home.hot

import com.evdaro.colorcall.video.ring.dialog.LoadingProgressDialog

/**
 * 创建并配置LoadingProgressDialog的工厂函数
 */
object LoadingDialogFactory : () -> LoadingProgressDialog {
    /**
     * Both cancel paths are disabled so the loading dialog can be closed only by code.
     */
    override fun invoke(): LoadingProgressDialog {
        return LoadingProgressDialog(true).apply {
            setCancelOnTouchOutside(false)
            setCancelOnBack(false)
        }
    }
}

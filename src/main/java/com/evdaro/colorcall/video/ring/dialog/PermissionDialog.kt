/*
 * Walks the user through granting a list of permissions one request at a time, and lists each
 * missing one as a dotted tip row. setPermissions and titleRes must be set before the view is
 * bound. The settings button requests the first missing item and arms needsRecheck. Each later
 * onResume filters the list again, refreshes the tips and requests the next item not yet asked in
 * this round. This goes on until nothing is missing, when the dialog closes and the finish
 * listener runs, or until every missing item has been asked once, when rechecking stops and the
 * tips stay.
 */
package com.evdaro.colorcall.video.ring.dialog

import androidx.core.content.ContextCompat

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.ads.sdk.BaseActivity
import com.ads.sdk.DisplayUtil
import com.ads.sdk.PermissionItem
import com.ads.sdk.PermissionManager
import com.ads.sdk.ShadowUtil
import com.ads.sdk.ThreadDispatcher
import com.ads.sdk.ToastUtils
import com.evdaro.colorcall.lib.dialog.BaseLDialog
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

/**
 * 权限弹出框
 */
class PermissionDialog : BaseLDialog<PermissionDialog>() {
    init {
        setWidthScale(0.73f)
        setGravity(Gravity.CENTER)
    }
    /**
     * Set by the settings button so that onResume checks the permissions again; cleared once every
     * item was asked or the dialog finished, which stops further automatic requests.
     */
    private var needsRecheck = false
    private val allPermissions = mutableListOf<PermissionItem>()
    /**
     * Items already requested in the current round, in request order; the last one decides whether
     * checkPermissions waits. Each settings-button click clears it, which starts a new round.
     */
    private val requestedPermissions = mutableListOf<PermissionItem>()
    var titleRes = R.string.title_setting_ring
    /**
     * Runs only through finish, that is, when no item is left ungranted; the close button
     * dismisses without calling it.
     */
    private var onFinishListener: (() -> Unit)? = null
    private lateinit var mLlSettingTips: LinearLayout

    override fun layoutId(): Int {
        return R.layout.dialog_setting_ring_permission
    }

    fun setPermissions(permissions: List<PermissionItem>) {
        allPermissions.clear()
        allPermissions.addAll(permissions)
    }

    fun setOnFinishListener(listener: () -> Unit) {
        onFinishListener = listener
    }

    private fun finish() {
        dismissDialog()
        needsRecheck = false
        onFinishListener?.invoke()
    }

    fun showTips(permissions: List<PermissionItem>) {
        // 没有attach，直接返回
        if (!isAdded) {
            return
        }
        // Clears the old rows first, so the tips shown match the passed list rather than the full
        // list built in bindView.
        mLlSettingTips.removeAllViews()
        // The last tip of the passed list gets no bottom margin.
        permissions.forEachIndexed { index, permission ->
            val lastTips = index == permissions.size - 1
            val tipView = createTipView(lastTips, permission)
            if (tipView != null) {
                mLlSettingTips.addView(tipView)
            }
        }
    }

    private fun createTipView(
        lastTips: Boolean,
        permission: PermissionItem
    ): TextView? {
        // Returns null when the dialog has no context, and callers then skip that row.
        return context?.let { context ->
            TextView(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(ContextCompat.getColor(context, R.color.color_FFA0A1AD))
                textSize = 14f
                val img: Drawable? = ContextCompat.getDrawable(context, R.drawable.bg_dot)
                img?.setBounds(0, 0, DisplayUtil.dpToPx(4), DisplayUtil.dpToPx(4))
                setCompoundDrawables(img, null, null, null)
                compoundDrawablePadding = DisplayUtil.toPx(13.3f)
                setText(permission.info)
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    if (!lastTips) {
                        bottomMargin = DisplayUtil.dpToPx(10)
                    }
                }
            }
        }
    }

    /**
     * Requests at most one item per call: the first item in the list not yet requested this round,
     * then it returns. Example: with A, B and C missing and A and B already asked, only C is
     * requested; with all three asked, nothing is requested and needsRecheck drops to false.
     */
    private fun requestPermission(permissions: List<PermissionItem>) {
        for (permission in permissions) {
            if (requestedPermissions.indexOf(permission) == -1) {
                requestedPermissions.add(permission)
                // 读取联系人、拨打电话和通话记录权限延时请求
                if (permission.key == "android.permission.READ_CONTACTS"
                    || permission.key == "CALL_PHONE_PERMISSION"
                    || permission.key == "android.permission.READ_CALL_LOG"
                ) {
                    // These three keys are posted to the dispatcher instead of requested at once;
                    // a dialog detached by then asks nothing.
                    ThreadDispatcher.postDelayed {
                        activity?.let { PermissionManager.requestPermission(permission, it as BaseActivity) }
                    }
                } else {
                    // requireActivity throws if the dialog is detached, and both branches cast the
                    // host to BaseActivity, so the host must be one.
                    PermissionManager.requestPermission(permission, requireActivity() as BaseActivity)
                }
                return
            }
        }
        // 所有权限都已请求过，回来时不再需要重新检测
        needsRecheck = false
    }

    private fun checkPermissions() {
        // 筛选当前没有授权的权限
        val left = allPermissions.filterNot { it.isGranted }
        // 所有权限都处理完毕，退出
        if (left.isEmpty()) {
            this.finish()
        } else {
            // Only the most recent request is checked; a floating-window request made earlier in
            // the round does not cause the wait.
            if (requestedPermissions.isNotEmpty() && requestedPermissions.last().key == "FLOAT_WINDOW_PERMISSION") {
                // 上次请求的是悬浮窗权限，延迟1秒后再检测
                ThreadDispatcher.postDelayed(1000) {
                    // A dialog closed in the meantime asks nothing more.
                    if (!isAdded) return@postDelayed
                    // 筛选当前没有授权的权限
                    val list = allPermissions.filterNot { it.isGranted }
                    // 所有权限都处理完毕，退出
                    if (list.isEmpty()) {
                        this.finish()
                    } else {
                        // 显示未授权的权限项
                        this.showTips(list)
                        // 申请列表中剩余的权限
                        requestPermission(list)
                    }
                }
            } else {
                // 显示未授权的权限项
                showTips(left)
                // 申请列表中剩余的权限
                requestPermission(left)
            }
        }
    }

    /**
     * 关闭弹窗并提示开启权限失败
     */
    fun onCloseClick(view: View) {
        // Dismisses without resetting needsRecheck or calling the finish listener, then shows a
        // long failure toast.
        dismissDialog()
        ToastUtils.show(R.string.error_open_permission_fail, Toast.LENGTH_LONG)
    }

    fun onGotoSettingClick(view: View) {
        // 筛选当前没有授权的权限
        val left = allPermissions.filterNot { it.isGranted }
        // Armed before the request, so that returning from the permission screen leads onResume
        // into checkPermissions.
        needsRecheck = true
        requestedPermissions.clear()
        if (left.size > 0) {
            requestPermission(left)
        } else {
            // Nothing is missing, so the dialog ends at once, as a successful round does.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsRecheck) {
            checkPermissions()
        }
    }

    override fun bindView(view: View) {
        view.findViewById<TextView>(R.id.tv_setting_title).setText(titleRes)
        // 批量添加提示项
        val settingTipsLayout = view.findViewById<LinearLayout>(R.id.ll_setting_tips)
        // Builds one tip per permission from the full list; the last row gets no bottom margin, as
        // in showTips.
        allPermissions.forEachIndexed { index, permission ->
            val lastTips = index == allPermissions.size - 1
            val tipView = createTipView(lastTips, permission)
            if (tipView != null) {
                settingTipsLayout.addView(tipView)
            }
        }
        // Stored only after the rows are added; showTips uses it and so needs bindView to have
        // run.
        this.mLlSettingTips = settingTipsLayout
        // 立即前往设置
        view.findViewById<TextView>(R.id.btn_goto_setting).setOnClickListener {
            onGotoSettingClick(it)
        }

        //背景投影
        ShadowUtil.setShadow(
            view.findViewById(R.id.view_bg),
            ContextCompat.getColor(
                App.application,
                R.color.color_FF1E212C
            ),
            DisplayUtil.toPx(6.7f),
            ContextCompat.getColor(
                App.application,
                R.color.color_40000000
            ),
            DisplayUtil.toPx(6.7f),
            -DisplayUtil.toPx(4f), -DisplayUtil.toPx(4f)
        )
        view.findViewById<View>(R.id.img_permission_dialog_close).setOnClickListener {
            onCloseClick(it)
        }
    }

    companion object
}

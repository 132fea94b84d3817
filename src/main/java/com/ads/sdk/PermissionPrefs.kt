package com.ads.sdk

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.evdaro.colorcall.video.ring.App

/** Flags of the permission flow (preferences "permission_prefs"). */
class PermissionPrefs(context: Context) {
    /**
     * Private to this app.
     */
    private val sp = context.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE)

    /** Set when the next MIUI permission page should be the permissions editor. */
    fun isMiuiEditorPending(): Boolean = sp.getBoolean("miui_editor_pending", false)

    /**
     * apply() writes to disk in the background; the new value reads back at once.
     */
    fun setMiuiEditorPending(pending: Boolean) = sp.edit().putBoolean("miui_editor_pending", pending).apply()

    /**
     * Both methods get the dialog whose button was tapped.
     */
    interface Callback {
        fun onPositive(dialog: Dialog?)
        fun onNegative(dialog: Dialog?)
    }

    /** The rationale dialog of a permission request: a message, an optional icon and two buttons. */
    class Builder(private val activity: Activity) {
        private var showTip = true
        private var showIcon = true
        private var iconRes = 0
        private var cancelable = true
        private var content = ""
        private var ok = ""
        private var cancel = ""
        private var callback: Callback? = null

        fun setShowTip(show: Boolean) = apply { showTip = show }
        fun setShowIcon(show: Boolean) = apply { showIcon = show }
        fun setIconRes(res: Int) = apply { iconRes = res }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setContent(content: String) = apply { this.content = content }
        fun setButtons(ok: String, cancel: String, callback: Callback) = apply {
            this.ok = ok
            this.cancel = cancel
            this.callback = callback
        }

        fun build(): Dialog {
            // Both buttons are always added; without setButtons their texts are "" and the
            // callback is null, so a tap only closes the dialog.
            val builder = AlertDialog.Builder(activity).setCancelable(cancelable)
                .setPositiveButton(ok) { d, _ -> callback?.onPositive(d as Dialog) }
                .setNegativeButton(cancel) { d, _ -> callback?.onNegative(d as Dialog) }
            // With showTip false the dialog has no message, only buttons and maybe an icon.
            if (showTip) builder.setMessage(content)
            // iconRes 0 means no icon, even when showIcon is true.
            if (showIcon && iconRes != 0) builder.setIcon(iconRes)
            return builder.create()
        }
    }

    companion object {
        /**
         * Built from App.application on first use; the type is nullable, but the value set here is
         * never null.
         */
        val prefs: PermissionPrefs? by lazy { PermissionPrefs(App.application) }
    }
}

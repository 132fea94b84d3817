package com.ads.sdk

import android.content.Context
import com.evdaro.colorcall.video.ring.App

/** Flags of the permission flow (preferences "permission_prefs"). */
class PermissionPrefs(context: Context) {
    private val sp = context.getSharedPreferences("permission_prefs", Context.MODE_PRIVATE)

    /** Set when the next MIUI permission page should be the permissions editor. */
    fun isMiuiEditorPending(): Boolean = sp.getBoolean("miui_editor_pending", false)

    fun setMiuiEditorPending(pending: Boolean) = sp.edit().putBoolean("miui_editor_pending", pending).apply()

    companion object {
        val prefs: PermissionPrefs? by lazy { PermissionPrefs(App.application) }
    }
}

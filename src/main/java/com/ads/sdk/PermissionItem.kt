package com.ads.sdk

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.evdaro.colorcall.video.ring.App

/**
 * One permission the app needs. The key is a runtime permission name or one of the app's own keys
 * (DEFAULT_CALL, WRITE_SETTINGS_PERMISSION, BACKGROUND_START, NOTIFICATION_PERMISSION,
 * FLOAT_WINDOW_PERMISSION). isGranted is true once a screen marked it or the system grants it.
 */
class PermissionItem(
    val key: String,
    val title: String,
    var info: String,
    granted: Boolean,
    val iconRes: Int,
) {
    /**
     * A stored true always stays true; a stored false is checked against the system on every read,
     * so reading may give true after false was set.
     */
    var isGranted: Boolean = granted
        get() = field || isSystemGranted()

    /** Items with the same non-empty group are granted together in the MIUI permission editor. */
    val groupKey: String
        get() = if (key == "WRITE_SETTINGS_PERMISSION" || key == "BACKGROUND_START") "miui_settings" else ""

    /** Asks the system for the current state of this key. */
    fun isSystemGranted(): Boolean = when (key) {
        "DEFAULT_CALL" -> PermissionManager.isDefaultDialer()
        "WRITE_SETTINGS_PERMISSION" -> PermissionManager.canWriteSystemSettings()
        "BACKGROUND_START" -> PermissionManager.isOverlayOpAllowed()
        "NOTIFICATION_PERMISSION" -> NotificationPermissionUtil.isNotificationListenerEnabled()
        "FLOAT_WINDOW_PERMISSION" -> SystemSettingsHelper.isGranted()
        else -> ContextCompat.checkSelfPermission(App.application, key) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /** An item with the default title and description of its key. */
        fun create(key: String, icon: Int): PermissionItem {
            // Unknown keys use the key itself as the title, with an empty description.
            val (title, info) = when (key) {
                "DEFAULT_CALL" -> "默认电话应用" to "设为默认电话，来电时才能显示来电秀"
                // Both storage permissions share one title and description.
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE -> "存储权限" to "保存来电秀视频和铃声"
                "WRITE_SETTINGS_PERMISSION" -> "修改系统设置" to "把视频声音设为来电铃声"
                "BACKGROUND_START" -> "后台弹出界面" to "来电时从后台显示来电秀"
                "NOTIFICATION_PERMISSION" -> "通知使用权" to "识别来电，显示来电秀"
                "FLOAT_WINDOW_PERMISSION" -> "悬浮窗权限" to "在其他应用上方显示来电秀"
                else -> key to ""
            }
            // Starts unmarked; isGranted still asks the system.
            return PermissionItem(key, title, info, false, icon)
        }
    }
}

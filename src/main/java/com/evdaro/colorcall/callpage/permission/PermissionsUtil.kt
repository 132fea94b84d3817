/*
 * Serves as the entry point for runtime permission requests. requestPermissions answers at once
 * when every permission is already held or the platform has no runtime prompt. Otherwise it stores
 * the callback under a timestamp key and launches PermissionActivity with that key.
 * PermissionActivity later takes the callback back out through removeCallback. hasPermissions and
 * allGranted supply the checks, while buildDialogInfo and DialogInfo supply the settings-dialog
 * text.
 */
package com.evdaro.colorcall.callpage.permission

import androidx.core.content.ContextCompat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import com.ads.sdk.PermissionCallback
import com.ads.sdk.VendorSettingsLauncher
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

import java.io.Serializable

object PermissionsUtil {
    private val TAG = PermissionsUtil::class.java.simpleName
    /**
     * Keys are millisecond timestamps from requestPermissions. Values may be null when no callback
     * was given, and remove returns null both for that case and for an unknown key.
     */
    private val callbacks = HashMap<String, PermissionCallback?>()

    var action = ActionType.GO_ALERT_ACTIVITY
    fun buildDialogInfo(permission: String, context: Context): DialogInfo {
        val ensure = context.getString(R.string.open_permission)
        val cancel = context.getString(R.string.cancel)
        // The message is a format string whose placeholder is filled with the call or contacts
        // name. Any other permission keeps the raw message and iconResId 0.
        var msg: String = context.getString(R.string.dialog_requset_permission)
        var iconResId = 0
        if (permission == Manifest.permission.READ_PHONE_STATE) {
            msg = String.format(msg, context.getString(R.string.call))
            iconResId = R.drawable.dialog_phone
        } else if (permission == Manifest.permission.READ_CONTACTS) {
            msg = String.format(msg, context.getString(R.string.contacts))
            iconResId = R.drawable.dialog_contacts
        }
        return DialogInfo("", msg, cancel, ensure, iconResId)
    }

    fun openAppSettings(context: Activity) {
        VendorSettingsLauncher.openDevicePermissionSettings(context)
    }

    fun getRequiredPermissions(): Array<String> {
        // From API 26 the list also includes ANSWER_PHONE_CALLS and READ_CALL_LOG alongside phone
        // state and call.
        return if (Build.VERSION.SDK_INT >= 26) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ANSWER_PHONE_CALLS,
                Manifest.permission.READ_CALL_LOG
            )
        } else {
            arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        }
    }

    fun hasPermissions(vararg permissions: String): Boolean {
        // An empty list counts as not granted rather than trivially granted.
        if (permissions.isEmpty()) {
            return false
        }
        for (permission in permissions) {
            // Any result other than PERMISSION_GRANTED fails the whole check.
            if (ContextCompat.checkSelfPermission(App.application, permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }
    fun onSettingChanged(granted: Boolean) {

    }

    fun allGranted(vararg grantResult: Int): Boolean {
        // Empty results, which the system returns when a request is interrupted, count as not
        // granted.
        if (grantResult.isEmpty()) {
            return false
        }
        for (result in grantResult) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun removeCallback(key: String?): PermissionCallback? {
        return callbacks.remove(key)
    }

    fun requestPermissions(
        context: Context,
        callback: PermissionCallback?,
        permission: Array<String>,
        showTip: Boolean,
        tip: DialogInfo?
    ) {
        if (hasPermissions(*permission)) {
            callback?.onGranted(permission)
            return
        }
        // Below API 23 there is no runtime prompt, so a missing permission is reported as denied
        // at once. With a null callback the method falls through and still launches the activity.
        if (Build.VERSION.SDK_INT < 23 && callback != null) {
            callback.onDenied(permission)
            return
        }
        val key = System.currentTimeMillis().toString()
        callbacks[key] = callback
        val intent = Intent(context, PermissionActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // page.
        intent.putExtra("permission", permission).putExtra("key", key)
            .putExtra("showTip", showTip).putExtra("tip", tip).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun handleMiuiPermission(permission: String?, base: Context?) {
        PermissionActivity.forceFinish = true
        // forceFinish is set for every caller. A new request for getRequiredPermissions, from the
        // application context and with no callback, starts only when Build.MODEL matches this
        // string, ignoring case.
        if (Build.MODEL.equals("MI 8", ignoreCase = true)) {
            requestPermissions(
                App.application, null, getRequiredPermissions(), true, null
            )
        }
    }

    /**
     * title is a plain constructor parameter, not a property, so only message, cancelText,
     * ensureText and iconRes are kept. Serializable lets the object travel as the "tip" intent
     * extra.
     */
    class DialogInfo(
        title: String,
        var message: String,
        val cancelText: String,
        val ensureText: String,
        val iconRes: Int
    ) : Serializable

    enum class ActionType {
        GO_ALERT_ACTIVITY,
        GO_POP_WINDOW,
        GO_THE_SETTING
    }
}

/*
 * Opens a device-specific permission or security settings screen for the running app, chosen by
 * openDevicePermissionSettings from Build.MANUFACTURER. Each vendor method builds an Intent aimed
 * at a fixed settings component and starts it with startActivityForResult and request code 999, so
 * the caller's onActivityResult receives that code when the screen closes. Most failures fall back
 * to openAppDetailsSettings, the standard application details page, whose own failure is silently
 * dropped. Apart from reading system properties, the only state involved is the pending flag in
 * PermissionPrefs, which the version-based branch reads and clears.
 */
package com.ads.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemProperties
import android.provider.Settings
import android.text.TextUtils
import java.util.Locale

/**
 * 各厂商系统权限设置页面启动工具。
 *
 * 跳转失败时一般降级到 [openAppDetailsSettings]。
 * 所有跳转都走 startActivityForResult(999)。
 */
object VendorSettingsLauncher {

    /* ----------------------- 基础工具 ----------------------- */

    fun getMiuiVersionName(): String =
        SystemProperties.get("ro.miui.ui.version.name")

    /**
     * 通过 PackageManager 查到目标包的第一个 Launcher Activity，并直接启动。
     */
    fun launchPackageLauncher(activity: Activity, targetPackage: String) {
        // A package that is not installed makes getPackageInfo throw NameNotFoundException; it is
        // turned into null so the details page opens instead.
        val pkgInfo: PackageInfo? = try {
            activity.packageManager.getPackageInfo(targetPackage, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        if (pkgInfo == null) {
            openAppDetailsSettings(activity)
            return
        }

        // Queries the launcher activities of the found package only; the first match is then
        // started through an explicit ComponentName rather than through this implicit Intent.
        val launcherIntent = Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            setPackage(pkgInfo.packageName)
        }
        val resolveInfos = activity.packageManager.queryIntentActivities(launcherIntent, 0)
        if (resolveInfos.isNotEmpty()) {
            val ai = resolveInfos[0].activityInfo
            val realIntent = Intent(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                setComponent(ComponentName(ai.packageName, ai.name))
            }
            try {
                activity.startActivityForResult(realIntent, 999)
            } catch (e: Exception) {
                openAppDetailsSettings(activity)
            }
        }
    }

    /* ----------------------- 各厂商实现 ----------------------- */

    /** 宇龙 / 酷派 安全中心 */
    fun openYulongSecurity(activity: Activity) {
        launchPackageLauncher(activity, "com.yulong.android.security:remote")
    }

    /** 系统"应用详情"页（兜底方案） */
    fun openAppDetailsSettings(context: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // Uri.fromParts builds a "package:" URI holding this app's package name, which tells
            // the details settings action which app to show.
            data = Uri.fromParts("package", context.packageName, null)
        }
        // Exceptions are swallowed here because this page is the end of every fallback chain and
        // nothing else is tried after it.
        try {
            context.startActivityForResult(intent, 999)
        } catch (ignored: Exception) {
        }
    }

    /** LG：系统设置中的 AccessLockSummaryActivity */
    fun openAccessLockSettings(activity: Activity) {
        try {
            val intent = Intent(activity.packageName).apply {
                component = ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings\$AccessLockSummaryActivity"
                )
            }
            activity.startActivityForResult(intent, 999)
        } catch (e: Exception) {
            openAppDetailsSettings(activity)
        }
    }

    /** 乐视权限管理 */
    fun openLetvPermissions(activity: Activity) {
        try {
            val intent = Intent().apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("packageName", "com.evdaro.colorcall.video.rainbow")
                component = ComponentName(
                    "com.letv.android.letvsafe",
                    "com.letv.android.letvsafe.PermissionAndApps"
                )
            }
            // Only ActivityNotFoundException leads to the fallback here; any other exception, such
            // as a SecurityException, propagates to the caller.
            activity.startActivityForResult(intent, 999)
        } catch (e: ActivityNotFoundException) {
            openAppDetailsSettings(activity)
        }
    }

    /** 魅族安全中心应用权限页 */
    fun openMeizuSecurity(activity: Activity) {
        try {
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC").apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                putExtra("packageName", activity.packageName)
            }
            // As with the method above, only ActivityNotFoundException is caught, so other launch
            // errors reach the caller.
            activity.startActivityForResult(intent, 999)
        } catch (e: ActivityNotFoundException) {
            openAppDetailsSettings(activity)
        }
    }

    /** OPPO/ColorOS 安全中心 */
    fun openOppoSafeCenter(activity: Activity) {
        launchPackageLauncher(activity, "com.coloros.safecenter")
    }

    /** Sony CTA 页面 */
    fun openSonyCta(activity: Activity) {
        try {
            val intent = Intent(activity.packageName).apply {
                component = ComponentName(
                    "com.sonymobile.cta",
                    "com.sonymobile.cta.SomcCTAMainActivity"
                )
            }
            activity.startActivityForResult(intent, 999)
        } catch (e: Exception) {
            openAppDetailsSettings(activity)
        }
    }

    /** VIVO 软件权限管理页 */
    fun openVivoPermissions(activity: Activity) {
        try {
            val intent = Intent().apply {
                putExtra("packagename", activity.packageName)
                // unflattenFromString expands the leading dot into the package name, so the class
                // resolves to its full name under that package.
                component = ComponentName.unflattenFromString(
                    "com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity"
                )
            }
            activity.startActivityForResult(intent, 999)
        } catch (e: Exception) {
            openAppDetailsSettings(activity)
        }
    }

    /**
     * 小米 / 红米：按 MIUI 版本选不同入口。
     */
    fun openMiuiPermissions(context: Activity) {
        val miuiVersion = getMiuiVersionName()
        // Empty values become empty strings and both values are upper-cased, so the comparisons
        // below match against upper-case literals regardless of how the property was written.
        val miuiVersionName = if (TextUtils.isEmpty(miuiVersion)) "" else miuiVersion.uppercase(Locale.getDefault())
        val model = (if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL.uppercase(Locale.getDefault()))
        try {
            val intent = Intent()
            // 特殊机型直接去"应用详情"
            if (model == "MI 5") {
                openAppDetailsSettings(context)
                return
            }

            val startPackageName: String
            // Version names are compared exactly; a value such as "V10" or "V12" goes to the
            // details page unless the pending flag is set.
            if ("V6" == miuiVersionName || "V7" == miuiVersionName) {
                // MIUI 6 / 7
                intent.action = "miui.intent.action.APP_PERM_EDITOR"
                intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                startPackageName = context.packageName
            } else if ("V8" == miuiVersionName
                || "V9" == miuiVersionName
                || PermissionPrefs.prefs!!.isMiuiEditorPending()
            ) {
                // MIUI 8 / 9，或已设置标记（用后清除）
                PermissionPrefs.prefs!!.setMiuiEditorPending(false)
                // The pending flag is cleared before the launch, so it steers only one call even
                // when the launch then fails.
                intent.action = "miui.intent.action.APP_PERM_EDITOR"
                intent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity"
                )
                startPackageName = context.packageName
            } else {
                openAppDetailsSettings(context)
                return
            }
            // Both editor branches pass this app's package name under the extra_pkgname key.
            intent.putExtra("extra_pkgname", startPackageName)
            context.startActivityForResult(intent, 999)
        } catch (e: Exception) {
            // Any exception ends on the details page, including a NullPointerException from a null
            // PermissionPrefs.prefs or a failure to resolve the editor activity.
            openAppDetailsSettings(context)
        }
    }

    /* ----------------------- 统一入口 ----------------------- */

    /**
     * 根据当前设备制造商自动分发到对应实现。
     */
    fun openDevicePermissionSettings(context: Activity) {
        // A null or empty manufacturer becomes an empty string and falls to the details page;
        // Locale.US keeps the upper-casing independent of the user's locale, where the default can
        // change letters such as "i".
        val manufacturer = Build.MANUFACTURER?.takeIf { it.isNotEmpty() }?.uppercase(Locale.US) ?: ""
        when (manufacturer) {
            "XIAOMI", "REDMI" -> openMiuiPermissions(context)
            "YULONG", "COOLPAD" -> openYulongSecurity(context)
            "LG" -> {
                openAccessLockSettings(context)
                openLetvPermissions(context)
            }
            "LETV" -> openLetvPermissions(context)
            "MEIZU" -> openMeizuSecurity(context)
            "OPPO" -> openOppoSafeCenter(context)
            "SONY" -> openSonyCta(context)
            "VIVO" -> openVivoPermissions(context)
            else -> openAppDetailsSettings(context)
        }
    }
}

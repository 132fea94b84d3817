/*
 * Gathers the app's permission status checks and request flows in one singleton. The
 * permissionItems, readStorageItems and writeStorageItems getters build new PermissionItem lists
 * on each access, and they choose entries by SDK level and by MiuiUtil.isMiui().
 * hasMissingPermissions, readStoragePermissionsGranted and trackPermissionState read isGranted
 * from those lists. requestPermission dispatches on an item's key. Every key except DEFAULT_CALL
 * first shows PermissionDescDialog, and only when its action runs does the code open a settings
 * screen or a runtime request, then launch PermissionRepairGuideActivity.
 */
package com.ads.sdk

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telecom.TelecomManager
import android.widget.Toast
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.ui.permission.guide.PermissionRepairGuideActivity
import com.evdaro.colorcall.video.ring.utils.PermissionDescDialog

object PermissionManager {
    /**
     * Returns true only when the reflective op check answers MODE_ALLOWED. Any failure, such as a
     * missing method, an access error or a non-Int result, is printed and yields false, so an
     * unavailable check reads as not allowed.
     */
    fun isOverlayOpAllowed(context: Context = App.application): Boolean {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        try {
            // Query the app op by its raw code through the hidden checkOpNoThrow method
            val method = appOps.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType!!,
                Int::class.javaPrimitiveType!!,
                String::class.java
            )
            // The arguments are the numeric op code, this process's uid and the package name, in
            // the order of the int, int, String parameter types looked up above.
            val result = method.invoke(
                appOps, 10021, Process.myUid(),
                context.packageName
            )
            return (result as Int) == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun isSystemPermissionGranted(): Boolean {
        return SystemSettingsHelper.isGranted()
    }

    /**
     * True as soon as any item in the list built for the current SDK level is not granted. An
     * empty list would give false.
     */
    fun hasMissingPermissions(): Boolean = permissionItems.any { !it.isGranted }

    /**
     * readStorageItems holds a single READ_EXTERNAL_STORAGE item, so this is true exactly when
     * that one item is granted.
     */
    fun readStoragePermissionsGranted(): Boolean = readStorageItems.all { it.isGranted }

    @Suppress("DEPRECATION")
    fun canWriteSystemSettings(context: Context = App.application): Boolean {
        // Below M there is no write-settings grant to query, so the permission is treated as held.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.System.canWrite(context.applicationContext)
        } else true
    }

    /**
     * App 所需的必要权限
     */
    @Suppress("DEPRECATION")
    val permissionItems: List<PermissionItem>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // listOfNotNull drops the null from the last entry. On M and above the list has four
            // items, or five when MiuiUtil.isMiui() is true. Below M it has the two items in the
            // else branch.
            listOfNotNull(
                PermissionItem.create(
                    "DEFAULT_CALL",
                    icon = R.drawable.ic_permission_default_call,
                ),
                PermissionItem.create(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    icon = R.mipmap.ic_permission_write,
                ),
                PermissionItem(
                    Manifest.permission.READ_CONTACTS,
                    "通讯录权限",
                    "让来电秀内容更丰富",
                    false,
                    R.drawable.ic_permission_contacts
                ),
                PermissionItem.create(
                    "WRITE_SETTINGS_PERMISSION",
                    icon = R.drawable.ic_permission_open_sys_setting,
                ),
                if (MiuiUtil.isMiui()) {
                    // BACKGROUND_START is offered only when MiuiUtil.isMiui() is true, since
                    // requestPermission handles it through openMiuiPermissionEditor.
                    PermissionItem.create(
                        "BACKGROUND_START",
                        icon = R.drawable.ic_permission_background_start
                    )
                } else null,
            )
        } else {
            listOf(
                PermissionItem.create(
                    "NOTIFICATION_PERMISSION",
                    icon = R.mipmap.ic_permission_notify
                ),
                PermissionItem.create(
                    "FLOAT_WINDOW_PERMISSION",
                    icon = R.mipmap.ic_permission_float_window
                ),
            )
        }

    /**
     * Each access creates a new item, and its info is overwritten with a literal text after
     * create().
     */
    val readStorageItems: List<PermissionItem>
        get() = PermissionItem.create(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            icon = R.mipmap.ic_permission_write,
        ).apply {
            info = "访问您的照片与视频"
        }.let { listOf(it) }

    val writeStorageItems: List<PermissionItem>
        get() {
            // The same WRITE_EXTERNAL_STORAGE key as in permissionItems, but info is loaded from
            // string resources through App.application.
            val storagePermission = PermissionItem.create(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                icon = R.mipmap.ic_permission_write,
            ).apply {
                info = App.application.getString(R.string.permission_write_external_storage_tip)
            }
            // Uses the WRITE_SETTINGS_PERMISSION key with a different icon than the one in
            // permissionItems.
            val systemSettings = PermissionItem.create(
                "WRITE_SETTINGS_PERMISSION",
                icon = R.mipmap.ic_permission_ring
            ).apply {
                info = App.application.getString(R.string.permission_write_system_settings_tips)
            }
            return listOf(storagePermission, systemSettings)
        }

    /**
     * Opens this app's details page. Any exception from startActivity, such as
     * ActivityNotFoundException, is swallowed, which lets the request callbacks call this as a
     * fallback without risk of a crash.
     */
    fun openAppDetailsSettings(context: Activity) {
        try {
            context.startActivity(
                Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.packageName)
                )
            )
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Unlike openAppDetailsSettings, this has no catch. If no activity handles the action,
     * startActivity throws to the caller.
     */
    fun openMiuiPermissionEditor(activity: Activity) {
        val intent = Intent()
        intent.action = "miui.intent.action.APP_PERM_EDITOR"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.putExtra("extra_pkgname", activity.packageName)
        activity.startActivity(intent)
    }

    /**
     * This also has no catch, so a missing handler for ACTION_MANAGE_WRITE_SETTINGS throws to the
     * caller.
     */
    fun openWriteSettingsPage(context: Context) {
        context.startActivity(
            Intent(
                Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:${context.packageName}")
            )
        )
    }

    fun isDefaultDialer(context: Context = App.application): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val telecomManager = context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager
            // A null default dialer package gives false through the elvis operator. Below M the
            // result is always false.
            return telecomManager.defaultDialerPackage?.equals(context.packageName) ?: false
        } else {
            false
        }
    }

    /**
     * Keys that match no branch do nothing. requestCode is used only by DEFAULT_CALL, whose answer
     * comes back through the activity's result callback.
     */
    fun requestPermission(permission: PermissionItem, activity: BaseActivity, requestCode: Int = 0) {
        when (permission.key) {
            "DEFAULT_CALL" -> {
                requestDefaultDialer(activity, requestCode)
            }

            Manifest.permission.READ_CONTACTS -> {
                showPermissionDescDialog(activity) {
                    // READ_CONTACTS and WRITE_CONTACTS are requested together. Both the granted
                    // and the denied callbacks end at the app details page.
                    PermissionRequester.request(activity, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS) {
                        this.onGranted {
                            openAppDetailsSettings(activity)
                        }
                        this.onDenied {
                            openAppDetailsSettings(activity)
                        }
                    }
                }
            }

            Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                showPermissionDescDialog(activity) {
                    PermissionRequester.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) {
                        this.onGranted {
                            openAppDetailsSettings(activity)
                        }
                        this.onDenied {
                            openAppDetailsSettings(activity)
                        }
                    }
                }
            }

            "WRITE_SETTINGS_PERMISSION" -> {
                showPermissionDescDialog(activity) {
                    // The editor intent is used when MiuiUtil.isMiui() is true and the SDK is
                    // anything other than exactly M. Otherwise, including on M itself, the
                    // standard write-settings page opens.
                    if (MiuiUtil.isMiui() && Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
                        openMiuiPermissionEditor(activity)
                    } else {
                        openWriteSettingsPage(activity)
                    }
                    // The guide launch is deferred 300 ms through ThreadDispatcher, so it follows
                    // the settings screen rather than starting in the same pass.
                    ThreadDispatcher.instance.postDelayed(300) {
                        PermissionRepairGuideActivity.launch(
                            activity,
                            "WRITE_SETTINGS_PERMISSION",
                            activity.getString(R.string.app_name),
                            "一键开启，即可使用所有功能",
                            true,
                        )
                    }
                }
            }

            "BACKGROUND_START" -> {
                showPermissionDescDialog(activity) {
                    openMiuiPermissionEditor(activity)
                    ThreadDispatcher.instance.postDelayed(300) {
                        PermissionRepairGuideActivity.launch(
                            activity,
                            permission.key,
                            "允许显示在其他应用上方",
                            "显示来电秀",
                        )
                    }
                }
            }

            "NOTIFICATION_PERMISSION" -> {
                showPermissionDescDialog(activity) {
                    openNotificationSettings(activity)
                    // Unlike the other branches, the guide launches at once with no delay, right
                    // after the notification settings call.
                    PermissionRepairGuideActivity.launch(
                        activity,
                        permission.key, activity.resources.getString(R.string.app_name), "来电秀相关必备权限"
                    )
                }
            }

            "FLOAT_WINDOW_PERMISSION" -> {
                showPermissionDescDialog(activity) {
                    // The floating-window grant is routed through
                    // SystemSettingsHelper.openSettings, which is the same helper
                    // isSystemPermissionGranted checks.
                    openSystemSettings(activity)
                    ThreadDispatcher.instance.postDelayed(300) {
                        PermissionRepairGuideActivity.launch(
                            activity,
                            permission.key,
                            "允许显示在其他应用上方",
                            "显示来电秀",
                        )
                    }
                }
            }
        }

    }

    fun requestMiuiPermissions(permissions: List<PermissionItem>, activity: BaseActivity) {
        // Only the first item's groupKey picks the branch, so all items are expected to share one
        // groupKey. An empty list makes first() throw NoSuchElementException, and any groupKey
        // other than miui_settings throws IllegalStateException through error().
        when (val affinity = permissions.first().groupKey) {
            "miui_settings" -> {
                openMiuiPermissionEditor(activity)
                ThreadDispatcher.instance.postDelayed(300) {
                    // Every item's key is passed in list order, so one guide screen covers the
                    // whole batch.
                    PermissionRepairGuideActivity.launchAll(
                        activity,
                        permissions.map { it.key }.toTypedArray(),
                        "允许显示在其他应用上方",
                        "显示来电秀",
                    )
                }
            }

            else -> error("Unknown affinity:$affinity")
        }
    }

    fun trackPermissionState() {
        // Logs at most one per_ky event for each granted item. Denied items log nothing.
        permissionItems.forEach {
            if (it.isGranted) {
                // Only four keys map to an event-name pair. Any other granted key, such as
                // WRITE_EXTERNAL_STORAGE or the pre-M items, hits return@forEach, which skips only
                // that item.
                val (eventPn, eventKy) = when (it.key) {
                    "DEFAULT_CALL" -> "dt_cl_pn_on" to "n_dt_cl_pn_on"
                    Manifest.permission.READ_CONTACTS -> "rd_cs_pn_on" to "n_rd_cs_pn_on"
                    "WRITE_SETTINGS_PERMISSION" -> "we_ss_pn_on" to "n_we_ss_pn_on"
                    "BACKGROUND_START" -> "bd_st_pn_on" to "n_bd_st_pn_on"
                    else -> return@forEach
                }
                Analytics.logEvent("per_ky", eventPn, eventKy)
            }
        }
    }

    fun requestDefaultDialer(activity: Activity, requestCode: Int) {
        // From Q on, the dialer role is requested through RoleManager, and this path has no catch.
        // Older versions use ACTION_CHANGE_DEFAULT_DIALER with this package as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager = activity.getSystemService(RoleManager::class.java)
            val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER)
            activity.startActivityForResult(intent, requestCode)
        } else {
            try {
                val intent = Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER)
                intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.packageName)
                activity.startActivityForResult(intent, requestCode)
            } catch (e: Exception) {
                // A failed start is logged and reported with a short toast instead of crashing.
                Logger.error("PermissionManager", "change default dialer", e)
                Toast.makeText(activity, R.string.repair_call_show_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun openSystemSettings(activity: Activity) {
        SystemSettingsHelper.openSettings(activity)
    }

    fun openNotificationSettings(activity: Activity) {
        NotificationPermissionUtil.openNotificationSettings(activity)
    }

    /**
     * The action is handed to the dialog and runs only when the dialog invokes it. showDialog
     * needs the supportFragmentManager, which is why this takes a BaseActivity and not a plain
     * Activity.
     */
    fun showPermissionDescDialog(activity: BaseActivity, action: () -> Unit) {
        PermissionDescDialog(
            activity.getString(R.string.permission_desc),
            action,
        )
            .showDialog(activity.supportFragmentManager)
    }
}

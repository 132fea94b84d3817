/*
 * Runs one permission request on behalf of PermissionsUtil.requestPermissions. It reads the
 * permission array, the callback key and an optional tip from the intent, then asks the system
 * from onResume. It reports granted, denied or cancelled to the callback stored under that key,
 * and taking the callback out of the map means at most one report reaches it. When the system will
 * no longer prompt, a custom dialog built from DialogInfo can send the user to the settings
 * screen, and the return from there is reported as cancelled.
 */
package com.evdaro.colorcall.callpage.permission

import androidx.core.app.ActivityCompat

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.ads.sdk.BaseActivity
import com.ads.sdk.PermissionPrefs
import com.evdaro.colorcall.video.rainbow.R

class PermissionActivity : BaseActivity() {
    /**
     * Set to true in onCreate so the first onResume issues the request. ensurePermissions then
     * clears it, so the resume that follows the system dialog only sets it back to true and does
     * not ask twice.
     */
    private var hasStarted: Boolean = false
    private lateinit var permission: Array<String>
    private var requestKey: String? = null
    private var dialogInfo: PermissionsUtil.DialogInfo? = null
    private var title: String = ""
    private var content: String = ""
    private var cancelText: String = ""
    private var ensureText: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the permission extra there is nothing to request, so the page closes without
        // touching any callback.
        if (intent == null || !intent.hasExtra("permission")) {
            finish()
            return
        }
        hasStarted = true
        permission = intent.getStringArrayExtra("permission") ?: return finish()
        requestKey = intent.getStringExtra("key")
        val tip = intent.getSerializableExtra("tip")
        // The default strings are always stored in the fields, so the dialog can fall back to them
        // per field; without a caller-supplied tip they also make up dialogInfo.
        title = resources.getString(R.string.default_title)
        content = resources.getString(R.string.default_content)
        cancelText = resources.getString(R.string.defualt_cancel)
        ensureText = resources.getString(R.string.default_ensure)
        if (tip == null) {
            dialogInfo = PermissionsUtil.DialogInfo(title, content, cancelText, ensureText, -1)
        } else {
            // The tip extra is expected to be the PermissionsUtil.DialogInfo that
            // requestPermissions puts into the intent.
            dialogInfo = tip as PermissionsUtil.DialogInfo
        }
    }

    /**
     * Comes back from the settings screen opened by the dialog. It reports cancelled whatever
     * resultCode is. handleMiuiPermission then sets forceFinish and, on one device model, starts a
     * fresh request with no callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        notifyCancelled()
        PermissionsUtil.handleMiuiPermission(null, this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE) {
            // Both the per-request results and a fresh check of the returned names must pass.
            // Empty grantResults, as from an interrupted request, fail allGranted and fall through
            // to the denial logic.
            if (PermissionsUtil.allGranted(*grantResults) && PermissionsUtil.hasPermissions(*permissions)) {
                notifyGranted()
                return
            }
        }
        // Only the first permission's rationale is used here. False after a denial means the
        // system will not show its prompt again, which is when the settings dialog becomes a
        // candidate.
        val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])
        var isForcePermission = false
        var showPermDialog2 = !shouldShowRationale
        // For example, with permission = [READ_PHONE_STATE, READ_CONTACTS], needPhoneState is true
        // when phone state is missing and its rationale is off. isForcePermission is true when
        // contacts are missing and the contacts rationale is off. Either one shows the dialog.
        if (permission.size > 1 && permission[1].equals(Manifest.permission.READ_CONTACTS, true)) {
            val needPhoneState = !shouldShowRationale
                    && !PermissionsUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE)
            isForcePermission = if (!PermissionsUtil.hasPermissions(Manifest.permission.READ_CONTACTS)) {
                !ActivityCompat.shouldShowRequestPermissionRationale(this, permission[1])
            } else {
                false
            }
            showPermDialog2 = needPhoneState || isForcePermission
        }
        if (showPermDialog2) {
            // Once handleMiuiPermission has set forceFinish, denials here close the page as
            // cancelled instead of showing the settings dialog.
            if (forceFinish) {
                notifyCancelled()
            } else {
                showPermissionDialog(shouldShowRationale, isForcePermission)
            }
        } else {
            notifyDenied()
        }
    }

    override fun onResume() {
        super.onResume()
        if (hasStarted) {
            ensurePermissions()
        } else {
            hasStarted = true
        }
    }

    override fun onDestroy() {
        // Drops the callback if no notify method already took it, so the map does not keep it
        // after the page is gone.
        PermissionsUtil.removeCallback(requestKey)
        super.onDestroy()
    }

    private fun logDialogType(detail: String) {
    }

    private fun notifyCancelled() {
        // removeCallback returns and removes the entry in one step. A null key or an already
        // removed entry simply finishes without notifying anyone.
        PermissionsUtil.removeCallback(requestKey)?.onCancelled(permission)
        finish()
    }

    private fun notifyDenied() {
        PermissionsUtil.removeCallback(requestKey)?.onDenied(permission)
        finish()
    }

    private fun notifyGranted() {
        PermissionsUtil.removeCallback(requestKey)?.onGranted(permission)
        finish()
    }

    private fun ensurePermissions() {
        // If the permissions are already held, for example after a trip to settings, it reports
        // success without another system prompt.
        if (PermissionsUtil.hasPermissions(*permission)) {
            notifyGranted()
        } else {
            ActivityCompat.requestPermissions(this, permission, REQUEST_CODE)
            hasStarted = false
        }
    }

    private fun showPermissionDialog(
        shouldShowRationale: Boolean,
        isForcePermission: Boolean
    ) {
        val builder = PermissionPrefs.Builder(this)
        if (permission.size > 1
            && permission[1].equals(Manifest.permission.READ_CONTACTS, true)
        ) {
            // Phone-state tip case: both rationales are off and phone state is still missing. The
            // current dialogInfo is kept, and only its message is replaced.
            val showPhoneStateTip: Boolean = shouldShowRationale.not() && isForcePermission
                    && (PermissionsUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE)).not()
            if (showPhoneStateTip) {
                dialogInfo!!.message = getString(R.string.call_contacts_permission)
                builder.setShowTip(true)
                builder.setShowIcon(false)
                logDialogType("cp+pp")
            } else if (isForcePermission) {
                // Contacts-only case: dialogInfo is replaced with the contacts text and icon from
                // buildDialogInfo.
                dialogInfo = PermissionsUtil.buildDialogInfo(Manifest.permission.READ_CONTACTS, this)
                logDialogType("cp")
            }
        } else {
            logDialogType("pp")
        }
        // A negative iconRes, as in the default info built in onCreate, hides the icon.
        if (dialogInfo!!.iconRes > -1) {
            builder.setIconRes(dialogInfo!!.iconRes)
        } else {
            builder.setShowIcon(false)
        }
        builder.setCancelable(false)
        builder.setContent(
            if (TextUtils.isEmpty(dialogInfo!!.message)) {
                this.content
            } else {
                dialogInfo!!.message
            }
        )
        builder.setButtons(
            if (TextUtils.isEmpty(dialogInfo!!.ensureText)) {
                this.ensureText
            } else {
                dialogInfo!!.ensureText
            },
            if (TextUtils.isEmpty(dialogInfo!!.cancelText)) {
                this.cancelText
            } else {
                dialogInfo!!.cancelText
            },
            object : PermissionPrefs.Callback {
                override fun onPositive(dialog: Dialog?) {
                    // The page stays open for the settings result, which onActivityResult reports.
                    dialog?.setOnDismissListener(null)
                    PermissionsUtil.openAppSettings(this@PermissionActivity)
                }

                override fun onNegative(dialog: Dialog?) {
                    notifyDenied()
                }
            })
        val dialog: Dialog = builder.build()
        dialog.setCanceledOnTouchOutside(false)
        // Any other dismissal finishes the activity.
        dialog.setOnDismissListener { finish() }
        dialog.show()
    }

    companion object {
        private val TAG: String = PermissionActivity::class.java.simpleName
        /**
         * Ties onRequestPermissionsResult to ensurePermissions. Results with any other code skip
         * the grant check and go straight to the denial logic.
         */
        private const val REQUEST_CODE = 64

        @JvmField
        var forceFinish = false
    }
}

package com.ads.sdk

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import android.content.pm.PackageManager

/** What to do when runtime permissions come back granted, denied, or denied for good. */
class PermissionOutcome {
    internal var granted: () -> Unit = {}
    internal var denied: () -> Unit = {}
    internal var neverAskAgain: () -> Unit = {}

    fun onGranted(block: () -> Unit) { granted = block }
    fun onDenied(block: () -> Unit) { denied = block }
    fun onNeverAskAgain(block: () -> Unit) { neverAskAgain = block }
}

/**
 * Asks for the permissions not granted yet (granted at once when none is missing). A refusal the
 * system will not ask again about (no rationale to show) counts as denied for good.
 */
fun Fragment.askPermissions(permissions: Array<String>, setup: PermissionOutcome.() -> Unit) {
    val outcome = PermissionOutcome().apply(setup)
    val activity = requireActivity()
    val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) {
        outcome.granted()
        return
    }
    PermissionRequester.request(activity, *missing.toTypedArray()) {
        onGranted { outcome.granted() }
        onDenied {
            if (missing.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) outcome.neverAskAgain()
            else outcome.denied()
        }
    }
}

package com.ads.sdk

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Requests runtime permissions through the activity result API and answers once per request. */
object PermissionRequester {
    private var nextId = 0

    class Callbacks {
        internal var granted: () -> Unit = {}
        internal var denied: () -> Unit = {}

        fun onGranted(block: () -> Unit) { granted = block }

        fun onDenied(block: () -> Unit) { denied = block }
    }

    /** onGranted runs when every permission is granted, onDenied otherwise. */
    fun request(activity: ComponentActivity, vararg permissions: String, setup: Callbacks.() -> Unit) {
        val callbacks = Callbacks().apply(setup)
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission_request_${nextId++}",
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            launcher.unregister()
            if (result.isNotEmpty() && result.values.all { it }) callbacks.granted() else callbacks.denied()
        }
        launcher.launch(arrayOf(*permissions))
    }
}

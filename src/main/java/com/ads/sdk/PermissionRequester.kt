package com.ads.sdk

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat

/** Requests runtime permissions through the activity result API and answers once per request. */
object PermissionRequester {
    /**
     * Each request gets a new key, so several can be registered at the same time.
     */
    private var nextId = 0

    class Callbacks {
        internal var granted: () -> Unit = {}
        internal var denied: () -> Unit = {}
        internal var foreverDenied: (() -> Unit)? = null

        fun onGranted(block: () -> Unit) { granted = block }

        fun onDenied(block: () -> Unit) { denied = block }

        /** Instead of onDenied when the system will not ask again (no rationale left to show). */
        fun onForeverDenied(block: () -> Unit) { foreverDenied = block }
    }

    /** onGranted runs when every permission is granted, onDenied otherwise. */
    fun request(activity: ComponentActivity, vararg permissions: String, setup: Callbacks.() -> Unit) {
        val callbacks = Callbacks().apply(setup)
        // lateinit lets the result callback unregister the launcher it belongs to.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        // Registered on the registry directly, with no lifecycle owner, so it also works after
        // onCreate; the callback unregisters it, so each request answers once.
        launcher = activity.activityResultRegistry.register(
            "permission_request_${nextId++}",
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { result ->
            launcher.unregister()
            val refused = result.filterValues { !it }.keys
            val forever = callbacks.foreverDenied
            when {
                // An empty result counts as denied, not granted.
                result.isNotEmpty() && refused.isEmpty() -> callbacks.granted()
                // Forever-denied only when its callback was set and no refused permission would
                // still show a rationale.
                forever != null && refused.isNotEmpty() && refused.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> forever()
                else -> callbacks.denied()
            }
        }
        // The vararg is copied into a plain array for the launcher.
        launcher.launch(arrayOf(*permissions))
    }
}

package com.ads.sdk

/** Hears how a call-permission request ended. */
interface PermissionCallback {
    fun onGranted(permissions: Array<String>)
    fun onDenied(permissions: Array<String>)
    fun onCancelled(permissions: Array<String>)
}

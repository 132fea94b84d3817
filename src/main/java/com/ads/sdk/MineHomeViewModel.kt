package com.ads.sdk

import androidx.lifecycle.MutableLiveData

/** Mine home: whether the permission-repair row shows (some permission is still missing). */
class MineHomeViewModel : BaseViewModel() {
    val permissionRepairVisible = MutableLiveData(false)

    /**
     * Reads the permissions anew on each call; nothing updates it by itself.
     */
    fun refresh() {
        permissionRepairVisible.value = PermissionManager.hasMissingPermissions()
    }
}

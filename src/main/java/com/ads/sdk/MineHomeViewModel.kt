package com.ads.sdk

import androidx.lifecycle.MutableLiveData

/** Mine home: whether the permission-repair row shows (some permission is still missing). */
class MineHomeViewModel : BaseViewModel() {
    val vipStatus = MutableLiveData(false)

    fun refresh() {
        vipStatus.value = PermissionManager.hasMissingPermissions()
    }
}

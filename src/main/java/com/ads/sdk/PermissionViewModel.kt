/*
 * Holds the permission items the system has not yet granted and keeps their isGranted flags
 * current. After each change it puts the same list back into LiveData. markAllGranted marks the
 * items the system now reports as granted, then starts a delayed re-check of the float window
 * permission.
 */
package com.ads.sdk

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

class PermissionViewModel : BaseViewModel() {
    val permissionItems = MutableLiveData(
        PermissionManager.permissionItems.filter { !it.isSystemGranted() }
    )

    fun markAllGranted() {
        val list = permissionItems.value!!
        list.forEach {
            if (it.isSystemGranted()) it.isGranted = true
        }
        // Setting the same list instance back still notifies observers of the changed flags. value
        // must be set on the main thread.
        permissionItems.value = list

        startPermissionPoll("FLOAT_WINDOW_PERMISSION")

    }

    fun startPermissionPoll(key: String) {
        if (key == "FLOAT_WINDOW_PERMISSION") {
              viewModelScope.launch(Dispatchers.IO) {
                  // Waits one second before reading the system state; only the float window key
                  // is polled.
                  delay(1000L)
                  setItemGranted(key, PermissionManager.isSystemPermissionGranted())
              }
        }
    }

    fun setItemGranted(key: String, granted: Boolean) {
        val list = permissionItems.value!!
        val item = list.firstOrNull { it.key == key }

        // postValue is used because this runs on the IO dispatcher when called from the poll.
        item?.let { it.isGranted = granted;permissionItems.postValue(list) }
    }

}

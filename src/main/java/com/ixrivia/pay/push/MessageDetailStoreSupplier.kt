/*
 * Hands MessageDetailActivity's ViewModelLazy the activity's own ViewModelStore, read when the
 * view model is first accessed.
 */
package com.ixrivia.pay.push

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/** Supplies the activity's view model store. */
internal class MessageDetailStoreSupplier(
    private val activity: ComponentActivity
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

package com.ixrivia.pay.push

import androidx.activity.ComponentActivity
import com.ads.sdk.ViewModelStorage

/** Supplies the activity's view model store. */
internal class MessageDetailStoreSupplier(
    private val activity: ComponentActivity
) : Function0<ViewModelStorage> {
    /**
     * Using the activity's store keeps the view model across configuration changes.
     */
    override fun invoke(): ViewModelStorage {
        return activity.viewModelStore
    }
}

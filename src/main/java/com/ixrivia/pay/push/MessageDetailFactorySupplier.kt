package com.ixrivia.pay.push

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/** Supplies the activity's default view model factory. */
internal class MessageDetailFactorySupplier(
    private val activity: ComponentActivity
) : Function0<ViewModelProvider.Factory> {
    /**
     * Resolved lazily, when ViewModelLazy first needs the factory.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

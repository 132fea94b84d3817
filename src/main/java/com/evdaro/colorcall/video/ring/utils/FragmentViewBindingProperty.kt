/*
 * Delegate that builds a fragment's view binding on first read and caches it. An observer clears
 * the cache when the fragment's view lifecycle is destroyed.
 */
package com.evdaro.colorcall.video.ring.utils

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class FragmentViewBindingProperty<T : ViewBinding>(
    private val viewBinder: (Fragment) -> T,
) : ReadOnlyProperty<Fragment, T> {

    private var cachedBinding: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        cachedBinding?.let { return it }
        // viewLifecycleOwner throws when the fragment has no view, so the first read must fall
        // between onCreateView and onDestroyView.
        thisRef.viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        return viewBinder(thisRef).also { cachedBinding = it }
    }

    private val lifecycleObserver = BindingLifecycleObserver()

    inner class BindingLifecycleObserver : DefaultLifecycleObserver {

        private val mainHandler = Handler(Looper.getMainLooper())

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // Posted rather than cleared at once, so code later in the same teardown, such as
            // onDestroyView, still gets the binding. The next view then binds afresh.
            mainHandler.post { cachedBinding = null }
        }
    }
}

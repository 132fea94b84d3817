/*
 * Gives fragments a common base: a subclass passes its layout id and implements initData, which
 * runs at the activity-created step. Helpers return view models scoped to the fragment, to its
 * activity, or to the fragment under a custom key.
 */
package com.evdaro.colorcall.video.ring.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.ads.sdk.BaseViewModel
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope

abstract class BaseFragment(layoutId: Int) : Fragment(layoutId) {

    val fragmentProvider by lazy { ViewModelProvider(this) }
    /**
     * Created on first use; requireActivity throws if that first use happens while the fragment is
     * detached.
     */
    val activityProvider by lazy { ViewModelProvider(requireActivity()) }

    abstract fun initData()

    /**
     * Final so subclasses cannot skip initData, which runs before the superclass handling of this
     * step.
     */
    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        initData()
        super.onActivityCreated(savedInstanceState)
    }

    fun getViewLifecycleScope(): LifecycleCoroutineScope {
        return viewLifecycleOwner.lifecycleScope
    }

    fun <VM : BaseViewModel> getFragmentViewModel(type: Class<VM>): VM {
        return fragmentProvider.get(type)
    }

    fun <VM : BaseViewModel> getActivityViewModel(type: Class<VM>): VM {
        return activityProvider.get(type)
    }

    fun <VM : BaseViewModel> getNamedViewModel(key: String, type: Class<VM>): VM {
        return fragmentProvider.get(key, type)
    }
}

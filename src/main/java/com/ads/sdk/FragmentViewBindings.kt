package com.ads.sdk

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.evdaro.colorcall.video.ring.utils.FragmentViewBindingProperty

/** A fragment's view binding, built on first use and dropped with its view. */
fun <T : ViewBinding> Fragment.viewBinding(binder: (Fragment) -> T) = FragmentViewBindingProperty(binder)

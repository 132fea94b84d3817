/*
 * Gives a Fragment its NavController through NavHostFragment's lookup, which throws if the
 * fragment has none.
 */
package com.ads.sdk

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

fun Fragment.findNavController(): NavController {
    return NavHostFragment.findNavController(this)
}

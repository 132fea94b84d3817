/*
 * Finds the NavController of the navigation graph that contains this View.
 */
package com.ads.sdk

import android.view.View
import androidx.navigation.NavController
import androidx.navigation.Navigation

val View.navigationController: NavController
    get() = Navigation.findNavController(this)

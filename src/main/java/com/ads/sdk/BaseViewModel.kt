package com.ads.sdk

import androidx.lifecycle.ViewModel

/** Base of the app's view models; BaseViewModel2 is the same base under the other name the code uses. */
open class BaseViewModel : ViewModel()

open class BaseViewModel2 : BaseViewModel()

package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

/** The pay page's data: the user with the latest order, the products, the auto-renew default. */
class PayViewModel : ViewModel() {
    val vipInfo = MutableLiveData<ResultState<Pair<UserInfo, OrderInfo?>>>()
    val products = MutableLiveData<ResultState<List<SkuInfo>>>()
    val subscription = MutableLiveData<ResultState<Boolean>>()

    fun loadVipInfo() {
        viewModelScope.launch {
            val user = PayManager.loadVipInfo()
            // The order loads only after the user did; a null order still counts as success.
            vipInfo.value = if (user != null) ResultState.success(user to PayManager.loadLatestOrder()) else ResultState.failWithCode()
        }
    }

    /** The products on sale, or the placeholder product when the list can't be had. */
    fun loadProducts() {
        viewModelScope.launch {
            // products never gets a failure state.
            products.value = ResultState.success(PayManager.loadAvailableSkus() ?: PayManager.defaultSkus())
        }
    }

    fun loadSubscription() {
        viewModelScope.launch {
            val config = PayManager.loadProfile()
            // Fails only when the profile can't be loaded.
            subscription.value = if (config != null) ResultState.success(config.agreeButton) else ResultState.failWithCode()
        }
    }
}

package com.ads.sdk

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The main screen's shared state: the selected tab, the bottom bar, who handles Back. */
class MainViewModel : BaseViewModel() {
    /**
     * Null until navigateToTab is first called.
     */
    private val selectedTab = MutableLiveData<Int?>()

    /** The bottom bar shows while true; full-screen pages hide it. */
    val bottomNavVisible = MutableLiveData(true)

    /** Set true to ask the home feed for its set-ring guide once its first page is ready. */
    val showGuideEvent = MutableLiveData(false)

    /**
     * Starts true: the main screen handles Back until a Mine page sets it false.
     */
    private val mainBackEnabled = MutableLiveData(true)

    fun navigateToTab(id: Int) {
        selectedTab.value = id
    }

    fun selectedTabId(): LiveData<Int?> = selectedTab

    /** False while a page of the Mine tab handles Back itself. */
    fun backFlag(): MutableLiveData<Boolean> = mainBackEnabled

    /** The ring row last expanded, in whichever channel: the other channels collapse theirs. */
    val expandEvents = MutableLiveData<ExpandEvent>()

    /**
     * Channel and ring id together; one ring id in two channels counts as two rows.
     */
    data class ExpandEvent(val channelId: String, val ringId: String)

    companion object {
        /** A paying member (PayManager's check); My call show then is a tab root. */
        fun isVip() = PayManager.isVip()

        /** Shared across the screens: false while the Mine tab shows. */
        private val state = MutableLiveData<Boolean>()

        fun updateState(value: Boolean) {
            state.value = value
        }
    }
}

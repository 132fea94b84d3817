package com.ads.sdk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tools.pay.PayApi
import kotlinx.coroutines.launch

/** The message centre's data from the pay server: pages of messages, one message, read marks. */
class MessageViewModel : ViewModel() {
    val listData = MutableLiveData<ResultState<List<PushMessage>>>()
    val detailData = MutableLiveData<ResultState<PushMessage>>()
    val readData = MutableLiveData<ResultState<Boolean?>>()
    private var page = 0

    /** The first page, or with next the page after the last one that had messages. */
    fun loadMessages(next: Boolean) {
        viewModelScope.launch {
            val wanted = if (next) page + 1 else 0
            val list = PayApi.get<List<PushMessage>>("/api/v1/message/list", mapOf("page" to "$wanted"))
            // page advances only when a page brings messages, so an empty page is asked for again
            // next time.
            if (!list.isNullOrEmpty()) page = wanted
            // An empty list still counts as success; only null is a failure.
            listData.value = if (list != null) ResultState.success(list) else ResultState.failWithCode()
        }
    }

    fun loadDetail(id: String?) {
        viewModelScope.launch {
            // A null id is sent as an empty string.
            val message = PayApi.get<PushMessage>("/api/v1/message/detail", mapOf("id" to (id ?: "")))
            detailData.value = if (message != null) ResultState.success(message) else ResultState.failWithCode()
        }
    }

    fun markRead(id: String?) {
        viewModelScope.launch {
            val read = PayApi.post<Boolean>("/api/v1/message/read", mapOf("id" to id))
            readData.value = if (read != null) ResultState.success(read) else ResultState.failWithCode()
        }
    }
}

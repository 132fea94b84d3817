package com.ads.sdk

import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoCategoryListResponseAdapter
import com.google.gson.GsonBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The content server's client; its address is the app setting content_base_url. */
class RetrofitClient private constructor(baseUrl: String) {

    /**
     * Uses HttpDownloader's client; category replies are parsed by
     * VideoCategoryListResponseAdapter, not Gson's default mapping.
     */
    val ringService: RingService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(HttpDownloader.getClient())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().registerTypeAdapter(LegacyCategoryResponse::class.java, VideoCategoryListResponseAdapter()).create()
            )
        )
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(RingService::class.java)

    companion object {
        // Built on first use. Retrofit rejects a base URL that doesn't end in "/", so
        // content_base_url must end with one.
        val instance: RetrofitClient by lazy { RetrofitClient(App.application.getString(R.string.content_base_url)) }
    }
}

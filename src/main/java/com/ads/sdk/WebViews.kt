package com.ads.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.KeyEvent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App

/**
 * Sets a WebView up for the app's pages: JavaScript and DOM storage on, links open inside it, and
 * Back steps back through its history, then runs keyBackAction.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.initAndLoad(context: Context, keyBackAction: () -> Unit) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    webViewClient = WebViewClient()
    setOnKeyListener { _, keyCode, event ->
        if (keyCode != KeyEvent.KEYCODE_BACK) return@setOnKeyListener false
        if (event.action == KeyEvent.ACTION_UP) {
            if (canGoBack()) goBack() else keyBackAction()
        }
        true
    }
}

/**
 * The web hosts named in the code (*.example) are placeholders: their pages are asked of the
 * content server (the setting content_base_url) under web/<host>/.
 */
object WebHosts {
    fun resolve(url: String): String {
        val uri = Uri.parse(url)
        val host = uri.host ?: return url
        if (!host.endsWith(".example")) return url
        val query = uri.encodedQuery?.let { "?$it" } ?: ""
        return App.application.getString(R.string.content_base_url) + "web/" + host + (uri.encodedPath ?: "") + query
    }
}

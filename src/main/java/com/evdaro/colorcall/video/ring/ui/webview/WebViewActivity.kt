/*
 * Hosts a web page in its own activity with a title bar. start packs the url and title into the
 * intent, and onCreate inflates the binding and sets up the status bar. setupViews then fills in
 * the title, loads the resolved url and wires up the back actions. Back first walks the web view's
 * history and leaves the activity only when there is none.
 */
package com.evdaro.colorcall.video.ring.ui.webview

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ads.sdk.ActivityWebViewBinding
import com.ads.sdk.BaseActivity
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.WebHosts
import com.ads.sdk.initAndLoad
import com.evdaro.colorcall.video.rainbow.R

class WebViewActivity : BaseActivity(R.layout.activity_web_view) {

    lateinit var binding: ActivityWebViewBinding

    companion object Launcher {

        fun start(context: Context, url: String, title: String) {
            Intent(context, WebViewActivity::class.java).apply {
                // Needed when context is not an activity, such as an application context.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("title", title)
                putExtra("url", url)
                context.startActivity(this)
            }
        }

    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        StatusBarHelper.setImmersive(this)
        StatusBarHelper.setStatusBarColor(this, Color.WHITE)
        setContentView(binding.root)
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.webView.destroy()
    }

    private fun setupViews() {
        intent?.run {
            val title = getStringExtra("title")
            binding.root.findViewById<TextView>(R.id.title_bar_title).text = title
            // A missing title or url extra ends in IllegalStateException from error().
            title ?: error("title is not set")
            val url = getStringExtra("url")
            binding.webView.loadUrl(url?.let(WebHosts::resolve))
            url ?: error("url is not set")
        }
        binding.root.findViewById<View>(R.id.title_bar_back).setOnClickListener {
            finish()
        }
        // The title-bar back button and the keyBackAction given here both finish the activity.
        binding.webView.initAndLoad(this, keyBackAction = { finish() })
    }

}

/*
 * Shows a full-screen, transparent dialog whose web view loads a share page built from the
 * fragment's arguments. Callers pass a bundle from newArguments. The lazy webUrl turns itemId and
 * type into an address, and onActivityCreated loads that address through WebHosts.resolve once the
 * view exists. onStart sizes and clears the window, and the web view is destroyed with the
 * fragment's view.
 */
package com.evdaro.colorcall.video.ring.ui.webview

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ads.sdk.FragmentRingToneWebViewBinding
import com.ads.sdk.WebHosts
import com.ads.sdk.initAndLoad
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R

class SetRingToneFragment : DialogFragment() {

    private val binding by viewBinding { FragmentRingToneWebViewBinding.bind(it.requireView()) }

    /**
     * Built on first read, so missing or bad arguments fail in onActivityCreated rather than when
     * the fragment is created. Example: itemId "42" with type 2 gives the ring address ending in
     * wno=42.
     */
    private val webUrl by lazy {
        val itemId = (arguments?.getString("itemId") ?: error("itemId not set"))
        // getInt yields 0 when arguments exist but the key is absent, so that case ends in
        // "Unknown type: 0" rather than "type not set".
        val urlPart = when (val type = arguments?.getInt("type") ?: error("type not set")) {
            1 -> "https://share.example/video/friend?pkg=com.evdaro.colorcall.video.ring&videoId="
            2 -> "https://share.example/ring/friend?pkg=com.evdaro.colorcall.video.ring&wno="
            else -> error("Unknown type: $type")
        }
        "$urlPart$itemId"
    }

    companion object ArgsFactory {

        fun newArguments(itemId: String): Bundle {
            return Bundle().apply {
                putString("itemId", itemId)
                // Always type 1, so bundles built here select the video address.
                putInt("type", 1)
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.webView.apply {
            initAndLoad(this@SetRingToneFragment.requireContext()) { dismiss() }
            // A transparent web view lets the transparent window set in onStart show through.
            binding.webView.setBackgroundColor(Color.TRANSPARENT)
            binding.webView.loadUrl(WebHosts.resolve(webUrl))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_ring_tone_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding.webView.destroy()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

}

package com.evdaro.colorcall.video.ring.ui.mine

import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.ads.sdk.findNavController
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment

/** Mine → about: the app name and version. */
class AboutFragment : BaseFragment(R.layout.fragment_about) {
    override fun initData() {
        val root = requireView()
        root.findViewById<TextView>(R.id.title_bar_title).setText(R.string.title_about)
        root.findViewById<View>(R.id.title_bar_back).setOnClickListener { findNavController().navigateUp() }
        // System Back leaves the page too, as on the other pages of the Mine graph.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                findNavController().navigateUp()
            }
        })
        val version = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
        root.findViewById<TextView>(R.id.about_version).text = getString(R.string.about_version, version)
    }
}

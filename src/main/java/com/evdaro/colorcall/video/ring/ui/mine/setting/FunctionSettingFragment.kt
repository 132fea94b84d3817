/*
 * A settings screen with three switches. The main switch mirrors PayManager's push setting. The
 * other two write the missed-call and call-finish reminder flags to SettingsStore and log every
 * change. Through the activity's MainViewModel it hides the bottom navigation while resumed and
 * shows it again on destroy. Both the title-bar back button and system back navigate up, and
 * initData opens the VIP page each time the screen is set up.
 */
package com.evdaro.colorcall.video.ring.ui.mine.setting

import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.ads.sdk.Analytics
import com.ads.sdk.FragmentFunctionSettingBinding
import com.ads.sdk.MainViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.SettingsStore
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.rainbow.R

class FunctionSettingFragment : BaseFragment(R.layout.fragment_function_setting) {
    private val binding: FragmentFunctionSettingBinding by viewBinding(FunctionSettingBindingFactory)
    private lateinit var mMainViewModel: MainViewModel

    override fun initData() {
        mMainViewModel = getActivityViewModel(MainViewModel::class.java)

        binding.root.findViewById<View>(R.id.title_bar_back).setOnClickListener {
            findNavController().navigateUp()
        }
        binding.root.findViewById<TextView>(R.id.title_bar_title)
            .setText(R.string.title_function_setting)
        binding.mainSwitch.isChecked = PayManager.isPushEnabled()
        // Set from the stored state before the listener is attached, so assigning isChecked above
        // fires no listener, and the first toggle compares against the real starting value.
        lastSwitchValue = binding.mainSwitch.isChecked
        binding.mainSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (!lastSwitchValue && isChecked) {
                PayManager.showVipPage(requireActivity())
            }
            PayManager.setPushSwitch(isChecked)
            lastSwitchValue = isChecked
        }

        binding.missedCallSwitch.isChecked = SettingsStore.isRemindMissedCall
        binding.missedCallSwitch.setOnCheckedChangeListener { _, isChecked ->
            Analytics.logEvent(
                    "k_missed_call_remind_s",
                    mapOf("switch" to isChecked.toString())
                )
            SettingsStore.isRemindMissedCall = isChecked
        }

        binding.callFinishSwitch.isChecked = SettingsStore.isRemindCallFinish
        binding.callFinishSwitch.setOnCheckedChangeListener { _, isChecked ->
            Analytics.logEvent(
                "k_call_finish_remind_s",
                mapOf("switch" to isChecked.toString())
            )
            SettingsStore.isRemindCallFinish = isChecked
        }

        // Registered with viewLifecycleOwner, so this callback is removed when the view is
        // destroyed and does not intercept back on other screens.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            })

        PayManager.showVipPage(requireActivity())
    }

    override fun onDestroy() {
        super.onDestroy()

        // Shows again the bottom navigation that onResume hid, using the activity-scoped view
        // model shared with other screens.
        mMainViewModel.bottomNavVisible.value = true
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the bottom navigation stays hidden even after returning from
        // the VIP page.
        mMainViewModel.bottomNavVisible.value = false
    }

    // Previous state of the main switch; switching it on from off shows the VIP page
    private var lastSwitchValue = true
}

/*
 * Settings screen for the call flash. initData loads the stored state from SettingsStore into the
 * switch, VIP mask, unlock label and fast/slow buttons, and their listeners write changes back.
 * Turning the switch on first asks for the camera permission. FlashDialog.FlashListener callbacks
 * can also turn the switch on and unlock the feature (onAdClick) or turn it off (close). onDestroy
 * stops any running flash and shows the bottom navigation again.
 */
package com.evdaro.colorcall.video.ring.ui.flash

import android.Manifest
import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.CompoundButton
import com.ads.sdk.Analytics
import androidx.activity.OnBackPressedCallback
import com.ads.sdk.FlashLightManager
import com.ads.sdk.FragmentFlashBinding
import com.ads.sdk.MainViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.SettingsStore
import com.ads.sdk.ToastUtils
import com.ads.sdk.askPermissions
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.callpage.permission.PermissionsUtil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.dialog.FlashDialog

class FragmentFlash : BaseFragment(R.layout.fragment_flash), FlashDialog.FlashListener {

    private val binding by viewBinding { FragmentFlashBinding.bind(it.requireView()) }
    lateinit var mMainViewModel: MainViewModel
    /**
     * Cached copy of the stored fast flag, loaded in initData; setSpeedMode uses it to ignore a
     * tap on the mode that is already selected.
     */
    var fastMode = false

    /**
     * runAfterReward calls its block at once, so this saves the switch as on and unlocks the
     * feature. Checking the switch fires its change listener only if it was off, which then starts
     * the camera permission request.
     */
    override fun onAdClick() {
        Analytics.logEvent("flash_pr", "flash_rd_dg_ck", "n_ck_flash_rd_dg_c")
        activity?.let {
            runAfterReward(it) {
                SettingsStore.setFlashSwitch(true)
                binding.flashSwitch.isChecked = true
                unlockFlash()
            }
        }
    }

    override fun initData() {
        mMainViewModel = getActivityViewModel(MainViewModel::class.java)
        val settingsStore = SettingsStore

        fastMode = settingsStore.isFlashFast()
        binding.titleBar.title.setText(R.string.title_flash)

        //设置开关
        binding.flashSwitch.apply {
            // Set before the listener is attached, so it triggers no permission request. Without
            // CAMERA the switch starts off, and false is also saved (inside apply, this is false).
            isChecked = if (PermissionsUtil.hasPermissions(Manifest.permission.CAMERA)) {
                settingsStore.isFlashSwitch()
            } else {
                false.apply {
                    SettingsStore.setFlashSwitch(this)
                }
            }

            // When checked on API 23+, asks for CAMERA. If granted and already unlocked, it saves
            // on; otherwise it saves both the switch and the unlock flag as true. If denied, it
            // unchecks, which re-enters this listener with false. Unchecking saves false and shows
            // the VIP mask.
            setOnCheckedChangeListener(
                fun(b: CompoundButton?, check: Boolean){
                    if(check){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            askPermissions(
                                arrayOf(
                                    Manifest.permission.CAMERA
                                )
                            ) {
                                onGranted {
                                    if (SettingsStore.isFlashUnlock()) {
                                        isChecked = true
                                        settingsStore.setFlashSwitch(isChecked)
                                    } else {
                                        SettingsStore.setFlashSwitch(true)
                                        SettingsStore.setFlashUnlock(true)
                                    }
                                }
                                onDenied {
                                    isChecked = false
                                }
                                onNeverAskAgain {
                                    isChecked = false
                                }
                            }
                        } else {
                            // Before API 23 the permission is granted at install, so the on state
                            // is saved directly.
                            settingsStore.setFlashSwitch(check)
                        }
                    }else{
                        settingsStore.setFlashSwitch(check)
                        binding.vipMask.visibility = View.VISIBLE
                    }
                }
            )
        }

        //设置高级功能
        binding.vipMask.let { vip ->
            vip.visibility = if(PayManager.isVip() || settingsStore.isFlashSwitch()){
                // The mask is hidden for VIP users or when the stored switch is on; otherwise it
                // covers the controls.
                View.GONE
            }else{
                View.VISIBLE
            }

            // If PayManager reports VIP, performClick toggles the switch through its listener, and
            // the mask is then hidden.
            vip.setOnClickListener {
                PayManager.requireVip(requireContext(), "switch_flash") { isVip ->
                    if (isVip) {
                        binding.flashSwitch.performClick()
                        binding.vipMask.visibility = View.GONE
                    }
                }
            }
        }

        // Logs an event only while the switch is on, then navigates up; the back callback below
        // does the same.
        binding.root.findViewById<View>(R.id.title_bar_back).setOnClickListener {
            if(binding.flashSwitch.isChecked){
                Analytics.logEvent("flash_pr", "flash_on_bk_me", "n_flash_bk_mine")
            }
            findNavController().navigateUp()
        }

        //领取
        binding.tvUnlock.apply {
            visibility = if(SettingsStore.isFlashUnlock()){
                View.GONE
            }else{
                View.GONE
            }

            setOnClickListener {
                Analytics.logEvent("flash_pr", "flash_ck_rd", "n_ck_flash_rd")
                activity?.let {
                    runAfterReward(it) {
                        unlockFlash()
                    }
                }
            }
        }

        // tvFast and tvSlow always get opposite backgrounds from the same stored flag, so exactly
        // one of them looks selected.
        binding.tvFast.apply {
            setBackgroundResource(
                if(settingsStore.isFlashFast())
                    R.drawable.flash_fast_click_bg
                else
                    R.drawable.flash_fast_normal_bg
            )
            setOnClickListener {
                setSpeedMode(this)
            }
        }

        binding.tvSlow.apply {
            setBackgroundResource(
                if(!settingsStore.isFlashFast())
                    R.drawable.flash_slow_click_bg
                else
                    R.drawable.flash_slow_normal_bg
            )

            setOnClickListener {
                setSpeedMode(this)
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if(binding.flashSwitch.isChecked){
                        Analytics.logEvent("flash_pr", "flash_on_bk_me", "n_flash_bk_mine")
                    }
                    findNavController().navigateUp()
                }
            })
    }

    /**
     * 解锁
     */
    fun unlockFlash() {
        // Saves the unlock flag and hides the unlock label, so the unlock is kept across visits.
        SettingsStore.setFlashUnlock(true)
        binding.tvUnlock.visibility = View.GONE
        ToastUtils.show("来电闪光灯功能已解锁，可以使用")
    }

    override fun onDestroy() {
        super.onDestroy()
        mMainViewModel.bottomNavVisible.value = true
        // Stops any flash that setSpeedMode started, so it does not keep running after the screen
        // is gone.
        FlashLightManager.stopFlash()
    }

    override fun onResume() {
        super.onResume()
        mMainViewModel.bottomNavVisible.value = false
    }

    override fun close() {
        // Unchecking fires the switch listener, which saves false and shows the VIP mask.
        binding.flashSwitch.isChecked = false
    }

    // No reward step is shown; the callback runs at once.
    fun runAfterReward(activity: Activity, afterReward: () -> Unit) {
        afterReward()
    }

    fun setSpeedMode(click: View) {
        // Matches the tapped view by identity. If fastMode is already true and tvFast is tapped,
        // it returns without doing anything. Otherwise it swaps the two backgrounds, updates
        // fastMode and the store, and starts the flash with true as the second argument for fast
        // or false for slow. Only the fast branch logs an event.
        if (click == binding.tvFast) {
            if (fastMode) return
            Analytics.logEvent("flash_pr", "flash_ft", "n_ck_flash_ft")
            click.setBackgroundResource(R.drawable.flash_fast_click_bg)
            binding.tvSlow.setBackgroundResource(R.drawable.flash_slow_normal_bg)
            fastMode = true
            SettingsStore.setFlashFast(fastMode)
            FlashLightManager.startFlash(true, true)
        } else if (click == binding.tvSlow) {
            if (!fastMode) return
            click.setBackgroundResource(R.drawable.flash_slow_click_bg)
            binding.tvFast.setBackgroundResource(R.drawable.flash_fast_normal_bg)
            fastMode = false
            SettingsStore.setFlashFast(fastMode)
            FlashLightManager.startFlash(true, false)
        }
    }
}

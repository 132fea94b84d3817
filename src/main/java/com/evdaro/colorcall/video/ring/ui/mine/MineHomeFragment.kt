/*
 * Builds the home screen of the mine tab. initData attaches a listener to each row that logs an
 * analytics event and then navigates, opens a feedback dialog or starts PermissionActivity. It
 * also observes MineHomeViewModel to show or hide the permission-repair row. Each resume recounts
 * the contacts that have a video ring path and calls refresh() on MineHomeViewModel. The binding
 * is resolved through MineHomeBindingFactory, so it is usable only while the fragment's view
 * exists.
 */
package com.evdaro.colorcall.video.ring.ui.mine

import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.core.view.isVisible
import com.ads.sdk.Analytics
import com.ads.sdk.AppletLauncher
import com.ads.sdk.FeedbackDialogBinding
import com.ads.sdk.FragmentMineHomeBinding
import com.ads.sdk.MainViewModel
import com.ads.sdk.MineHomeViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.retrofit.entity.Category
import com.evdaro.colorcall.video.ring.ui.permission.PermissionActivity
import com.evdaro.colorcall.video.rainbow.R
import org.litepal.LitePal

class MineHomeFragment : BaseFragment(R.layout.fragment_mine_home) {
    /**
     * Bound through MineHomeBindingFactory against requireView(), so any access before the view
     * exists, or after it is gone, throws.
     */
    private val binding: FragmentMineHomeBinding by viewBinding(MineHomeBindingFactory)
    /**
     * Assigned in initData; onResume calls refresh() on it, and reading an unassigned lateinit
     * throws, so initData must have run first.
     */
    private lateinit var mMyHomeViewModel: MineHomeViewModel

    /**
     * Pads the top of the layout under the status bar, then creates the view models and attaches
     * every row listener.
     */
    override fun initData() {
        StatusBarHelper.setStatusBarSpacer(
            requireActivity(),
            binding.statusBarSpacer
        )
        mMyHomeViewModel = getFragmentViewModel(MineHomeViewModel::class.java)
        val mainViewModel = getActivityViewModel(MainViewModel::class.java)
        // The permission-repair row (vipItem) is shown only while permissionRepairVisible is true.
        mMyHomeViewModel.permissionRepairVisible.observe(viewLifecycleOwner) {
            binding.vipItem.isVisible = it
        }
        binding.vipItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_prmn", "n_ck_mine_rr")
            PermissionActivity.startFromSettings(this)
        }
        binding.flashItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_flh", "n_ck_mine_fh")
            findNavController().navigate(R.id.action_mineHomeFragment_to_flashFragment)
        }
        binding.answerItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_pny", "n_ck_pny_ar")
            findNavController().navigate(R.id.action_mineHomeFragment_to_answerFragment)
        }
        binding.aboutItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_abt", "n_ck_mine_at")
            findNavController().navigate(R.id.action_mineHomeFragment_to_aboutFragment)
        }
        binding.currentLdxItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "cur_ldx", "n_ck_cur_ldx")
            findNavController().navigate(R.id.mine_to_currentLdxFragment)
        }

        binding.settingItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_fcn", "n_ck_mine_fn")
            findNavController().navigate(R.id.action_mineHomeFragment_to_functionSettingFragment)
        }
        binding.feedbackItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_fd_bk", "n_ck_fd_bk")
            // context is null once the fragment is detached, and the tap then does nothing.
            context?.let {
                val dialog = Dialog(it)
                // Sets the window background to R.color.colorTranslate before the dialog content
                // is attached.
                dialog.window?.setBackgroundDrawableResource((R.color.colorTranslate))
                // This local binding shadows the fragment's binding inside the lambda; contentText
                // and confirmButton belong to the dialog layout.
                val binding = FeedbackDialogBinding.inflate(dialog.layoutInflater)
                dialog.setContentView(binding.root)
                // Requires PayManager.payConfig to be non-null when the row is tapped; the !!
                // throws otherwise.
                binding.contentText.text = dialog.context.getString(R.string.feedback_message, PayManager.payConfig!!.versionName)
                binding.confirmButton.setOnClickListener {
                    // When AppletLauncher.open returns false, a short toast reports the error. The
                    // dialog is dismissed whether or not the applet opened.
                    if (!AppletLauncher.open(dialog.context)) {
                        Toast.makeText(dialog.context, R.string.open_applet_error, Toast.LENGTH_SHORT).show()
                    }
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        binding.favoriteItem.setOnClickListener {
            Analytics.logEvent("me_te_ck", "me_my_fe", "n_ck_mine_fa")
            // CategoryFragment reads the list to show from its "category" argument.
            findNavController().navigate(R.id.action_mineHomeFragment_to_myLdxFragment,
                Bundle().apply { putParcelable("category", Category.getFavoriteCategory()) })
        }
    }

    /**
     * Counts RingContact rows whose videoRingPath is not the empty string and formats that count
     * into vip_ldx_count. A NULL path makes the SQL <> test NULL rather than true, so such rows
     * are not counted either.
     */
    fun updateVipCount() {
        binding.vipCountText.text =
            getString(R.string.vip_ldx_count, LitePal.where("videoRingPath <> ''").count(RingContact::class.java))
    }

    override fun onResume() {
        super.onResume()

        // Recounting on each resume means the number shown is current when returning from screens
        // that set or clear a ring.
        updateVipCount()
        mMyHomeViewModel.refresh()
        Analytics.logEvent("k_page_mine", "show")
    }
}

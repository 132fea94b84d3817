/*
 * Previews the video ringtone of the contact passed in the navigation arguments and lets the user
 * choose or change that contact's video ring and ring. initData binds either a choose button
 * (default contact) or a contact card, then sets back handling. It also creates a VideoPlayer and
 * loads the video path. loadVideoPath re-reads the contact from LitePal, falling back to the
 * argument copy, and rebinds the card. It runs again as the callback after a local video is
 * picked. The player pauses and resumes with the fragment and is released when the view is
 * destroyed.
 */
package com.evdaro.colorcall.video.ring.ui.preview

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.NavArgsLazy
import com.ads.sdk.ContactArgs
import com.ads.sdk.ContactListViewModel
import com.ads.sdk.FragmentDefaultLdxPreviewBinding
import com.ads.sdk.MainConfig
import com.ads.sdk.MainViewModel
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.VideoPlayer
import com.ads.sdk.VideoRingSetter
import com.ads.sdk.VideoUrlResolver
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.ChooseVideoDialog
import org.litepal.LitePal

class LdxPreviewFragment : BaseFragment(R.layout.fragment_default_ldx_preview) {

    /**
     * Binds against requireView, so the binding can only be read while the fragment has a view.
     */
    private object BindingFactory : (Fragment) -> FragmentDefaultLdxPreviewBinding {
        override fun invoke(fragment: Fragment): FragmentDefaultLdxPreviewBinding {
            return FragmentDefaultLdxPreviewBinding.bind(fragment.requireView())
        }
    }

    private val binding: FragmentDefaultLdxPreviewBinding by viewBinding<FragmentDefaultLdxPreviewBinding>(BindingFactory)

    /**
     * The navigation arguments (isVideo, contact), read from the fragment arguments; throws if they
     * were never set.
     */
    private val args: ContactArgs by NavArgsLazy(ContactArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }

    private lateinit var mainViewModel: MainViewModel
    private lateinit var contactsViewModel: ContactListViewModel

    /**
     * Both are assigned in initData. The lifecycle callbacks use safe calls because the fields
     * stay null until then.
     */
    private var pathResolver: VideoUrlResolver? = null
    private var videoPlayer: VideoPlayer? = null

    override fun initData() {
        mainViewModel = getActivityViewModel(MainViewModel::class.java)
        contactsViewModel = getActivityViewModel(ContactListViewModel::class.java)

        // here we adjust status bar size by adjust view
        StatusBarHelper.setStatusBarSpacer(requireActivity(), binding.statusBarSpacer)

        // A default contact gets only the choose-video button. Any other contact gets the contact
        // card with its ring and video-ring state.
        if (args.contact.isDefaultContact) {
            bindChooseClick()
        } else {
            bindContact(args.contact)
        }
        // Tied to viewLifecycleOwner, so the callback is removed with the view. It sends the same
        // result and navigation as onDoneClicked.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@LdxPreviewFragment.setFragmentResult(
                        "vip_ringtone_changed",
                        bundleOf("changed" to true, "contactId" to args.contact.contactId)
                    )
                    findNavController().navigateUp()
                }
            })
        // For VIP users, the back button stays invisible but keeps its space, and
        // system back is the remaining way out.
        if (MainViewModel.isVip()) {
            binding.backButton.setVisibility(View.INVISIBLE)
        } else {
            binding.backButton.setOnClickListener { onDoneClicked(it) }
        }

        // The player is inserted at index 0, so it sits beneath the container's other children.
        pathResolver = VideoUrlResolver.create(requireContext())
        videoPlayer = VideoPlayer(requireContext())
        binding.videoContainer.addView(videoPlayer, 0)
        loadVideoPath()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        videoPlayer?.release()
    }

    override fun onPause() {
        super.onPause()
        videoPlayer?.pause()
    }

    override fun onResume() {
        super.onResume()
        videoPlayer?.resume()
    }

    override fun onStart() {
        super.onStart()
        // Hides the bottom navigation each time the fragment starts.
        mainViewModel.bottomNavVisible.value = false
    }

    private fun loadVideoPath() {
        // For a default contact with isVideo false, nothing plays. With isVideo true,
        // MainConfig.defaultVideoPath plays.
        val videoPath = if (args.contact.isDefaultContact) {
            if (!args.isVideo) return
            MainConfig.defaultVideoPath
        } else {
            contactsViewModel.loadContacts(requireContext())
            // A stored row with a matching contactId takes precedence over the argument copy. The
            // argument copy is used only when no row is found.
            val contact =
                LitePal.where("contactId = ?", args.contact.contactId.toString())
                    .findFirst(RingContact::class.java)
                    ?: args.contact
            // Rebinding lets the card reflect changes saved since the arguments were built, such
            // as after a pick.
            bindContact(contact)
            contact.videoRingPath
        }
        playVideo(videoPath)
    }

    private fun playVideo(path: String) {
        // Does nothing if the player has not been created or the path is blank. Otherwise the
        // current playback is paused and released before the new url is set.
        val player = videoPlayer ?: return
        if (path.isBlank()) return
        player.pause()
        player.release()
        // pathResolver is assigned in initData just before the player and is never cleared, so it
        // is set whenever a player exists.
        player.url = pathResolver!!.resolve(path)
        player.visibility = View.VISIBLE
        player.play()
    }

    private fun bindChooseClick() {
        binding.chooseLayout.chooseButton.setOnClickListener { onChooseVideoClicked(it) }
    }

    /**
     * isRingOrVideoSet false shows only the tip. Video not set shows the tip and the ring as set.
     * Ring not set hides the tip and shows the video ring as set. Both set hides the tip and shows
     * both.
     */
    private fun bindContact(contact: RingContact) {
        binding.chooseLayout.root.visibility = View.GONE
        binding.contactLayout.root.visibility = View.VISIBLE
        contact.run {
            binding.contactLayout.contactName.text = contact.name
            binding.contactLayout.contactPhone.text = contact.phoneNumber
            if (!contact.isRingOrVideoSet) {
                binding.tipLayout.root.visibility = View.VISIBLE
            } else if (!contact.isVideoRingSet) {
                binding.tipLayout.root.visibility = View.VISIBLE
                showRingSet()
            } else if (!contact.isRingSet) {
                binding.tipLayout.root.visibility = View.GONE
                showVideoRingSet()
            } else {
                binding.tipLayout.root.visibility = View.GONE
                showVideoRingSet()
                showRingSet()
            }
        }
        // The listeners capture this contact instance; a later bindContact replaces them with the
        // newer one.
        binding.contactLayout.videoRingButton.setOnClickListener { onVideoRingClicked(contact, it) }
        binding.contactLayout.ringButton.setOnClickListener { onRingClicked(contact, it) }
    }

    /**
     * Switches the ring button to its change appearance. Nothing here resets it, so it stays until
     * the view is recreated.
     */
    private fun showRingSet() {
        binding.contactLayout.ringButton.setBackgroundResource(R.drawable.default_call_change_bg)
        binding.contactLayout.ringButton.text = "更换"
        binding.contactLayout.ringStatus.text = "已设置专属铃声"
        binding.contactLayout.ringIcon.setImageResource(R.drawable.set_exclusive_ring)
    }

    private fun showVideoRingSet() {
        binding.contactLayout.videoRingButton.setBackgroundResource(R.drawable.default_call_change_bg)
        binding.contactLayout.videoRingButton.text = "更换"
        binding.contactLayout.videoRingStatus.text = "已设置专属来电秀"
        binding.contactLayout.videoRingIcon.setImageResource(R.drawable.set_exclusive_video)
    }

    /**
     * The result always carries changed = true and the contactId from the arguments, not from a
     * reloaded record.
     */
    private fun onDoneClicked(view: View) {
        setFragmentResult(
            "vip_ringtone_changed",
            bundleOf("changed" to true, "contactId" to args.contact.contactId)
        )
        findNavController().navigateUp()
    }

    /**
     * The network choice opens the preview tabs with isVideo true. Any other choice clears
     * VideoRingSetter.vipChanged, picks a local video, then reloads the path.
     */
    private fun onChooseVideoClicked(view: View) {
        ChooseVideoDialog { type ->
            if (type == ChooseVideoDialog.TYPE_NET) {
                findNavController().navigate(
                    PreViewNavTabs.FACTORY.actionTo(
                        true,
                        args.contact
                    )
                )
            } else {
                VideoRingSetter.vipChanged = false
                VideoRingSetter.pickVideoRing(this, args.contact) { loadVideoPath() }
            }
        }.showDialog(childFragmentManager, "LdxPreviewFragment")
    }

    /**
     * Without a video ring the user goes straight to the preview tabs. With one, the same choice
     * dialog as the choose button is shown.
     */
    private fun onVideoRingClicked(contact: RingContact, view: View) {
        if (!contact.isVideoRingSet) {
            findNavController().navigate(PreViewNavTabs.FACTORY.actionTo(true, contact))
        } else {
            ChooseVideoDialog { type ->
                if (type == ChooseVideoDialog.TYPE_NET) {
                    findNavController().navigate(PreViewNavTabs.FACTORY.actionTo(true, contact))
                } else {
                    VideoRingSetter.vipChanged = false
                    VideoRingSetter.pickVideoRing(
                        this@LdxPreviewFragment,
                        contact
                    ) { loadVideoPath() }
                }
            }.showDialog(childFragmentManager, "LdxPreviewFragment")
        }
    }

    /**
     * Passes isVideo false, so the preview tabs open for ring selection for this contact.
     */
    private fun onRingClicked(contact: RingContact, view: View) {
        findNavController().navigate(PreViewNavTabs.FACTORY.actionTo(false, contact))
    }
}

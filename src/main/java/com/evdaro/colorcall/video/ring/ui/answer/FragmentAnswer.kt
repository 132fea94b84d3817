/*
 * Lets the user pick which pair of reject and answer icons the call screen uses, previewed over a
 * playing video. If MainConfig.defaultVideoPath is blank, it inflates an empty-state stub and
 * hides the preview and picker. Otherwise it plays the video, fills a horizontal list from the
 * shared answerResources and marks the entry at SettingsStore.answerPos as selected. Picking an
 * item swaps the preview icons and shows the save button only when the pick differs from the
 * stored index. Saving writes that index back to SettingsStore.
 */
package com.evdaro.colorcall.video.ring.ui.answer

import android.media.MediaPlayer
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.AnswerRes
import com.ads.sdk.FragmentAnswerSetBinding
import com.ads.sdk.MainConfig
import com.ads.sdk.MainViewModel
import com.ads.sdk.SettingsStore
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.ToastUtils
import com.ads.sdk.findNavController
import com.ads.sdk.viewBinding
import com.evdaro.colorcall.callpage.CallScreenHelper
import com.evdaro.colorcall.callpage.play.VideoPlaybackListener
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.base.BaseFragment

class FragmentAnswer : BaseFragment(R.layout.fragment_answer_set) {

    private val binding by viewBinding { FragmentAnswerSetBinding.bind(it.requireView()) }

    override fun initData() {

        // onResume, onDestroy and onSetClicked read this lateinit field, so any of them running
        // before this assignment would throw.
        mMainViewModel = getActivityViewModel(MainViewModel::class.java)
        // The callback is tied to viewLifecycleOwner, so it is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().navigateUp()
                }
            })
        if (MainConfig.defaultVideoPath.isBlank()) {
            // No video set: show the placeholder and hide the call preview
            binding.vsEmpty.setOnInflateListener { stub, view ->
                onStubInflated(
                    stub,
                    view
                )
            }
            // Inflating the stub fires the listener set just above, which wires the empty state's
            // buttons, so the listener must be set before inflate().
            binding.vsEmpty.inflate()
            binding.callSvv.visibility = View.GONE
            binding.callAvatar.visibility = View.GONE
            binding.callName.visibility = View.GONE
            binding.callNumber.visibility = View.GONE
            binding.callBtnReject.visibility = View.GONE
            binding.callBtnAnswer.visibility = View.GONE
            // The picker panel, close and save buttons are hidden as well, so no picker handler
            // can run in this branch, where answerAdapter is never assigned.
            binding.llAnswerPanel.visibility = View.GONE
            binding.ivClose.visibility = View.GONE
            binding.tvSave.visibility = View.GONE
        } else {
            lifecycle.addObserver(binding.callSvv)
            CallScreenHelper.bindCallButtons(
                object : VideoPlaybackListener{
                    override fun onPlayStateChanged(playing: Boolean) {

                    }

                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        when (what) {
                            // The background is cleared once the first frame renders. Buffering
                            // start and end pause and resume playback, but only while the fragment
                            // is attached.
                            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                binding.callSvv.setBackground(null)
                            }

                            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                                if (!isDetached) {
                                    binding.callSvv.pausePlayback()
                                }
                            }
                            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                                if (!isDetached) {
                                    binding.callSvv.startPlayback()
                                }
                            }
                        }
                        return false
                    }

                    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        if (!isDetached) {
                            CallScreenHelper.showBlackBackground(binding.callContentCl)
                        }
                        return false
                    }

                    override fun onPrepared(mp: MediaPlayer) {
                        binding.callSvv.startPlayback()
                    }

                    override fun onCompletion(mp: MediaPlayer) {
                        if (!isDetached) {
                            binding.callSvv.openSource()
                        }
                    }
                }, binding.callBtnReject,
                binding.callBtnAnswer,
                binding.callSvv,
                binding.callContentCl,
                object : CallScreenHelper.CallbackListener {
                    // Both callbacks simulate a click on the preview, which runs onPreviewClicked
                    // and toggles the picker panel.
                    override fun onAccept() {
                        binding.callSvv.callOnClick()
                    }

                    override fun onReject() {
                        binding.callSvv.callOnClick()
                    }
                })
            binding.callSvv.setOnClickListener {
                onPreviewClicked(it)
            }
            // answerItems is the same list object as answerResources, so the selected flags
            // outlive this fragment. The loop below rebuilds them from the stored index on each
            // visit, which drops any pick left unsaved earlier.
            answerItems = answerResources
            for ((index, item) in answerItems.withIndex()) {
                //塞数据的时候就要设置当前选中
                item.selected = index == SettingsStore.answerPos
            }
            // answerPos must be within 0..7, the eight entries of answerResources, or this lookup
            // throws.
            val curIndex: Int = SettingsStore.answerPos
            binding.callBtnReject.setImageResource(answerResources[curIndex].rejectRes)
            binding.callBtnAnswer.setImageResource(answerResources[curIndex].answerRes)
            answerAdapter = AnswerAdapter(requireContext(), answerItems, object : AnswerAdapter.AnswerClickListener {
                override fun onItemClick(position: Int) {
                    // Afterwards exactly one item, the clicked one, is selected. Example: with
                    // answerPos 2, clicking position 5 selects item 5 and shows tvSave, while
                    // clicking position 2 again hides it.
                    for ((index, item) in answerItems.withIndex()) {
                        if (index == position) {
                            item.selected = true
                            binding.callBtnReject.setImageDrawable(
                                resources.getDrawable(item.rejectRes)
                            )
                            binding.callBtnAnswer.setImageDrawable(
                                resources.getDrawable(item.answerRes)
                            )
                        } else {
                            item.selected = false
                        }
                    }
                    if (position == SettingsStore.answerPos) {
                        binding.tvSave.visibility = View.GONE
                    } else {
                        binding.tvSave.visibility = View.VISIBLE
                    }
                    // Both the old and the new selected items change background, so every item is
                    // rebound.
                    answerAdapter.notifyDataSetChanged()
                }

            })
            binding.rvAnswer.layoutManager = LinearLayoutManager(
                activity, RecyclerView.HORIZONTAL, false
            )
            binding.rvAnswer.adapter = answerAdapter
            binding.tvSave.setOnClickListener { v ->
                onSaveClicked(v)
            }
            binding.ivClose.setOnClickListener { v ->
                onCloseClicked(v)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The flag is true once this fragment is destroyed. Because the view model is
        // activity-scoped, the value outlives the fragment.
        mMainViewModel.backFlag().setValue(true)
    }

    override fun onResume() {
        super.onResume()
        // The flag stays false while this fragment is resumed.
        mMainViewModel.backFlag().setValue(false)
    }

    private fun onSaveClicked(view: View) {
        // tvSave only becomes visible after an item click, which leaves exactly one item selected,
        // so this stores the clicked position.
        SettingsStore.answerPos = answerItems.indexOfFirst { it.selected }
        ToastUtils.show("保存成功")
        findNavController().navigateUp()
    }

    private fun onCloseClicked(view: View){
        findNavController().navigateUp()
    }

    private fun onStubInflated(stub: ViewStub, inflated: View) {
        val activity = requireActivity()
        // The spacer, set and back views exist only once the stub has inflated, which is why they
        // are wired here.
        StatusBarHelper.setStatusBarSpacer(activity, inflated.findViewById(R.id.status_bar_spacer))
        inflated.findViewById<TextView>(R.id.tx_set).setOnClickListener {
            onSetClicked(it)
        }

        inflated.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackArrowClicked(it)
        }
    }

    private fun onSetClicked(view: View) {
        findNavController().navigateUp()
        mMainViewModel.navigateToTab(R.id.tab_home)
    }

    private fun onBackArrowClicked(view: View) {
        findNavController().navigateUp()
    }

    private fun onPreviewClicked(view: View) {
        // Any visibility other than GONE, including INVISIBLE, counts as shown and becomes GONE.
        binding.llAnswerPanel.visibility = if (binding.llAnswerPanel.visibility == View.GONE) View.VISIBLE else View.GONE
    }

    private lateinit var answerAdapter: AnswerAdapter
    private var answerItems: List<AnswerRes> = emptyList()

    private lateinit var mMainViewModel: MainViewModel

    companion object {
        /**
         * The list is built once, on first use of the companion, so these initial flags reflect
         * answerPos at that moment. initData overwrites them each time it fills the list.
         */
        val answerResources: List<AnswerRes> = listOf(
            AnswerRes(
                R.drawable.call_page_reject,
                R.drawable.call_page_answer,
                SettingsStore.answerPos == 0
            ), AnswerRes(
                R.drawable.call_reject_1,
                R.drawable.call_answer_1,
                SettingsStore.answerPos == 1
            ), AnswerRes(
                R.drawable.call_reject_2,
                R.drawable.call_answer_2,
                SettingsStore.answerPos == 2
            ), AnswerRes(
                R.drawable.call_reject_3,
                R.drawable.call_answer_3,
                SettingsStore.answerPos == 3
            ), AnswerRes(
                R.drawable.call_reject_4,
                R.drawable.call_answer_4,
                SettingsStore.answerPos == 4
            ), AnswerRes(
                R.drawable.call_reject_5,
                R.drawable.call_answer_5,
                SettingsStore.answerPos == 5
            ), AnswerRes(
                R.drawable.call_reject_6,
                R.drawable.call_answer_6,
                SettingsStore.answerPos == 6
            ), AnswerRes(
                R.drawable.call_reject_7,
                R.drawable.call_answer_7,
                SettingsStore.answerPos == 7
            )
        )
    }
}

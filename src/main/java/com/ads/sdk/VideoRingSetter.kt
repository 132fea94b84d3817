/*
 * Lets the user pick a local video and sets it as the ring for either the default contact or one
 * chosen contact. For the default contact, the video becomes the current ringtone. For any other
 * contact, the path and id are saved on the contact, and any ring path the contact then has is
 * inserted as its ringtone file. Both branches show a success dialog and report true to the
 * caller. If vipChanged is set, they also send a fragment result.
 */
package com.ads.sdk

import kotlinx.coroutines.Dispatchers

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import kotlinx.coroutines.launch
import com.evdaro.colorcall.photo.picker.MediaPicker
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.bean.RingContact
import com.evdaro.colorcall.video.ring.dialog.SettingVideoSuccessDialog
import com.evdaro.colorcall.video.ring.retrofit.entity.VideoItem
import java.io.File

/**
 * 好友iD 视频铃声 设置方法
 */
object VideoRingSetter {

    /**
     * Reset to false at each pick and only read in this object. When true, a successful set sends
     * the "vip_ringtone_changed" fragment result with the contact id.
     */
    var vipChanged = false

    fun pickVideoRing(
        fragment: Fragment, contact: RingContact, 
        result: ((Boolean) -> Unit)?) {
        vipChanged = false

        MediaPicker.apply {
            setDataType(2)
            // The callback applies the tapped item directly as the ring and returns false for it; a
            // null item path becomes an empty string.
            setOnPickedCallback { _, _, item, _ ->
                val path = item?.path ?: ""
                applyVideoRing(fragment, contact , path, result)
                false
            }
        }.start(fragment.requireContext())
    }

    fun applyVideoRing(
        fragment: Fragment, contact: RingContact, path: String,
        result: ((Boolean) -> Unit)?) {
        // The id is "L_" followed by the current time in milliseconds, so each call makes a new
        // id. The path fills both media fields of the item.
        val videoItem = VideoItem("L_${System.currentTimeMillis()}", path, path, "", VideoItem.SRC_LOCAL)
        if (contact.isDefaultContact) {
            RingtoneUtils.setCurrentRingtone(videoItem.itemId, path)
            showSuccessDialog(fragment, contact)
            result?.invoke(true)
            if (vipChanged) {
                fragment.setFragmentResult("vip_ringtone_changed",
                    bundleOf("changed" to true, "contactId" to contact.contactId))
            }
            // onlyRecent runs on AppScope with the IO dispatcher, so it outlives the fragment and
            // does not block the caller.
            AppScope.launch(Dispatchers.IO) {
                videoItem.onlyRecent()
            }
        } else {
            contact.apply {
                videoRingPath = path
                videoRingId = videoItem.itemId
                // When splitting gives no audio path, ringPath and ringSet keep their old values,
                // so an earlier ring path may still be inserted below.
                val ringPath = MediaSplitter.splitMedia(path, "audio")
                if (ringPath != null) {
                    this.ringPath = ringPath
                    this.ringSet = 0
                }
                store()
                if (!this.ringPath.isNullOrEmpty()) {
                    Logger.d("RingtoneSetting", "contact ringtone from divided audio")

                    RingtoneUtils.insertContactRingtoneFile(App.application, File(this.ringPath!!), this.contactId)
                }
            }
            Analytics.logEvent("ece_st", "ece_ldx_set_ss", "n_ece_ldx_set_ss")

            showSuccessDialog(fragment, contact)
            result?.invoke(true)
            if (vipChanged) {
                fragment.setFragmentResult("vip_ringtone_changed",
                    bundleOf("changed" to true, "contactId" to contact.contactId))
            }
        }
    }

fun showSuccessDialog(fragment: Fragment, contact: RingContact) {
    val dialog = SettingVideoSuccessDialog("t_lv").apply {
        setCompactMode(true)
        setTitle(App.application.getString(R.string.title_setting_call_show_success))
        setOnActionListener { this.dismiss() }
    }
    dialog.showDialog(fragment.childFragmentManager)
}

}

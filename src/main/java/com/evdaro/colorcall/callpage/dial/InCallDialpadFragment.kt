/*
 * Shows the dialed digits in a title view and starts or stops in-call DTMF tones through
 * CallManager when the base dialpad fragment reports key events.
 */
package com.evdaro.colorcall.callpage.dial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ads.sdk.CallManager
import com.ads.sdk.Logger
import com.evdaro.colorcall.video.rainbow.R

class InCallDialpadFragment : AbstractDialpadFragment() {

    companion object {
        const val TAG = "CD.InCallDialpadFragment"
    }

    /**
     * Assigned only in onCreateView, so calling updateTitle before the view exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var titleView: TextView
    override fun startDtmfTone(keyCode: Int) {
        Logger.log(TAG, "start DTMF tone for $keyCode")
        // keyMap must have an entry for every keyCode passed in, or the !! throws
        // NullPointerException.
        CallManager.playDtmfTone(keyMap[keyCode]!!)
    }

    override fun stopDtmfTone(keyCode: Int) {
    }

    override fun updateTitle(number: StringBuffer) {
        // Returns without touching the view when the fragment is not attached to an activity.
        activity ?: return
        val title = if (number.isEmpty()) "" else number
        titleView.text = title
    }

    override fun stopAllDtmfTones() {
        CallManager.stopDtmfTone()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view returned by the base class is discarded, and this fragment's own inflated
        // layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.incall_dialpad_fragment, container, false) as ViewGroup
        titleView = view.findViewById(R.id.title)
        return view
    }
}

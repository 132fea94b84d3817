/*
 * Receives telecom call events as the app's InCallService. onCallAdded registers the call and this
 * service with CallStateTracker. For a ringing call it then records a CallInfo, shows the
 * incoming-call screen and updates vibration; for a dialing or connecting call it shows the
 * ongoing page. onCallRemoved ends that record, lets CallScreenHelper show the result, and clears
 * the tracker.
 */
package com.evdaro.colorcall.callpage

import android.telecom.Call
import android.telecom.InCallService

import com.ads.sdk.CallCleanup
import com.ads.sdk.CallStateTracker
import com.ads.sdk.SettingsStore
import com.ads.sdk.VibrationController

class CallService : InCallService() {

    /**
     * Only ringing calls set this; an outgoing call leaves it as it was.
     */
    var callInfo: CallInfo? = null

    override fun onCallAdded(call: Call?) {
        call?.let {
            CallStateTracker.setCall(call)
            CallStateTracker.setService(this)

            val numberString = call.details.handle?.toString() ?: ""
            // Drops the first four characters of the handle URI, so "tel:123" gives "123"; a call
            // without a handle (a hidden number) has an empty number.
            val number = if (numberString.length > 4) numberString.substring(4) else ""

            when (call.state) {
                Call.STATE_RINGING -> {
                    callInfo = CallInfo(number, CallInfo.CallState.RINGING)
                    callInfo?.let {
                        CallScreenHelper.showIncomingCall(it)
                        VibrationController.updateState(false, SettingsStore.isFlashFast())
                    }
                }

                Call.STATE_DIALING, Call.STATE_CONNECTING -> {
                    CallScreenHelper.showOngoingCall(number)
                }
            }
        }
    }

    override fun onCallRemoved(call: Call?) {
        callInfo?.let {
            it.markEnded()
            CallScreenHelper.onCallRemoved(it)
        }
        // Cleared after each removal so a later removal cannot reuse an ended record.
        callInfo = null

        call?.let {
            CallStateTracker.setCall(null)
            CallStateTracker.setService(null)

            CallCleanup.clear()
        }

    }
}

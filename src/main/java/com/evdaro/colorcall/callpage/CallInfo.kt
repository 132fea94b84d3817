/*
 * Holds one call's number, state and millisecond timestamps, where -1 means a moment not yet
 * reached; markAnswered moves a RINGING call to ANSWERED and markEnded stamps the end, which
 * duration and isEnded then read.
 */
package com.evdaro.colorcall.callpage

class CallInfo(number: String?, type: CallState) {
    var number: String? = null
    var state: CallState
    val startTime = System.currentTimeMillis()
    var answerTime: Long = -1
    var endTime: Long = -1

    init {
        this.number = number
        state = type
    }

    fun markAnswered() {
        answerTime = System.currentTimeMillis()
        if (state == CallState.RINGING) {
            state = CallState.ANSWERED
        }
    }

    /**
     * A call that stayed RINGING is measured from creation, an answered one from answerTime;
     * answered at 5000 and ended at 65000 gives 60000 ms.
     */
    val duration: Long
        get() = if (state == CallState.RINGING) {
            endTime - startTime
        } else {
            endTime - answerTime
        }

    fun markEnded() {
        endTime = System.currentTimeMillis()
    }

    val isEnded: Boolean
        get() = endTime > 0

    fun isSameCall(other: CallInfo): Boolean {
        return other.number == number && other.startTime == startTime
    }

    enum class CallState {
        RINGING,
        ANSWERED
    }
}

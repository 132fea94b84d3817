package com.evdaro.colorcall.callpage.dial

import android.view.KeyEvent
import androidx.fragment.app.Fragment

/**
 * A dialpad during a call: each key pressed on the KeypadFragment inside it adds its digit to the
 * typed number and plays its tone until released.
 */
abstract class AbstractDialpadFragment : Fragment(), KeypadFragment.DialpadListener {
    private val typed = StringBuffer()

    protected val keyMap: Map<Int, Char> = mapOf(
        KeyEvent.KEYCODE_0 to '0', KeyEvent.KEYCODE_1 to '1', KeyEvent.KEYCODE_2 to '2',
        KeyEvent.KEYCODE_3 to '3', KeyEvent.KEYCODE_4 to '4', KeyEvent.KEYCODE_5 to '5',
        KeyEvent.KEYCODE_6 to '6', KeyEvent.KEYCODE_7 to '7', KeyEvent.KEYCODE_8 to '8',
        KeyEvent.KEYCODE_9 to '9', KeyEvent.KEYCODE_STAR to '*', KeyEvent.KEYCODE_POUND to '#'
    )

    abstract fun startDtmfTone(keyCode: Int)
    abstract fun stopDtmfTone(keyCode: Int)
    abstract fun updateTitle(number: StringBuffer)
    abstract fun stopAllDtmfTones()

    override fun onKeyPressed(keyCode: Int) {
        val digit = keyMap[keyCode] ?: return
        typed.append(digit)
        updateTitle(typed)
        startDtmfTone(keyCode)
    }

    override fun onKeyLongPressed(keyCode: Int) {}

    override fun onKeyReleased(keyCode: Int) {
        stopDtmfTone(keyCode)
        stopAllDtmfTones()
    }

    override fun onPause() {
        super.onPause()
        stopAllDtmfTones()
    }
}

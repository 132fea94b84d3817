/*
 * Inflates the twelve-key keypad and passes presses, long presses and releases of each key to a
 * DialpadListener, taken from the parent fragment or else the host. keyIdMap links each Android
 * key code to its view ID. bindKeyListeners gives each view its own DialKeyListener that holds
 * that key code. Touch and hardware-key input both reach the listener as key codes, not views. A
 * per-key pressed flag pairs hardware down and up events and also releases the key when it loses
 * focus.
 */
package com.evdaro.colorcall.callpage.dial

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.SparseArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.evdaro.colorcall.video.rainbow.R

class KeypadFragment : Fragment() {
    interface DialpadListener {
        fun onKeyPressed(keyCode: Int)
        fun onKeyLongPressed(keyCode: Int)
        fun onKeyReleased(keyCode: Int)
    }

    /**
     * Set in onCreateView, and stays null when neither the parent fragment nor the host implements
     * DialpadListener; onTouch and onKey then report nothing.
     */
    private var listener: DialpadListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // When both implement DialpadListener, the parent fragment is chosen over the host.
        if (parentFragment is DialpadListener) {
            listener = parentFragment as DialpadListener
        } else if (host is DialpadListener) {
            listener = host as DialpadListener
        }
        val parentView = inflater.inflate(R.layout.fragment_keypad, container, false)
        bindKeyListeners(parentView)
        return parentView
    }

    private fun isDialKey(keyCode: Int): Boolean {
        // Only these confirm keys, pressed while a key view has focus, count as a press of that
        // view's key; all other key codes pass through unreported.
        return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SPACE
    }

    private fun bindKeyListeners(parent: View) {
        // Example: index i yields KEYCODE_5 from keyAt, and keyIdMap[KEYCODE_5] gives R.id.five,
        // so that view's listener reports KEYCODE_5. The layout must contain every mapped ID.
        for (i in 0 until keyIdMap.size()) {
            val keyCode = keyIdMap.keyAt(i)
            val listener = DialKeyListener(keyCode)
            parent.findViewById<View>(keyIdMap[keyCode]).apply {
                setOnTouchListener(listener)
                setOnLongClickListener(listener)
                setOnKeyListener(listener)
                onFocusChangeListener = listener
            }
        }
    }

    /**
     * One instance per key view, so each key keeps its own pressed state.
     */
    inner class DialKeyListener(private val keyCode: Int) : View.OnTouchListener, View.OnLongClickListener,
        View.OnKeyListener, View.OnFocusChangeListener {
        /**
         * Tracks hardware-key presses only; onTouch neither reads nor sets it.
         */
        private var pressed = false

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (listener != null) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    listener!!.onKeyPressed(keyCode)
                } else if (event.action == MotionEvent.ACTION_UP) {
                    listener!!.onKeyReleased(keyCode)
                }
            }
            // Returning false leaves the event to the view's own handling, which includes the
            // long-click detection that calls onLongClick.
            return false
        }

        override fun onLongClick(v: View): Boolean {
            // Sent between the press from ACTION_DOWN and the release from ACTION_UP, because
            // onTouch still receives both events.
            listener!!.onKeyLongPressed(keyCode)
            // Consume long click.
            return true
        }

        override fun onKey(v: View, keycode: Int, event: KeyEvent): Boolean {
            if (listener != null && isDialKey(keycode)) {
                // The !pressed check skips auto-repeat ACTION_DOWN events while Enter is held, so
                // one hold reports one press.
                if (event.action == KeyEvent.ACTION_DOWN && !pressed) {
                    pressed = true
                    listener!!.onKeyPressed(keyCode)
                } else if (event.action == KeyEvent.ACTION_UP && pressed) {
                    pressed = false
                    listener!!.onKeyReleased(keyCode)
                }
            }
            return false
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Releases a key whose view loses focus while it is held, so the listener is not left
            // with that key down.
            if (!hasFocus && pressed) {
                pressed = false
                listener!!.onKeyReleased(keyCode)
            }
        }
    }

    companion object {
        /**
         * Shared by all instances and keyed by KeyEvent code, with the view ID as the value.
         */
        private val keyIdMap = SparseArray<Int>().apply {
            put(KeyEvent.KEYCODE_1, R.id.one)
            put(KeyEvent.KEYCODE_2, R.id.two)
            put(KeyEvent.KEYCODE_3, R.id.three)
            put(KeyEvent.KEYCODE_4, R.id.four)
            put(KeyEvent.KEYCODE_5, R.id.five)
            put(KeyEvent.KEYCODE_6, R.id.six)
            put(KeyEvent.KEYCODE_7, R.id.seven)
            put(KeyEvent.KEYCODE_8, R.id.eight)
            put(KeyEvent.KEYCODE_9, R.id.nine)
            put(KeyEvent.KEYCODE_0, R.id.zero)
            put(KeyEvent.KEYCODE_STAR, R.id.star)
            put(KeyEvent.KEYCODE_POUND, R.id.pound)
        }
    }
}

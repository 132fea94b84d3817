/*
 * A keypad key view that inflates its own child layout and takes its digit, letters and image from
 * XML attributes. The constructor only stores the attribute values. onFinishInflate, which runs
 * when the button is inflated from XML, then fills the matching children and shows only those
 * whose attribute was set.
 */
package com.evdaro.colorcall.callpage.dial

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.evdaro.colorcall.video.rainbow.R

class KeypadButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * -1 means no image attribute was given; onFinishInflate checks for this value before it sets
     * an image.
     */
    private var imageResId: Int = -1
    private var number: String? = null
    private var letters: String? = null

    init {
        // Inflates into this FrameLayout so the keypad_number, keypad_letters and keypad_image
        // children exist when onFinishInflate looks them up.
        inflate(context, R.layout.view_keypad_button, this)

        context.obtainStyledAttributes(attrs, R.styleable.KeypadButton).apply {
            try {
                number = getString(R.styleable.KeypadButton_digit)
                letters = getString(R.styleable.KeypadButton_letters)
                imageResId = getResourceId(R.styleable.KeypadButton_image, -1)
            } finally {
                // Recycled in finally, so the TypedArray is returned even if reading an attribute
                // throws.
                recycle()
            }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // A child whose attribute was not set keeps whatever visibility view_keypad_button gives
        // it.
        number?.let {
            findViewById<TextView>(R.id.keypad_number).apply {
                text = it
                visibility = View.VISIBLE
            }
        }

        letters?.let {
            findViewById<TextView>(R.id.keypad_letters).apply {
                text = it
                visibility = View.VISIBLE
            }
        }

        if (imageResId != -1) {
            findViewById<ImageView>(R.id.keypad_image).apply {
                setImageResource(imageResId)
                visibility = View.VISIBLE
            }
        }
    }
}

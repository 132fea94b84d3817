/*
 * Shows one of a content, loading or error child by setting its visibility and hiding the others.
 * The children are found by ID after inflation, and only the content child is required. The error
 * child must be or contain a tips TextView, and the error click listener reaches that view
 * whichever of the two is set first.
 */
package com.evdaro.colorcall.lib.state_layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evdaro.colorcall.video.rainbow.R

/**
 * 加载多种状态的组件
 */
class StateLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class State { LOADING, CONTENT, ERROR, NONE }

    private var currState = State.CONTENT

    lateinit var contentLayout: View
    /**
     * A non-null view is checked for a tips TextView, using the view itself if it is one. If none
     * is found, error() throws before field is assigned, so the old value stays; null skips the
     * check.
     */
    var errorLayout: View? = null
        set(value) {
            if (value != null) {
                val tips: TextView? = if (value is TextView) value
                else value.findViewById(R.id.state_error_tips)
                if (tips == null)
                    error("errorLayout must have a TextView with ID(R.id.state_error_tips)")
                else setErrorTips(tips)
            }
            field = value
        }
    var loadingLayout: View? = null

    private var onErrorClickedListener: OnClickListener? = null
    private var errorTips: TextView? = null

    private fun setErrorTips(tips: TextView?) {
        errorTips = tips
        tips?.setOnClickListener(onErrorClickedListener)
    }

    private fun setOnErrorClickedListener(listener: OnClickListener?) {
        onErrorClickedListener = listener
        // If no tips view exists yet, the errorLayout setter attaches this listener later.
        errorTips?.setOnClickListener(listener)
    }

    /**
     * contentLayout must already be assigned, so calling this before inflation finishes throws;
     * absent optional views are skipped.
     */
    private fun setState(state: State) {
        when (state) {
            State.LOADING -> {
                loadingLayout?.visibility = View.VISIBLE
                contentLayout.visibility = View.GONE
                errorLayout?.visibility = View.GONE
            }

            State.CONTENT -> {
                contentLayout.visibility = View.VISIBLE
                errorLayout?.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
            }

            State.ERROR -> {
                errorLayout?.visibility = View.VISIBLE
                contentLayout.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
            }

            else -> {
                // Reached only by NONE, which hides every child.
                errorLayout?.visibility = View.GONE
                contentLayout.visibility = View.GONE
                loadingLayout?.visibility = View.GONE
            }
        }
    }

    fun showContent() {
        setState(State.CONTENT)
    }

    fun showError() {
        setState(State.ERROR)
    }

    fun showLoading() {
        setState(State.LOADING)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentLayout = findViewById<View>(R.id.state_content)!!
        // Goes through the errorLayout setter, so inflation fails here if the error child lacks
        // the tips TextView.
        errorLayout = findViewById(R.id.state_error)
        loadingLayout = findViewById(R.id.state_loading)
    }

    fun setOnErrorClicked(listener: OnClickListener?) {
        setOnErrorClickedListener(listener)
    }
}

/*
 * Shows a privacy consent panel whose text joins four string resources. The user-agreement and
 * privacy-policy titles become coloured clickable spans, and tapping one opens a web page. Two
 * buttons pass taps on to callbacks that the host registers. The host must call setActivity before
 * any link can be tapped, because the span handlers read mActivity. The click setters can be
 * called at any time, and until they are, button taps do nothing.
 */
package com.ads.sdk

import androidx.core.content.ContextCompat

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.evdaro.colorcall.video.ring.ui.webview.WebViewActivity

class PrivacyAgreementView(context: Context) : ConstraintLayout(context) {

    /**
     * Inflates with attachToParent set to true, so the layout's views become children of this
     * ConstraintLayout itself.
     */
    private val binding = PrivacyAgreementBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * This is read only inside the link click handlers, so tapping a link before setActivity
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    private var userAgreeClick: (() -> Unit)? = null
    private var userDisAgreeClick: (() -> Unit)? = null
    init {
        binding.tvContent.text = createAgreementText()
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpans,
        // and the links would not respond.
        binding.tvContent.movementMethod = LinkMovementMethod.getInstance()
        val margin = DisplayUtil.toPx(18.7f)
        ShadowUtil.setShadow(
            binding.layoutContent,
            ContextCompat.getColor(App.application, R.color.color_FF1E212C),
            DisplayUtil.toPx(8.7f),
            ContextCompat.getColor(App.application, R.color.color_30000000),
            margin,
            0,
            -DisplayUtil.toPx(5.7f)
        )
        binding.btnAgree.setOnClickListener(::onAgreeClicked)
        binding.btnDisagree.setOnClickListener(::onDisAgreeClicked)
    }

    private fun onAgreeClicked(v: View) {
        userAgreeClick?.invoke()
    }

    private fun onDisAgreeClicked(v: View) {
        userDisAgreeClick?.invoke()
    }


    /**
     * Builds the text in this order: p1, the user agreement, the "and" string, the privacy policy,
     * then p2. Each link span covers its whole title, from 0 to its length. It is exclusive at
     * both ends, so text appended next to it is not taken into the link.
     */
    fun createAgreementText(): CharSequence {
        val builder = SpannableStringBuilder()
        builder.append(context.getString(R.string.title_privacy_agreement_content_p1))
        val userAgreement = SpannableString(context.getString(R.string.title_user_agreement))
        userAgreement.setSpan(
            ColorClickableSpan(ContextCompat.getColor(context, R.color.color_FFE81354)) {
                // The handler looks up the title again at tap time and passes it as the web page
                // title.
                val title = resources.getString(R.string.title_user_agreement)
                WebViewActivity.start(
                    mActivity,
                    "https://pages.example/legal/agreement.html",
                    title
                )
            },
            0,
            userAgreement.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(userAgreement)
        builder.append(context.getString(R.string.title_privacy_agreement_content_and))
        val privacyPolicy = SpannableString(context.getString(R.string.title_privacy_policy))
        privacyPolicy.setSpan(
            ColorClickableSpan(ContextCompat.getColor(context, R.color.color_FFE81354)) {
                val title = resources.getString(R.string.title_privacy_policy)
                WebViewActivity.start(
                    mActivity,
                    "https://pages.example/legal/policy.html",
                    title
                )
            },
            0,
            privacyPolicy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(privacyPolicy)
        builder.append(context.getString(R.string.title_privacy_agreement_content_p2))
        return builder
    }

    fun setActivity(activity: Activity) {
        mActivity = activity
    }

    fun setUserAgreeClick(listener: () -> Unit) {
        userAgreeClick = listener
    }

    fun setUserDisAgreeClick(listener: () -> Unit) {
        userDisAgreeClick = listener
    }
}

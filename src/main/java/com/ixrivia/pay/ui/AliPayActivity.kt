/*
 * Shows a purchase screen that loads the user's VIP status and up to two products through a view
 * model, lets the user pick one, and buys it through PayManager. A caller enters through launch,
 * which stores a result callback in the companion object, and finish later passes paySucceeded to
 * that callback. onCreate inflates the layout, then initViews reads the source extra, wires click
 * handlers and registers observers that fill the user panel and the product cards as results
 * arrive. Picking a product refreshes the selection highlight and both agreement texts. For
 * subscription products the pay button first needs the agreement checkbox activated or a
 * confirming dialog.
 */
package com.ixrivia.pay.ui

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.ads.sdk.ActivityAliPayBinding
import com.ads.sdk.AgreementDialog
import com.ads.sdk.AppConfig
import com.ads.sdk.BaseActivity
import com.ads.sdk.ItemProductBinding
import com.ads.sdk.OrderInfo
import com.ads.sdk.PayManager
import com.ads.sdk.PayReporter
import com.ads.sdk.PayViewModel
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.SkuInfo
import com.ads.sdk.UserInfo
import com.tools.pay.ui.SubInfoActivity
import com.ixrivia.pay.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AliPayActivity : BaseActivity() {
    private lateinit var binding: ActivityAliPayBinding
    /**
     * The product the pay button buys. It stays null until the first card is bound, and
     * bindProductItem then selects that card automatically.
     */
    private var selectedProduct: SkuInfo? = null
    /**
     * The card container that is currently marked selected, kept so selectProduct can clear its
     * selected state before marking a new card.
     */
    private var selectedItemParent: ViewGroup? = null
    private val viewModel: PayViewModel by viewModels()
    /**
     * Built on the first successful product load and reused by every later call to
     * startPulseAnimation.
     */
    private var payBtnAnimator: AnimatorSet? = null
    /**
     * The overlay inflated from successStub. A ViewStub can be inflated only once, so the inflated
     * view is kept here and reused.
     */
    private var successView: View? = null

    companion object {
        var EXTRA_SOURCE = "extra_source"
        /**
         * Because this is static, it holds only the callback of the most recent launch: a second
         * launch replaces it. finish invokes it with paySucceeded.
         */
        var finishCallback: ((Boolean) -> Unit)? = null
        
        /**
         * 启动支付页面
         * @param context 上下文，必须传入
         * @param source 来源
         * @param callback 支付结果回调
         */
        fun launch(context: Context, source: String, callback: ((Boolean) -> Unit)?) {
            // Stored before the activity starts, because the activity reads it only when it
            // finishes.
            finishCallback = callback
            val intent = Intent(context, AliPayActivity::class.java)
            intent.putExtra(EXTRA_SOURCE, source)
            // 如果不是从Activity启动，需要添加NEW_TASK标志
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
    /**
     * Set in initViews from the intent extra, or "unknown" when the extra is absent. Every
     * PayReporter call uses it as the source tag.
     */
    private var source: String = ""
    /**
     * Set only in the purchase success callback, so closing the screen before a successful payment
     * reports false.
     */
    private var paySucceeded = false // 标记支付是否成功

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews, because binding is lateinit and is assigned inside
        // createContentView.
        setContentView(createContentView())
        initViews()
    }

    override fun onStart() {
        // onStart runs each time the screen becomes visible again, so the page-start event can be
        // reported more than once per creation.
        super.onStart()
        // 上报页面启动事件
        PayReporter.reportPageStart(source)
    }

    private fun createContentView(): View {
        binding = ActivityAliPayBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun initViews() {
        val source = intent.getStringExtra(EXTRA_SOURCE)
        this.source = source ?: "unknown"

        binding.closeBtn.setOnClickListener {
            finish()
        }

        binding.headerView.layoutParams.height = StatusBarHelper.getStatusBarHeight(this)
        // Binds the plain agreement and privacy text before any product is known. selectProduct
        // later rebinds it with price text for subscription products.
        bindUserAgreement(null)

        binding.payBtn.setOnClickListener {
            // The gate applies only when a subscription product is selected and the checkbox is
            // not activated. Otherwise the purchase starts directly. The dialog's confirm action
            // activates the checkbox and calls startPurchase itself.
            if (!binding.agreementCheck.isActivated && selectedProduct != null && with(PayManager) { selectedProduct!!.isSubscriptionSku() }) {
                showAgreementDialog()
                return@setOnClickListener
            }
            startPurchase()
        }
        // 默认禁用支付按钮，等待商品加载完成
        binding.payBtn.isEnabled = false
        binding.manageView.setOnClickListener {
            startActivity(Intent(this, SubInfoActivity::class.java))
        }
        binding.agreementCheck.setOnClickListener {
            // The activated flag serves as the checked state that the pay button's gate reads.
            it.isActivated = !it.isActivated
        }
        // The initial state comes from PayManager.renewalShown. When agreementRequired is set, the
        // subscription observer may overwrite it later.
        binding.agreementCheck.isActivated = PayManager.renewalShown
        bindObservers()
    }

    private fun startPurchase() {
        if (selectedProduct == null) {
            Toast.makeText(this, R.string.not_find_product, Toast.LENGTH_SHORT).show()
            PayReporter.reportProduct(source, "unknown"); return
        }

        // A product whose id is "def" is treated as a failed load. The code shows an error and
        // reloads both VIP info and products instead of buying.
        if (TextUtils.equals("def", selectedProduct?.productId)) {
            Toast.makeText(this, R.string.load_product_fail, Toast.LENGTH_SHORT).show()
            PayReporter.reportProduct(source, "def_product")
            viewModel.loadVipInfo()  // 如果商品加载失败，尝试重新加载
            viewModel.loadProducts()  // 如果商品加载失败，尝试重新加载
            return
        }

        if (AppConfig.logEnabled) {
            Log.e("PaySdk", "支付商品信息：$selectedProduct")
        }

        // 上报支付商品触发事件
        PayReporter.reportProduct(source, "p_${selectedProduct!!.productId}")

        // 禁用支付按钮，防止重复点击
        binding.payBtn.isEnabled = false
        // 设置2秒后重新启用按钮
        binding.payBtn.postDelayed({ binding.payBtn.isEnabled = true }, 2000)

        // On success, the code refreshes VIP info, marks the payment as succeeded, shows the
        // overlay and reports the product id. On failure it shows the message and reports a tag
        // built from errorCode; for example, errorCode 6 gives "pay_fail_6".
        PayManager.purchase(this, selectedProduct!!, { info ->
            viewModel.loadVipInfo()
            paySucceeded = true // 标记支付成功
            showSuccessView()
            // 上报支付成功事件
            PayReporter.reportPaySuccess(source, "p_${selectedProduct!!.productId}")
        }, { code, errorCode, msg ->
            Toast.makeText(this, getString(R.string.buy_vip_fail) + "-$msg", Toast.LENGTH_SHORT).show()
            // 上报支付失败事件
            PayReporter.reportPayFailed(source, "pay_fail_$errorCode")
        })
    }

    private fun showSuccessView() {
        // Inflates the stub only on the first success, because a second inflate of the same stub
        // is not possible.
        if (successView == null) {
            successView = binding.successStub.inflate()
        }
        successView?.let {
            it.visibility = View.VISIBLE
            // Calling setOnClickListener, even with null, makes the overlay clickable, so taps on
            // it do not reach the cards and buttons underneath.
            it.setOnClickListener(null)
            it.findViewById<View>(R.id.pay_success_close)?.setOnClickListener {
                finish()
            }
            it.findViewById<LottieAnimationView>(R.id.iv_sub_success)?.playAnimation()
            // Closes the screen 3000 ms after success unless the user closes it first.
            // lifecycleScope cancels the delay if the activity is destroyed.
            lifecycleScope.launch {
                delay(3000)
                finish()
            }
        }
    }

    private fun bindObservers() {
        // Each observer is attached before its matching load call. A failed VIP result is ignored
        // silently, while a failed product result shows a toast.
        viewModel.vipInfo.observe(this) {
            if (it.isSuccess) {
                bindVipInfo(it.body)
            }
        }
        viewModel.loadVipInfo()
        viewModel.products.observe(this) {
            if (it.isSuccess) {
                val productList = it.body
                bindProductList(productList)
            } else {
                Toast.makeText(this, R.string.load_product_fail, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.loadProducts()
        // Subscription state is fetched only when agreementRequired is set. A successful true body
        // activates the checkbox, and any other body deactivates it, overriding renewalShown.
        if (PayManager.agreementRequired) {
            viewModel.subscription.observe(this) {
                if (it.isSuccess) {
                    binding.agreementCheck.isActivated = it.body == true
                }
            }
            viewModel.loadSubscription()
        }
    }


    /**
     * The order matters. For example, with A selected and B tapped, the first call sets A's card
     * to (A == B), which is false. After the assignment, the second call sets B's card to (B ==
     * B), which is true.
     */
    private fun selectProduct(parent: ViewGroup, product: SkuInfo) {
        updateSelection(selectedItemParent, product)
        selectedProduct = product
        selectedItemParent = parent
        updateSelection(parent, product)
        bindUserAgreement(product)
        bindAgreementText(product)
    }

    private fun showAgreementDialog() {
        if (selectedProduct == null) return
        val dialog = AgreementDialog(this@AliPayActivity) {
            this.binding.agreementCheck.isActivated = true
            startPurchase()
        }
        // Subscriptions show buildPriceText. Other products show the list price and the period
        // name joined by "/".
        val isSub = selectedProduct != null && with(PayManager) { selectedProduct!!.isSubscriptionSku() }
        val buildPriceText = if (isSub) {
            with(PayManager) { selectedProduct!!.buildPriceText(this@AliPayActivity) }
        } else {
            with(PayManager) { "${selectedProduct!!.formatListPrice()}/${selectedProduct!!.getPeriodName(this@AliPayActivity)}" }
        }
        dialog.setContent(isSub, buildPriceText)
        dialog.show()
    }

    private fun setAgreementVisible(visible: Boolean) {
        binding.agreementGroup.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun bindAgreementText(productInfo: SkuInfo?) {
        // A null or non-subscription product gets the plain description with no link.
        if (productInfo == null || !with(PayManager) { productInfo.isSubscriptionSku() }) {
            binding.agreementText.text = getString(R.string.sub_pay_vip_desc)
            return
        }
        val protocolText = getString(R.string.sub_auto_renewal_protocol)
        val txt = getString(R.string.sub_auto_renewal_desc, protocolText)
        val style = SpannableString(txt)
        // Locates the protocol name inside the formatted description, so only that substring is
        // clickable and calls renewalCallback.
        val clickStart = txt.indexOf(protocolText)
        val clickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PayManager.renewalCallback?.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.pay_renew_main)
                ds.clearShadowLayer()
            }
        }
        // 设置可点击范围
        style.setSpan(clickSpan, clickStart, clickStart + protocolText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementText.text = style
    }

    private fun bindProductList(products: List<SkuInfo>?) {
        if (products == null) return
        // Only the first two products are shown, and any further products are ignored. An empty
        // list returns early without enabling the pay button or starting the pulse. With one
        // product, product2 is left untouched.
        if (products.size >= 2) {
            bindProductItem(binding.product1, products[0])
            bindProductItem(binding.product2, products[1])
            binding.payBtn.isEnabled = true
        } else if (products.size == 1) {
            bindProductItem(binding.product1, products[0])
            binding.payBtn.isEnabled = true
        } else {
            return
        }
        startPulseAnimation()
    }

    private fun startPulseAnimation() {
        // The 1500 ms duration set on the AnimatorSet applies to each child. Each child runs
        // forward through its values, then backward, forever. Later calls cancel a running set and
        // start it again from the first value.
        if (payBtnAnimator == null && binding.payBtn != null) {
            payBtnAnimator = AnimatorSet()

            // 缩放动画：1.0 -> 1.05 -> 1.0 -> 1.04
            val scaleUpX = ObjectAnimator.ofFloat(binding.payBtn, "scaleX", 1.0f, 1.05f, 1.0f, 1.04f)
            val scaleUpY = ObjectAnimator.ofFloat(binding.payBtn, "scaleY", 1.0f, 1.05f, 1.0f, 1.03f)

            // 创建一个无限循环的动画集
            // 设置脉冲动画参数
            payBtnAnimator!!.duration = 1500  // 1.5秒
            scaleUpX.repeatCount = ObjectAnimator.INFINITE
            scaleUpY.repeatCount = ObjectAnimator.INFINITE
            scaleUpX.repeatMode = ObjectAnimator.REVERSE
            scaleUpY.repeatMode = ObjectAnimator.REVERSE
            payBtnAnimator!!.playTogether(scaleUpX, scaleUpY)
            payBtnAnimator!!.start()
        }
        if (payBtnAnimator!!.isRunning) {
            payBtnAnimator!!.cancel()
        }
        payBtnAnimator!!.start()
    }

    private fun updateSelection(parent: ViewGroup?, product: SkuInfo?) {
        // A card is selected only when its product equals selectedProduct. A null parent makes
        // this a no-op.
        parent?.isSelected = selectedProduct == product
    }

    private fun bindProductItem(parent: ViewGroup, product: SkuInfo) {
        // Clears the card first, so rebinding after a reload does not stack item views.
        parent.removeAllViews()
        // 使用ViewBinding初始化子View并添加
        val itemBinding = ItemProductBinding.inflate(layoutInflater, parent, true)
        itemBinding.tvPrice.text = with(PayManager) { product.formatPeriodPrice(this@AliPayActivity) }
        itemBinding.tvTitle.text = with(PayManager) { product.getSkuTitle(this@AliPayActivity) }
        val buildPriceText = with(PayManager) { product.buildPriceText(this@AliPayActivity) }
        // The tag is shown only when the price text is non-empty.
        if (buildPriceText.isNotEmpty()) {
            itemBinding.tvTag.text = buildPriceText
            itemBinding.tvTag.visibility = View.VISIBLE
        } else {
            itemBinding.tvTag.visibility = View.GONE
        }
        itemBinding.tehuiGroup.visibility = if (product.isPromotion()) View.VISIBLE else View.GONE

        parent.setOnClickListener {
            selectProduct(parent, product)
        }

        // The first card bound becomes the default selection. Later reloads keep the existing
        // selection because selectedProduct is already set.
        if (selectedProduct == null) {
            selectProduct(parent, product)
        }
        parent.visibility = View.VISIBLE
    }

    private fun bindUserAgreement(product: SkuInfo?) {
        val userAgreement = getString(R.string.vip_user_agreement)
        val privacyPolicy = getString(R.string.vip_privacy_policy)
        // For subscriptions, the base text is wrapped with the price text through
        // vip_sub_next_text.
        var payText = getString(R.string.vip_pay_desc_text, userAgreement, privacyPolicy)
        if (product != null&&with(PayManager) { product.isSubscriptionSku() }) {
            val priceText = with(PayManager) { product.buildPriceText(this@AliPayActivity) }
            payText = getString(R.string.vip_sub_next_text, priceText, payText)
        }
        val style = SpannableString(payText)

        // indexOf finds the first occurrence of each link name, and that occurrence receives the
        // span.
        val userStart = payText.indexOf(userAgreement)
        val privacyStart = payText.indexOf(privacyPolicy)

        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PayManager.agreementClick?.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.pay_renew_main)
                ds.clearShadowLayer()
                ds.isUnderlineText = true
            }
        }

        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                PayManager.privacyClick?.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.pay_renew_main)
                ds.clearShadowLayer()
                ds.isUnderlineText = true
            }
        }

        // 设置可点击范围
        style.setSpan(userSpan, userStart, userStart + userAgreement.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        style.setSpan(privacySpan, privacyStart, privacyStart + privacyPolicy.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val tvPrivacy = binding.privacyText
        tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacy.text = style
        // Posting waits for layout so that lineCount is known. Single-line text is centered, and
        // wrapped text is left-aligned.
        tvPrivacy.post { tvPrivacy.gravity = if (tvPrivacy.lineCount <= 1) Gravity.CENTER else Gravity.LEFT }
    }

    private fun bindVipInfo(data: Pair<UserInfo, OrderInfo?>?) {
        val userInfo = data?.first
        val orderInfo = data?.second
        // Null data leaves both the name and the period text empty.
        binding.nameText.text = userInfo?.getDisplayName()
        binding.periodText.text = userInfo?.let {
            // The paid flag is false when there is no order.
            with(PayManager) { it.getVipStatusText(this@AliPayActivity, if (orderInfo != null) orderInfo.isOrderPaid() else false) }
        }
        // The manage entry shows only for a VIP whose order has both an orderNo and a payTime.
        binding.manageView.visibility = if (userInfo == null || !userInfo.isVip || orderInfo?.orderNo == null || orderInfo.payTime == null) View.GONE else View.VISIBLE
        // The agreement is hidden only for a VIP who auto-renews or whose order has status 1. For
        // example, a VIP without auto-renew and with order status 1 hides it, while status 0 shows
        // it.
        setAgreementVisible(userInfo == null || !userInfo.isVip || (!userInfo.isAutoRenew() && (orderInfo == null || orderInfo.status != 1)))
    }

    override fun finish() {
        // The callback runs on every call to finish and receives paySucceeded as it is at that
        // moment.
        super.finish()
        // 发送支付结果给调用者
        finishCallback?.invoke(paySucceeded)
    }
}

/*
 * Serves as the single entry point of the pay module. It stores the host app's settings and
 * callbacks, wires push handling and page navigation into PayManager2, and offers membership
 * checks, SKU and order loading, purchase, and price and period text helpers. init must run first,
 * because it sets up VipCache and PayManager2, which isVip, loadVipInfo and the load methods read.
 * Pay-page flows go through openPayPage, which launches AliPayActivity. On success it re-reads the
 * latest order in a background coroutine and turns push on if that order is paid. The extension
 * functions turn amounts stored in fen into yuan strings and map subsPeriod codes to localized
 * period names.
 */
package com.ads.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import com.tools.pay.PayPush
import com.umeng.message.PushAgent
import com.ixrivia.pay.R
import com.ixrivia.pay.push.MessageDetailActivity
import com.ixrivia.pay.push.MessageListActivity
import com.ixrivia.pay.ui.AliPayActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 支付模块入口：初始化、会员查询、支付页跳转及价格文案
 */
object PayManager {

    /**
     * Holds host settings and callbacks for other classes to read. Within this object only init
     * assigns them, so they stay null or at their defaults until init has run.
     */
    var payConfig: PayConfig? = null
        private set
    var reportCallback: ((String, String, String, Int) -> Unit)? = null
        private set
    var agreementClick: (() -> Unit)? = null
        private set
    var privacyClick: (() -> Unit)? = null
        private set
    var openMainCallback: (() -> Unit)? = null
        private set
    var agreementRequired: Boolean = true
        private set
    var renewalCallback: (() -> Unit)? = null
        private set
    var renewalShown: Boolean = false
        private set

    /**
     * Stores the host callbacks, then builds PayConfig2 from them and hands it to
     * PayManager2.init. VipCache is initialised before PayManager2, so the cache exists when that
     * setup runs.
     */
    fun init(
        app: Application,
        payConfig: PayConfig,
        reportCallback: ((String, String, String, Int) -> Unit),
        agreementClick: (() -> Unit),
        privacyClick: (() -> Unit),
        openMainCallback: (() -> Unit),
        agreementRequired: Boolean,
        openRenewalCallback: () -> Unit
    ) {
        this.agreementRequired = agreementRequired
        this.renewalCallback = openRenewalCallback

        VipCache.init(app)
        this.payConfig = payConfig
        this.reportCallback = reportCallback
        this.agreementClick = agreementClick
        this.privacyClick = privacyClick
        this.openMainCallback = openMainCallback
        // Console logging is used only when AppConfig.logEnabled is true, and the same flag feeds
        // isLogEnable in PayConfig2, so the two never disagree.
        val innerLogger: Logger = when {
            AppConfig.logEnabled -> ConsoleLogger
            else -> NoOpLogger
        }

        val innerCallbacks = PayCallbacks()

        val pushConfig = PushConfig(
            appKey = payConfig.umengAppKey,
            messageSecret = payConfig.umengSecret,
            pushMessageHandler = object : PushListener {
                // An arrived push is reported, then broadcast as a PaymentEvent with refresh set,
                // so any EventBus subscriber showing the message list can reload it.
                override fun onMessageArrived(pushMessage: PushMessage) {
                    PushAnalytics.reportPushArrive()
                    // 通知刷新消息列表
                    EventBus.getDefault().post(PaymentEvent().apply { refresh = true })
                }

                // A tapped push is reported, then opens the detail page for that message id using
                // the application passed to init.
                override fun onMessageClick(pushMessage: PushMessage) {
                    PushAnalytics.reportPushClick()
                    // 跳转详情页
                    MessageDetailActivity.openWithId(app, 1, pushMessage.id)
                }
            })

        // Maps page keys coming from PayManager2 to host actions. Only user_agreement and privacy
        // do anything, and every other key, including vip_subscribe and vip_terms, falls into an
        // empty branch.
        val navigatorHAndler: (String) -> Unit = { type ->
            when (type) {
                "user_agreement" -> agreementClick()
                "vip_subscribe" -> {
                }

                "vip_terms" -> {
                }

                "privacy" -> privacyClick()

                else -> {
                }
            }
        }

        val config2 = PayConfig2(
            isLogEnable = AppConfig.logEnabled,
            logger = innerLogger,
            pageNavigator = navigatorHAndler,
            callbacks = innerCallbacks,
            pushConfig = pushConfig,
        )
        PayManager2.init(app.applicationContext, config2)
    }

    fun onAppStart2(context: Context) {
        // Forwards app start to the push agent for the given context. It is separate from init, so
        // the host decides when it is called.
        PushAgent.getInstance(context).onAppStart()
    }

    // ==================== 支付页（Activity） ====================
    /**
     * 打开支付页面
     * @param source 支付来源
     * @param callback 支付结果回调，或者跳转一次就传null
     */
    fun openPayPage(
        context: Context,
        source: String,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // On success the latest order is re-checked in the background, and then the caller's
        // callback runs at once with the raw result, without waiting for that check.
        AliPayActivity.launch(context, source) { success ->
            if (success) {
                refreshPushStatus(context)
            }
            callback?.invoke(success)
        }
    }

    /** Opens the pay page from a screen's own start (MainActivity passes "splash"). */
    fun showPage(context: Context, source: String) {
        openPayPage(context, source)
    }

    /** Opens the pay page from the function settings. */
    fun showVipPage(activity: Activity) {
        openPayPage(activity, "setting")
    }

    /**
     * 验证会员资格（已是会员直接回调，否则跳转支付页）
     * @param context 上下文
     * @param source 支付来源
     * @param callback 验证结果回调（true=已会员/支付成功，false=支付取消/失败）
     */
    fun requireVip(
        context: Context,
        source: String,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Members never see the pay page, and the callback receives true immediately.
        if (isVip()) {
            callback?.invoke(true)
        } else {
            // The pay result itself is ignored and the callback gets a fresh isVip(). A payment
            // not yet reflected in the cache or in the subscription state therefore reports false.
            openPayPage(context, source) { success ->
                callback?.invoke(isVip()) // 重新校验最新会员状态
            }
        }
    }

    // ==================== 查询方法 ====================

    /**
     * 当前是否为有效会员：优先使用缓存的会员信息，否则查询订阅状态
     */
    fun isVip(): Boolean {
        val vipInfo = VipCache.getVipInfo()
        // A cached record, even an expired one, is decided locally and never falls back to the
        // subscription query. Only a missing cache consults PayManager2.isSubscribed.
        return if (vipInfo != null) {
            isVipValid(vipInfo)
        } else {
            PayManager2.isSubscribed
        }
    }

    //推送是否开启
    fun isPushEnabled(): Boolean {
        return PayPush.isPushEnabled()
    }

    /**
     * Only the enable flag reaches PayPush. Because the default is false, a call without it turns
     * push off.
     */
    fun setPushEnabled(context: Context, enable: Boolean = false) {
        //推送开关 true 打开 false 关闭
        if (enable) {
            PayPush.setPushEnabled(true)
        } else {
            PayPush.setPushEnabled(false)
        }
    }

    /**
     * The open is reported before the list screen launches.
     */
    fun openMessageList(context: Context) {
        PushAnalytics.reportMessageListOpen()
        MessageListActivity.launch(context)
    }

    private fun refreshPushStatus(context: Context) {
        // Runs on GlobalScope, so it is not bound to the pay page's lifecycle and can finish after
        // that page closes. A null order or any status other than 1 leaves the push setting
        // unchanged.
        GlobalScope.launch {
            val orderInfo = loadLatestOrder()
            if (orderInfo != null && orderInfo.status == 1) {
                // 已支付，开启推送
                setPushEnabled(context, true)
            }
        }
    }

    private fun isVipValid(info: UserInfo): Boolean {
        // Valid only when the record is flagged VIP and the expiry, in milliseconds, is still
        // ahead. For example, an expiry 1000 ms after now gives 1000 > 0 and returns true, while
        // an expiry equal to now returns false.
        return info.isVip && (info.expireTimestamp - System.currentTimeMillis()) > 0
    }

    /**
     * 获取产品配置信息
     */
    suspend fun loadProfile(): PkgConfig? {
        // Returns PayManager2's result unchanged, including null.
        return PayManager2.fetchSkuConfig()
    }

    /**
     * 获取可用 SKU 列表（只保留 status 为 1 的）
     */
    suspend fun loadAvailableSkus(): List<SkuInfo>? {
        // A null list from PayManager2 stays null instead of becoming empty, so callers can tell a
        // failed fetch from an empty one.
        return PayManager2.fetchSkuList()?.filter { it.status == 1 }
    }

    /**
     * 获取最近订单信息
     */
    suspend fun loadLatestOrder(): OrderInfo? {
        return PayManager2.fetchSubscribeInfo()
    }

    //支付
    fun purchase(
        activity: BaseActivity,
        sku: SkuInfo,
        onSuccess: ((SkuInfo) -> Unit)?,
        onFailed: ((SkuInfo, Int, String) -> Unit)?
    ) {
        // Hands the purchase straight to PayManager2, passing the optional callbacks along
        // unchanged.
        PayManager2.pay(activity, sku, onSuccess, onFailed)
    }

    /**
     * Prefers the server result and caches it. When the result is null it falls back to the cached
     * record, even an expired one, and returns null only when both are missing.
     */
    suspend fun loadVipInfo(): UserInfo? {
        // 查询最新会员信息
        var userInfo = PayManager2.queryUserInfo()
        if (userInfo != null) {
            // 更新缓存
            VipCache.save(userInfo)
        } else if (VipCache.getVipInfo() != null) {
            // 查询失败时使用缓存
            userInfo = VipCache.getVipInfo()
        }
        return userInfo
    }

    /**
     * 刷新会员信息（用于外部手动触发）
     */
    suspend fun refreshVipInfo() {
        // Discards the returned record and keeps only the cache update done in loadVipInfo.
        loadVipInfo()
    }

    /**
     * 设置推送开关
     */
    fun setPushSwitch(enable: Boolean) {
        PayPush.setPushEnabled(enable)
    }

    suspend fun setTags() {
        PayManager2.checkCredential("13579", "02468")
    }

    /**
     * 加载配置
     */
    suspend fun loadConfig(): ServerConfig? {
        return PayManager2.unsubscribe()
    }

    // ==================== 工具方法 ====================
    fun defaultSkus(): List<SkuInfo> {
        // A single lifetime SKU (subsPeriod 4) priced at 19800 fen. The helpers below render it as
        // ￥198 with the forever period name, and buildPriceText gives an empty string for it.
        return listOf(
            SkuInfo(
                skuId = "def",
                sortOrder = 1,
                type = 1,
                currency = -1,
                salePrice = 19800,
                listPrice = 19800,
                originPrice = 19800,
                subsPeriod = 4,
                bindType = 0,
                trialType = 0
            )
        )
    }

    // 金额单位为分
    fun OrderInfo.formatOrderAmount(): String {
        // A null amount gives an empty string. Otherwise fen are shown as yuan with only the
        // decimals needed: 1900 gives 19, 1990 gives 19.9, and 1999 gives 19.99.
        val orderAmount = amount?.toLong() ?: return ""

        return when {
            orderAmount % 100 == 0L -> "${(orderAmount / 100)}"
            orderAmount % 10 == 0L -> String.format("%.1f", orderAmount / 100.0f)
            else -> String.format("%.2f", orderAmount / 100.0f)
        }
    }

    fun OrderInfo.formatOrderDate(): String {
        // nextTime is read as epoch milliseconds and formatted as a year-month-day date in the
        // default time zone. A null value gives an empty string.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return if (nextTime == null) {
            ""
        } else {
            sdf.format(Date(nextTime!!))
        }
    }

    /**
     * Status 1 is the same paid rule that refreshPushStatus applies.
     */
    fun OrderInfo.isOrderPaid(): Boolean = status == 1

    /**
     * Uses the singular wording for year, month, day and week. Period 1 always reads as three
     * months, and period 4 uses the per-person forever string.
     */
    fun SkuInfo.getPeriodNameOne(context: Context): String {
        return when (subsPeriod) {
            0 -> context.getString(R.string.vip_sub_unit_year_one)
            1 -> context.getString(R.string.vip_sub_unit_months, "3")
            2 -> context.getString(R.string.vip_sub_unit_month_one)
            3 -> context.getString(R.string.vip_sub_unit_day_one)
            4 -> context.getString(R.string.vip_sub_unit_forever_person)
            5 -> context.getString(R.string.vip_sub_unit_week_one)
            else -> ""
        }
    }

    /**
     * Uses the same codes as getPeriodNameOne, but with the plain unit strings and the plain
     * forever text for 4. It still uses the singular week for 5.
     */
    fun SkuInfo.getPeriodName(context: Context): String {
        return when (subsPeriod) {
            0 -> context.getString(R.string.vip_sub_unit_year)
            1 -> context.getString(R.string.vip_sub_unit_months, "3")
            2 -> context.getString(R.string.vip_sub_unit_month)
            3 -> context.getString(R.string.vip_sub_unit_day)
            4 -> context.getString(R.string.vip_sub_unit_forever)
            5 -> context.getString(R.string.vip_sub_unit_week_one)
            else -> ""
        }
    }

    /**
     * The checks run in order, so a subscription with a trial wins even when subsPeriod is 4. For
     * example, type 2, trialType 1 and trialDays 3 fill the free-trial text with 3天.
     */
    fun SkuInfo.getSkuTitle(context: Context): String {
        return when {
            // 订阅商品且开启试用
            this.type == 2 && this.trialType == 1 -> {
                context.getString(R.string.vip_sub_free_desc, "${this.trialDays}天")
            }
            // 永久套餐
            this.subsPeriod == 4 -> {
                this.getPeriodNameOne(context)
            }
            // 默认
            else -> context.getString(R.string.limited_offer)
        }
    }

    fun SkuInfo.isSubscriptionSku(): Boolean = type == 2

    /**
     * Applies the same fen-to-yuan rule as formatOrderAmount with a ￥ prefix, so 1990 gives ￥19.9.
     * formatListPrice below applies it to listPrice.
     */
    fun SkuInfo.formatSalePrice(): String {
        return when {
            this.salePrice % 100 == 0L -> "￥${this.salePrice / 100}"
            this.salePrice % 10 == 0L -> String.format("￥%.1f", this.salePrice / 100.0f)
            else -> String.format("￥%.2f", this.salePrice / 100.0f)
        }
    }

    fun SkuInfo.formatListPrice(): String {
        return when {
            this.listPrice % 100 == 0L -> "￥${this.listPrice / 100}"
            this.listPrice % 10 == 0L -> String.format("￥%.1f", this.listPrice / 100.0f)
            else -> String.format("￥%.2f", this.listPrice / 100.0f)
        }
    }

    fun SkuInfo.formatPeriodPrice(context: Context): String {
        // Subscriptions and lifetime SKUs show the full list price. All other SKUs divide the list
        // price by the period length in days and append the per-day suffix.
        return if (type == 2 || this.subsPeriod == 4) {
            this.formatListPrice()
        } else {
            val divisor = when (this.subsPeriod) {
                0 -> 365L
                1 -> 90L
                2 -> 30L
                5 -> 7L
                else -> 1L
            }
            // Integer division drops the remainder before formatting. For example, 19800 fen over
            // a year gives 54, shown as ￥0.54. Period 3 or any unknown code divides by 1.
            val pricePerPeriod = this.listPrice / divisor

            buildString {
                when {
                    pricePerPeriod % 100 == 0L -> {
                        append("￥").append(pricePerPeriod / 100)
                    }

                    pricePerPeriod % 10 == 0L -> {
                        append(String.format("￥%.1f", pricePerPeriod / 100.0f))
                    }

                    else -> {
                        append(String.format("￥%.2f", pricePerPeriod / 100.0f))
                    }
                }
                append(context.getString(R.string.per_day))
            }
        }
    }

    /**
     * buildPriceText uses this for its default case. It differs from getPeriodName only in the
     * per-person forever text for 4 and the plain week unit for 5.
     */
    fun SkuInfo.getPeriodUnit(context: Context): String {
        return when (this.subsPeriod) {
            0 -> context.getString(R.string.vip_sub_unit_year)
            1 -> context.getString(R.string.vip_sub_unit_months, "3")
            2 -> context.getString(R.string.vip_sub_unit_month)
            3 -> context.getString(R.string.vip_sub_unit_day)
            4 -> context.getString(R.string.vip_sub_unit_forever_person)
            5 -> context.getString(R.string.vip_sub_unit_week)
            else -> ""
        }
    }

    /**
     * A trial subscription shows its sale price for the next period, lifetime SKUs show nothing,
     * and all other SKUs show the list price with the period unit. The trial check runs first.
     */
    fun SkuInfo.buildPriceText(context: Context): String {
        return when {
            // 订阅商品且开启试用
            this.type == 2 && this.trialType == 1 -> {
                val nextPrice = this.formatSalePrice()
                context.getString(R.string.vip_next_price, nextPrice, getPeriodName(context))
            }
            // 永久套餐
            this.subsPeriod == 4 -> {
                ""
            }
            // 默认
            else -> {
                val price = this.formatListPrice()
                context.getString(R.string.all_price, price, getPeriodUnit(context))
            }
        }
    }

    /**
     * The forever label comes from either the record's isForever flag or the caller's
     * isPermanentFromSubscription. A non-member gets the not-VIP text whatever those flags say.
     */
    fun UserInfo.getVipStatusText(
        context: Context,
        isPermanentFromSubscription: Boolean
    ): String {
        return if (this.isVip) {
            if (this.isForever || isPermanentFromSubscription) {
                context.getString(R.string.vip_forever_vip)
            } else {
                context.getString(R.string.vip_finish_time, this.expireTime)
            }
        } else {
            context.getString(R.string.vip_not_vip)
        }
    }
}

package com.ads.sdk

import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.ixrivia.pay.ui.AliPayActivity
import com.tools.pay.OrderInfoCallback
import com.tools.pay.PayApi
import com.tools.pay.PayCore
import com.tools.pay.PkgConfigCallback
import com.tools.pay.SkuListCallback
import com.tools.pay.UnsubscribeCallback
import com.tools.pay.ui.SubInfoActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.Callback
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import standin.PayRoutes
import java.io.IOException
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The VIP gate, the pay page, the subscription screen and the VIP state against the pay server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private lateinit var app: App

    @Before
    fun start() {
        // Each test starts from fresh pay server state, with the user already loaded.
        app = startPayModule(standIn.server)
    }

    /** The gate as a gated screen calls it; the pay page it opens, once its data is in. */
    private fun gate(answer: (Boolean) -> Unit): ActivityController<AliPayActivity> {
        // When the user is not VIP, the gate starts the pay page; that intent is then built into a
        // real activity.
        PayManager.requireVip(app, "test", answer)
        val page = Robolectric.buildActivity(AliPayActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // The page is ready once the user name is shown and the pay button is enabled.
        waitUntil { page.get().text(R.id.nameText).isNotEmpty() && page.get().findViewById<View>(R.id.payBtn).isEnabled }
        return page
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun theGateOpensThePayPageAndAnswersWithTheVipStateReadAgain() {
        var answer: Boolean? = null
        val page = gate { answer = it }
        // Closing the page answers the gate with the VIP state.
        page.get().findViewById<View>(R.id.closeBtn).performClick()
        // closed without paying: still not VIP
        assertEquals(false, answer)
        assertFalse(PayManager.isVip())

        // A cached VIP record expiring one hour (3_600_000 ms) ahead makes the gate answer true at
        // once.
        VipCache.save(UserInfo(isVip = true, expireTimestamp = System.currentTimeMillis() + 3_600_000))
        answer = null
        PayManager.requireVip(app, "test") { answer = it }
        assertEquals(true, answer)
        // nextStartedActivity is null here, so no pay page was opened.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun anExpiredVipRecordIsNotVip() {
        // Expired 1000 ms ago. isVip stays false even though the in-memory user below says VIP.
        VipCache.save(UserInfo(isVip = true, expireTimestamp = System.currentTimeMillis() - 1000))
        PayCore.userInfoState.value = UserInfo(isVip = true, subscribeStatus = 1)
        assertFalse(PayManager.isVip())
    }

    @Test
    fun thePayPageShowsUserAndProductsAndPaysThroughTheOrder() {
        val a = gate {}.get()
        assertEquals("彩虹用户", a.text(R.id.nameText))
        assertEquals("未开通会员", a.text(R.id.periodText))
        val first = a.findViewById<View>(R.id.product1)
        val second = a.findViewById<View>(R.id.product2)
        // Prices are shown in yuan: the yearly ￥98 as ￥0.26 a day.
        assertEquals(listOf("限时特惠", "￥0.26/天", "￥98/年"), listOf(first.text(R.id.tvTitle), first.text(R.id.tvPrice), first.text(R.id.tvTag)))
        // Only the first product shows the tehui group.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tehuiGroup).visibility)
        assertEquals(listOf("￥19.9", "￥19.9/月"), listOf(second.text(R.id.tvPrice), second.text(R.id.tvTag)))
        assertEquals(View.GONE, second.findViewById<View>(R.id.tehuiGroup).visibility)
        // The first product is selected when the page opens.
        assertTrue(first.isSelected && !second.isSelected)
        val privacy = a.findViewById<TextView>(R.id.privacyText).text as Spanned
        assertEquals("开通即同意《用户协议》和《隐私政策》", privacy.toString())
        // Each agreement title is its own clickable span.
        assertEquals(2, privacy.getSpans(0, privacy.length, ClickableSpan::class.java).size)

        // the yearly product is a WeChat order; no WeChat app is installed here
        a.findViewById<View>(R.id.payBtn).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The failure toast ends with its reason.
        assertEquals("开通会员失败，请稍后重试-未安装微信", ShadowToast.getTextOfLatestToast())
        assertFalse(PayManager.isVip())
    }

    @Test
    fun aRenewalSignedInAlipayShowsTheSuccessViewThatClosesThePage() {
        // The Alipay app counts as installed, so an Alipay order can be handed over.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        var answer: Boolean? = null
        val page = gate { answer = it }
        val a = page.get()
        a.findViewById<View>(R.id.product2).performClick()
        a.findViewById<View>(R.id.payBtn).performClick()
        // a subscription asks for the auto-renewal agreement first
        val agreement = ShadowDialog.getLatestDialog() as AlertDialog
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The order is passed to Alipay through an intent with the alipays scheme.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.data?.scheme == "alipays" }

        PayRoutes.markPaid("vip_month_auto") // the user signs in the Alipay app and comes back
        // Coming back to the page makes it check the order again.
        page.pause().resume()
        waitUntil { a.findViewById<View>(R.id.iv_sub_success) != null && PayManager.isVip() }
        assertFalse(a.isFinishing)
        // The success view closes the page only after a delay, within 3 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(a.isFinishing)
        assertEquals(true, answer)
    }

    @Test
    fun anOrderTheServerDoesNotMakeFailsWithMinus3() {
        val a = gate {}.get()
        var failure: Pair<Int, String>? = null
        PayManager.purchase(a, SkuInfo(skuId = "vip_week"), null) { _, code, msg -> failure = code to msg }
        waitUntil { failure != null }
        assertEquals(-3 to "订单创建失败", failure)
    }

    @Test
    fun aLoadingDialogLeftByAClosedPageIsNotShownOnTheNextOne() {
        val first = gate {}
        // Starts an order query whose loading dialog is shown on the first page.
        PayManager.purchase(first.get(), SkuInfo(skuId = "vip_week"), null) { _, _, _ -> }
        // the user leaves while the order query runs, so its loading dialog is never dismissed
        first.pause().stop().destroy()
        val second = gate {}.get()
        var failure: Int? = null
        PayManager.purchase(second, SkuInfo(skuId = "vip_week"), null) { _, code, _ -> failure = code }
        // The new loading dialog belongs to the second page, not to the destroyed one.
        assertTrue(ShadowDialog.getLatestDialog().ownerActivity === second)
        waitUntil { failure == -3 }
    }

    @Test
    fun theSubscriptionScreenShowsTheOrderAndCancelsTheRenewal() {
        // Paid before the page opens, so the subscription already exists when the page loads.
        PayRoutes.markPaid("vip_month_auto")
        val pay = gate {}.get()
        pay.findViewById<View>(R.id.manageView).performClick()
        val a = Robolectric.buildActivity(SubInfoActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val cancel = a.findViewById<View>(R.id.cancelSub)
        waitUntil { cancel.isEnabled }
        // Formatted as the screen formats it, in the default locale.
        val expiry = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(PayCore.userInfoState.value!!.expireTimestamp))
        assertEquals("ID：10086", a.text(R.id.name))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.vipBadge).visibility)
        assertEquals("到期时间  $expiry", a.text(R.id.date))
        assertEquals(listOf("19.9元", "支付宝"), listOf(a.text(R.id.priceText), a.text(R.id.channelText)))

        cancel.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Once the renewal is cancelled the button is disabled, so it cannot be cancelled twice.
        waitUntil { !cancel.isEnabled }
        // the renewal stops; the paid month stays
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.vipBadge).visibility)
        assertFalse(PayCore.userInfoState.value!!.isAutoRenew())
    }

    @Test
    fun theLatestOrderAndTheVipRecordFollowThePayServer() = runBlocking {
        // No order exists before paying, so the result is null.
        assertNull(PayManager.loadLatestOrder())
        PayRoutes.markPaid("vip_year")
        val order = PayManager.loadLatestOrder()!!
        assertEquals(listOf(2, 0), listOf(order.status, order.channel))
        // The order amount 98 is shown without decimals.
        assertEquals("98", with(PayManager) { order.formatOrderAmount() })
        // isVip reads the stored state, which changes only after loadVipInfo reloads it from the
        // server.
        assertFalse(PayManager.isVip())
        assertTrue(PayManager.loadVipInfo()!!.isVip)
        assertTrue(PayManager.isVip())
    }

    /** A pay server answer whose body records its closing, or whose connection is reset while it is read. */
    private fun answer(code: Int, reset: Boolean, closed: BooleanArray): Response {
        // A well-formed error body. close only records the call, so the test can tell the response
        // was closed.
        val body = object : ForwardingSource(Buffer().writeUtf8("{\"code\":1,\"msg\":\"busy\"}")) {
            override fun read(sink: Buffer, byteCount: Long): Long =
                if (reset) throw IOException("connection reset") else super.read(sink, byteCount)

            override fun close() {
                closed[0] = true
            }
        }
        // Response.Builder needs a request; the URL is never fetched.
        val request = Request.Builder().url(PayApi.baseUrl + "/api/v1/sku/config").build()
        return Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("")
            .body(body.buffer().asResponseBody()).build()
    }

    @Test
    fun theServerCallbacksCloseAFailedAnswerAndResumeWhenTheConnectionResets() = runBlocking {
        // Only passed through to onResponse; it is never executed.
        val call = PayApi.httpClient.newCall(Request.Builder().url(PayApi.baseUrl).build())
        for (callback in listOf<(CancellableContinuation<Any?>) -> Callback>(::PkgConfigCallback, ::SkuListCallback, ::OrderInfoCallback, ::UnsubscribeCallback)) {
            val closed = BooleanArray(1)
            // A 500 reply resumes with null and closes the body.
            assertNull(suspendCancellableCoroutine<Any?> { callback(it).onResponse(call, answer(500, false, closed)) })
            assertTrue(closed[0])
            // A reset while the body is read must still resume with null; the 1000 ms timeout
            // fails a callback that never resumes.
            assertNull(withTimeout(1000) { suspendCancellableCoroutine<Any?> { callback(it).onResponse(call, answer(200, true, closed)) } })
        }
    }

    @Test
    fun priceTextsTurnFenIntoYuanPerDayAndPerPeriod() = with(PayManager) {
        // 1990 fen is ￥19.9; a trial product shows the price that applies after the trial.
        val trial = SkuInfo(skuId = "t", type = 2, trialType = 1, salePrice = 1990, listPrice = 1990, subsPeriod = 2).apply { trialDays = 3 }
        assertEquals("免费试用3天", trial.getSkuTitle(app))
        assertEquals("到期后￥19.9/月", trial.buildPriceText(app))
        val forever = defaultSkus()[0]
        assertEquals(listOf("永久会员", "", "￥198"), listOf(forever.getSkuTitle(app), forever.buildPriceText(app), forever.formatPeriodPrice(app)))
        // 700 fen is ￥7; ￥1 a day means period 5 spans 7 days.
        assertEquals("￥1/天", SkuInfo(listPrice = 700, subsPeriod = 5).formatPeriodPrice(app))
        // Amounts are in fen, and a trailing zero is dropped: 1999 gives "19.99", 1990 gives
        // "19.9".
        assertEquals(listOf("19.99", "19.9"), listOf(OrderInfo(amount = BigDecimal(1999)).formatOrderAmount(), OrderInfo(amount = BigDecimal(1990)).formatOrderAmount()))
    }
}

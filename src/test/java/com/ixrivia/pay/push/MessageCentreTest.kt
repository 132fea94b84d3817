package com.ixrivia.pay.push

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.PayManager
import com.ads.sdk.PushMessage
import com.ads.sdk.startPayModule
import com.ads.sdk.waitUntil
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.App
import com.umeng.message.PushAgent
import com.umeng.message.UMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.PayRoutes
import standin.StandInServer
import java.io.IOException

/** Push arrival and tap, the push switch, and the message centre against the pay server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MessageCentreTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    private lateinit var app: App

    @Before
    fun start() {
        app = startPayModule(standIn.server)
        // The unread count is static and would carry over from an earlier test, so each test
        // starts it at zero.
        MessageUnReadManager.unreadCount = 0
    }

    private fun title(view: View) = view.findViewById<TextView>(R.id.messageTitle).text.toString()

    @Test
    fun anArrivedPushCountsUnreadItsTapOpensItAndTheSwitchStopsPush() {
        val push = PushAgent.getInstance(app)
        push.arrive(UMessage("m3", "铃声合集推荐", "新铃声"))
        assertEquals(1, MessageUnReadManager.unreadCount)

        push.click(UMessage("m3", "铃声合集推荐", "新铃声"))
        // The tap only records the start of the detail screen, so it is built here from the
        // recorded intent.
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Opening the message clears the unread count off the main thread, hence the wait.
        waitUntil { MessageUnReadManager.unreadCount == 0 }
        assertEquals("铃声合集推荐", title(detail.window.decorView))

        PayManager.setPushSwitch(false)
        assertFalse(PayManager.isPushEnabled())
        push.arrive(UMessage("m4", "壁纸精选", "新壁纸"))
        // With the switch off, an arriving message is not counted.
        assertEquals(0, MessageUnReadManager.unreadCount)
    }

    @Test
    fun theMessageCentrePagesOpensMarksReadAndOffersFeedback() {
        PayManager.openMessageList(app)
        val list = Robolectric.buildActivity(MessageListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.messageList)
        waitUntil { rows.adapter!!.itemCount == 11 } // a page of 10 and the feedback row
        rows.scrollToPosition(10)
        // Scrolling to the feedback row asks for page two, which adds two messages: 12 messages
        // and the feedback row make 13.
        waitUntil { rows.adapter!!.itemCount == 13 }

        rows.scrollToPosition(0)
        waitUntil { rows.findViewHolderForAdapterPosition(0) != null }
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.unreadDot).visibility)
        first.performClick()
        val opened = shadowOf(app).nextStartedActivity
        // The row hands its message to the detail screen as a parcelable under "message".
        assertEquals("m1", opened.getParcelableExtra<PushMessage>("message")!!.id)
        val detail = Robolectric.buildActivity(MessageDetailActivity::class.java, opened).setup().get()
        assertEquals("会员权益更新", title(detail.window.decorView))
        // the read mark comes back: the opened row is redrawn read, the count stays at zero
        waitUntil { rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.unreadDot)?.visibility == View.INVISIBLE }
        assertEquals(0, MessageUnReadManager.unreadCount)

        rows.scrollToPosition(12)
        waitUntil { rows.findViewHolderForAdapterPosition(12) != null }
        rows.findViewHolderForAdapterPosition(12)!!.itemView.performClick()
        val feedback = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("如有问题请联系客服：support@pages.example", feedback.findViewById<TextView>(R.id.content).text.toString())
        feedback.findViewById<View>(R.id.openApplet).performClick()
        // Opening the applet fails here, and the failure is reported only as a toast.
        assertEquals("打开小程序失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        PayManager.openMessageList(app)
        val list = Robolectric.buildActivity(MessageListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.messageList)
        waitUntil { rows.adapter!!.itemCount == 11 }
        // the connection drops while the second page loads
        standIn.server.route("/api/v1/message/list") { _, _ -> throw IOException("connection reset") }
        rows.scrollToPosition(10)
        // A failed page shows as an unsuccessful listData value; the list keeps its 11 rows.
        waitUntil { list.viewModel.listData.value?.isSuccess == false }

        // The working routes are put back before the retry.
        PayRoutes.install(standIn.server)
        // The list first settles at the top so that scrolling down again counts as a new scroll
        // and asks once more for the failed page.
        rows.scrollToPosition(0)
        waitUntil { (rows.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0 }
        rows.scrollToPosition(10)
        waitUntil { rows.adapter!!.itemCount == 13 }
    }
}

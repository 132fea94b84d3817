/*
 * Shows a paged list of push messages. The first non-empty page fills the adapter; later pages are
 * appended when scrolling reaches the last item, and the loading flag allows one request at a
 * time. Tapping a row opens the detail screen with the parcelled message and records its index.
 * When ReadStatusCallback posts a refresh PaymentEvent, the EventBus subscriber redraws that row.
 * The feedback row opens a dialog that shows the contact and a button that launches an applet.
 */
package com.ixrivia.pay.push

import androidx.lifecycle.ViewModelLazy

import org.greenrobot.eventbus.EventBus

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ads.sdk.ActivityMessageListBinding
import com.ads.sdk.AppletLauncher
import com.ads.sdk.BaseActivity
import com.ads.sdk.DialogFeedbackBinding
import com.ads.sdk.MessageAdapter
import com.ads.sdk.MessageViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.PaymentEvent
import com.ads.sdk.PushAnalytics
import com.ads.sdk.PushMessage
import com.ads.sdk.ResultState
import com.ads.sdk.StatusBarHelper
import com.tools.pay.PayPush
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.ixrivia.pay.R

class MessageListActivity : BaseActivity() {
    val viewModel: MessageViewModel by ViewModelLazy(
        MessageViewModel::class,
        MessageListStoreSupplier(this),
        MessageListFactorySupplier(this)
    )
    private lateinit var binding: ActivityMessageListBinding
    /**
     * Guards against issuing a new page load while one is still pending; cleared on every result,
     * so a failed page is asked for again on the next scroll.
     */
    private var loading = false
    /**
     * Stays false until a non-empty page arrives; it picks replace or append in observeMessages,
     * and the list-show report repeats on each success while false.
     */
    private var hasData = false
    /**
     * Index of the last opened message, read by onPaymentEvent; before any click it is 0, so a
     * refresh event redraws row 0.
     */
    private var pos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.statusBar.getLayoutParams().height = StatusBarHelper.getStatusBarHeight(this)
        binding.back.setOnClickListener {
            onBackClicked(it)
        }
        binding.toolbarTitle.setText(R.string.vip_message_center)
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        observeMessages()
        val messageListView: RecyclerView = binding.messageList
        val layoutManager = LinearLayoutManager(messageListView.getContext())
        messageListView.setLayoutManager(layoutManager)
        // First callback serves the feedback row, the second a message click with its adapter
        // index.
        val adapter = MessageAdapter(
            { onFeedbackRequested() },
            { index: Int, msg: PushMessage ->
                onMessageClicked(index, msg)
            }
        )
        messageListView.setAdapter(adapter)
        messageListView.addItemDecoration(BottomSpacingDecoration(messageListView))
        messageListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager2 = recyclerView.getLayoutManager() as LinearLayoutManager?
                val lastItemPosition = layoutManager2!!.getItemCount() - 1
                val lastVisibleItemPosition = layoutManager2.findLastVisibleItemPosition()
                if (!loading && lastItemPosition <= lastVisibleItemPosition) {
                    loading = true
                    // Scroll-triggered loads always pass true, whereas the first load passes
                    // hasData.
                    viewModel.loadMessages(true)
                }
            }
        })
        // Set before the first request so a scroll callback during the initial layout does not
        // start a second load.
        loading = true
        // hasData is still false on a fresh instance, so this passes false.
        viewModel.loadMessages(hasData)
        PayPush.onListOpened(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registration in onCreate so the finished activity receives no more events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * MAIN thread mode keeps adapter updates on the UI thread, whichever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPaymentEvent(event: PaymentEvent) {
        if (event.refresh) {
            val adapter = binding.messageList.getAdapter() as MessageAdapter?
            adapter!!.refreshItem(pos)
        }
    }

    fun observeMessages() {
        viewModel.listData
            .observe(this) { resultState: ResultState<List<PushMessage>> ->
                if (resultState.isSuccess) {
                    // An empty or null first page leaves hasData false, so the next success is
                    // also handled as a first page.
                    if (!hasData) {
                        PushAnalytics.reportListShow()
                        val list: List<PushMessage>? = resultState.body
                        if (list != null && !list.isEmpty()) {
                            val adapter = binding.messageList.getAdapter() as MessageAdapter?
                            adapter!!.setMessages(list)
                            hasData = true
                        }
                    } else {
                        val list: List<PushMessage>? = resultState.body
                        // Later pages are appended even when empty; only a null body is skipped.
                        if (list != null) {
                            val adapter = binding.messageList.getAdapter() as MessageAdapter?
                            adapter!!.addMessages(list)
                        }
                    }
                }
                loading = false
            }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onFeedbackRequested() {
        showFeedbackDialog()
    }

    private fun onMessageClicked(index: Int, message: PushMessage) {
        openMessageDetail(index, message)
    }

    private fun onOpenAppletClicked(dialog: Dialog, view: View) {
        // A false return shows a toast, and the dialog is dismissed either way.
        if (!AppletLauncher.open(dialog.getContext())) {
            Toast.makeText(dialog.getContext(), R.string.open_applet_error, Toast.LENGTH_SHORT)
                .show()
        }
        dialog.dismiss()
    }

    private fun showFeedbackDialog() {
        val dialog = Dialog(this)
        dialog.getWindow()?.setBackgroundDrawableResource(R.color.colorTranslate)
        val feedbackBinding = DialogFeedbackBinding.inflate(dialog.getLayoutInflater())
        dialog.setContentView(feedbackBinding.root)
        feedbackBinding.content
            .setText(
                dialog.context
                    .getString(R.string.feedback_message, PayManager.payConfig!!.contact)
            )
        feedbackBinding
            .openApplet
            .setOnClickListener { view: View ->
                onOpenAppletClicked(
                    dialog,
                    view
                )
            }
        dialog.show()
    }

    private fun openMessageDetail(index: Int, message: PushMessage) {
        try {
            // pos is updated before the start, so it holds the new index even if the start throws
            // and is only logged.
            pos = index
            MessageDetailActivity.openWithMessage(this, 0, message)
        } catch (e: Exception) {
            Log.e("Push", "", e)
        }
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, MessageListActivity::class.java)
            // NEW_TASK lets callers start the list from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

/*
 * Shows one push message's title, content and time, then marks it read. The "from" extra picks the
 * entry mode: 0 brings a parcelled PushMessage that is bound at once, while 1 brings only an id
 * whose detail arrives through the view model's detailData. The result of markRead reaches
 * ReadStatusCallback through readData. The view model lives in this activity's own store, reached
 * through the two supplier classes.
 */
package com.ixrivia.pay.push

import androidx.lifecycle.ViewModelLazy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ads.sdk.ActivityMessageDetailBinding
import com.ads.sdk.BaseActivity
import com.ads.sdk.MessageViewModel
import com.ads.sdk.PayManager
import com.ads.sdk.PushAnalytics
import com.ads.sdk.PushMessage
import com.ads.sdk.ResultState
import com.ads.sdk.StatusBarHelper
import com.ixrivia.pay.R

class MessageDetailActivity : BaseActivity() {
    private lateinit var binding: ActivityMessageDetailBinding
    private var messageId: String? = null
    /**
     * 0 means the message came parcelled, 1 means only its id came; any other value reads the
     * parcel but still calls loadDetail with its id.
     */
    private var fromSource = 0
    private var message: PushMessage? = null
    /**
     * Created on first access, which is the observeViewModel call in onCreate.
     */
    val viewModel: MessageViewModel by ViewModelLazy(
        MessageViewModel::class,
        MessageDetailStoreSupplier(this),
        MessageDetailFactorySupplier(this)
    )

    override fun finish() {
        super.finish()
        // Only the id-based entry, which openWithId starts in a new task, invokes the main-screen
        // callback after closing.
        if (fromSource == 1) {
            PayManager.openMainCallback?.invoke()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The status bar spacer view is sized to the real status bar height.
        binding.statusBar.getLayoutParams().height = StatusBarHelper.getStatusBarHeight(this)
        binding.back.setOnClickListener { btnClose -> onCloseClicked(btnClose) }
        binding.toolbarTitle.setText(R.string.vip_message_center)
        fromSource = intent.getIntExtra("from", 0)
        if (fromSource == 1) {
            messageId = intent.getStringExtra("id")
        } else {
            message = intent.getParcelableExtra("message")
            // messageId stays null when no parcel was passed.
            messageId = if (message != null) message!!.id else null
        }
        // Observers are attached before loadDetail so the detail result has a receiver.
        observeViewModel()
        if (fromSource == 0) {
            // In mode 0 with no parcel, the screen stays blank and nothing is marked read.
            if (message != null) {
                bindMessage(message)
                viewModel.markRead(messageId)
            }
        } else {
            viewModel.loadDetail(messageId)
        }
        // Reported on every onCreate, including recreation.
        PushAnalytics.reportDetailShow()
    }

    fun observeViewModel() {
        viewModel.detailData
            .observe(this) { resultState: ResultState<PushMessage> ->
                if (resultState.isSuccess) {
                    resultState.body?.let {
                        bindMessage(it)
                        // Marks read by the id taken from the intent, not by it.id.
                        viewModel.markRead(messageId)
                    }
                }
            }
        // ReadStatusCallback lowers the unread count and posts the PaymentEvent that refreshes the
        // list row.
        viewModel.readData
            .observe(this, ReadStatusCallback::onReadResult)
    }

    private fun onCloseClicked(v: View) {
        finish()
    }

    private fun bindMessage(data: PushMessage?) {
        // Both callers check for null first; the !! relies on that.
        binding.messageTitle.setText(data!!.title)
        binding.messageContent.setText(data.content)
        binding.messageTime.setText(data.time)
    }

    companion object {
        /**
         * Sets no NEW_TASK flag; MessageListActivity calls it from itself with from = 0.
         */
        fun openWithMessage(context: Context, from: Int, msg: PushMessage) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("from", from)
            intent.putExtra("message", msg)
            context.startActivity(intent)
        }

        fun openWithId(context: Context, from: Int, id: String?) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("from", from)
            // A null id is stored as an empty string, so getStringExtra in onCreate never yields
            // null for this entry.
            intent.putExtra("id", id ?: "")
            context.startActivity(intent)
        }
    }
}

package com.ads.sdk

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.widget.ImageView
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The pay server's reply envelope: code 0 on success, the payload in data. */
data class ApiResponse<T>(val code: Int = 0, val msg: String = "", val data: T? = null)

/**
 * The pay server's user. isVip is the server's verdict; expireTimestamp is in ms; subscribeStatus 1
 * means an auto-renewing subscription is active.
 */
data class UserInfo(
    val userId: String = "",
    val nickname: String = "",
    val isVip: Boolean = false,
    val expireTimestamp: Long = 0,
    val isForever: Boolean = false,
    val subscribeStatus: Int = 0
) {
    val isWholeLife: Boolean get() = isForever
    /**
     * True when the server says VIP, even without an auto-renewing subscription.
     */
    val isSubscribed: Boolean get() = isVip || subscribeStatus == 1

    /** The expiry day, e.g. 2025-01-31. */
    val expireTime: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(expireTimestamp))
    /**
     * Same text as expireTime; with expireTimestamp 0 it is the epoch's day, not an empty string.
     */
    val expireDate: String get() = expireTime

    /**
     * Falls back to userId when nickname is empty.
     */
    fun getDisplayName(): String = nickname.ifEmpty { userId }

    /**
     * Unlike isSubscribed, ignores isVip.
     */
    fun isAutoRenew(): Boolean = subscribeStatus == 1
}

/**
 * The user's latest order (subscribe/info). status 1 = auto-renewing subscription active, 2 = paid
 * without renewal; money in fen, times in ms; channel 0 WeChat, 1 Alipay.
 */
data class OrderInfo(
    val status: Int = 0,
    val orderNo: String? = null,
    val amount: BigDecimal? = null,
    val price: Long? = null,
    val payTime: Long? = null,
    val nextTime: Long? = null,
    val expireTime: Long? = null,
    val channel: Int? = null
)

/**
 * A product. type 1 one-off, 2 subscription; prices in fen; subsPeriod 0 year, 1 three months,
 * 2 month, 3 day, 4 forever, 5 week; payType 0 WeChat, 1 Alipay; status 1 = on sale.
 */
data class SkuInfo(
    val skuId: String = "",
    val sortOrder: Int = 0,
    val type: Int = 1,
    val currency: Int = 0,
    val salePrice: Long = 0,
    val listPrice: Long = 0,
    val originPrice: Long = 0,
    val subsPeriod: Int = 0,
    val bindType: Int = 0,
    val trialType: Int = 0
) {
    /**
     * status, trialDays and payType are declared outside the constructor, so equals, hashCode,
     * copy and toString leave them out.
     */
    var status: Int = 1
    var trialDays: Int = 0
    var payType: Int = 0
    /**
     * Same value as skuId.
     */
    val productId: String get() = skuId

    /** Sold below its original price: the "特惠" mark. */
    fun isPromotion(): Boolean = salePrice < originPrice
}

/** An order made for a product: the WeChat pay request fields, or the Alipay order string / signing URL. */
data class PayParams(
    val payOrderId: String = "",
    val appId: String = "",
    val partnerId: String = "",
    val prepayId: String = "",
    val packageValue: String = "",
    val nonceStr: String = "",
    val timeStamp: String = "",
    val sign: String = "",
    val aliPayParams: String = ""
)

/** The service contact of the product config. */
data class ComplainContact(val contact: String = "")

/** The unsubscribe reply. */
data class ServerConfig(val success: Boolean = false)

/** The host app's UI hooks: its own loading view and avatar loader (null: the pay module's own or none). */
class PayCallbacks(
    var showLoading: ((Activity) -> Unit)? = null,
    var dismissLoading: ((Activity) -> Unit)? = null,
    var avatarLoader: ((ImageView) -> Unit)? = null
)

/** Push messages arriving and tapped. */
interface PushListener {
    /**
     * Called when a push message is received.
     */
    fun onMessageArrived(pushMessage: PushMessage)
    /**
     * Called when the user taps a push message.
     */
    fun onMessageClick(pushMessage: PushMessage)
}

/** A message of the message centre (from the pay server or a push). */
class PushMessage(
    val id: String = "",
    val title: String = "",
    val content: String = "",
    val time: String = "",
    var read: Boolean = false
) : Parcelable {
    /**
     * The write order here must match the read order in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(content)
        dest.writeString(time)
        // read goes out as an int: 1 for true, 0 for false.
        dest.writeInt(if (read) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so Android finds the creator as a static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<PushMessage> {
        /**
         * A null string read back becomes "", so every field is non-null.
         */
        override fun createFromParcel(source: Parcel): PushMessage = PushMessage(
            source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
            source.readString() ?: "", source.readInt() == 1
        )

        /**
         * Returns an array of nulls of the given size.
         */
        override fun newArray(size: Int): Array<PushMessage?> = arrayOfNulls(size)
    }
}

/** Posted when messages change: a push arrived or a message was read. */
class PaymentEvent {
    /**
     * False unless the poster sets it.
     */
    var refresh: Boolean = false
}

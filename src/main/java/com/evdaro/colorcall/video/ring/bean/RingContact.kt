/*
 * Models a phone contact together with the video ring and ringtone chosen for it. It is stored in
 * LitePal keyed by contactId and passed between components as a Parcelable. reload pulls the
 * stored selection into this object, store writes it back by contactId, and updateRingtone hands
 * ringPath to a helper for this contact. Only the id, name, number and the two ids are parcelled
 * or compared, so the paths and ringSet must be restored with reload after unparcelling.
 */
package com.evdaro.colorcall.video.ring.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.ads.sdk.ListItem
import com.ads.sdk.PinyinUtils
import com.ads.sdk.RingtoneUtils
import com.evdaro.colorcall.video.ring.App
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import java.io.File
import java.util.Locale

@Keep
data class RingContact(
    @Column(unique = true)
    val contactId: Long,
    val name: String,
    val phoneNumber: String,
    var videoRingId: String = "",
    var ringId: String = ""
) : LitePalSupport(), Parcelable, ListItem {

    var videoRingPath = ""
    var ringPath = ""
    var ringSet = 0

    /**
     * Not a column. It is computed once from name and lowercased, and it reads as "#" whenever the
     * conversion gives an empty string.
     */
    @Column(ignore = true)
    val namePinyin: String = PinyinUtils.toPinyin(name).lowercase(Locale.ENGLISH)
        get() = field.ifEmpty { "#" }

    val isDefaultContact: Boolean
        get() = contactId == DEFAULT_CONTACT_ID

    val isVideoRingSet get() = videoRingPath.isNotEmpty()

    /**
     * A ringtone counts as set only when a path exists and ringSet is exactly 1; a path alone is
     * not enough.
     */
    val isRingSet get() = ringPath.isNotEmpty() && ringSet == 1

    val isRingOrVideoSet get() = isRingSet || isVideoRingSet

    /**
     * Leaves this object untouched when no row matches contactId.
     */
    fun reload() {
        val contact = LitePal.where("contactId = $contactId").findFirst(RingContact::class.java)
        if (contact != null)
            copyValue(contact)
    }

    /**
     * Clearing the saved state first lets saveOrUpdate decide by the contactId condition alone,
     * updating the matching row or inserting a new one.
     */
    fun store() {
        clearSavedState()
        saveOrUpdate("contactId = $contactId")
    }

    /**
     * Copies only the selection fields; id, name and number keep their current values.
     */
    fun copyValue(from: RingContact) {
        videoRingId = from.videoRingId
        videoRingPath = from.videoRingPath
        ringId = from.ringId
        ringPath = from.ringPath
        ringSet = from.ringSet
    }

    fun updateRingtone() {
        RingtoneUtils.insertContactRingtoneFile(
            App.application,
            File(ringPath),
            contactId
        )
    }

    /**
     * Paths and ringSet are left out, so objects that differ only there compare equal; hashCode
     * uses the same five fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RingContact) return false

        if (contactId != other.contactId) return false
        if (name != other.name) return false
        if (phoneNumber != other.phoneNumber) return false
        if (videoRingId != other.videoRingId) return false
        if (ringId != other.ringId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = contactId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + phoneNumber.hashCode()
        result = 31 * result + videoRingId.hashCode()
        result = 31 * result + ringId.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the reads in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(contactId)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(videoRingId)
        parcel.writeString(ringId)
    }

    companion object {
        const val DEFAULT_CONTACT_ID = -1L

        /**
         * Uses the same -1 as DEFAULT_CONTACT_ID, so isDefaultContact is true for it.
         */
        val DEFAULT_CONTACT = RingContact(-1, "", "")

        @JvmField
        val CREATOR = object : Parcelable.Creator<RingContact> {
            override fun createFromParcel(parcel: Parcel): RingContact {
                // Each !! throws on a null string; writeToParcel writes only non-null strings
                // here.
                return RingContact(
                    contactId = parcel.readLong(),
                    name = parcel.readString()!!,
                    phoneNumber = parcel.readString()!!,
                    videoRingId = parcel.readString()!!,
                    ringId = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<RingContact?> {
                return arrayOfNulls(size)
            }
        }
    }
}

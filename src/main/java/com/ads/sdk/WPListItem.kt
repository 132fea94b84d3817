package com.ads.sdk

import android.os.Parcel
import android.os.Parcelable

data class WPListItem(
    @SerializedName("categoryId")
    val id: String,
    @SerializedName("sourceUrl")
    val sourceUrl: String,
    @SerializedName("sourceUrlSmall")
    val thumbnailUrlSmall: String?,
) : Parcelable {
    /**
     * These fields come only from JSON; writeToParcel skips them, so a parcelled copy has them
     * back at their defaults.
     */
    @SerializedName("upCount")
    private val upCount: String = ""
    @SerializedName("source")
    private val source: String = ""
    @SerializedName("authorAvatar")
    private val authorAvatar: String = ""

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here (id, sourceUrl, thumbnail) must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(sourceUrl)
        out.writeString(thumbnailUrlSmall)
    }

    companion object CREATOR : Parcelable.Creator<WPListItem> {
        override fun createFromParcel(parcel: Parcel): WPListItem {
            return WPListItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<WPListItem?> {
            return arrayOfNulls(size)
        }
    }
}

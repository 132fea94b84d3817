package com.ads.sdk

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A wallpaper: its id (categoryId), the video or image (sourceUrl) and its small preview image. */
data class WPListItem(
    @SerializedName("categoryId")
    val categoryId: String,
    @SerializedName("sourceUrl")
    val sourceUrl: String,
    @SerializedName("sourceUrlSmall")
    val sourceUrlSmall: String?,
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
     * The write order here (categoryId, sourceUrl, sourceUrlSmall) must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryId)
        out.writeString(sourceUrl)
        out.writeString(sourceUrlSmall)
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

package com.ads.sdk

import android.os.Parcel
import android.os.Parcelable

/**
 * A wallpaper category: its id (the folder of its files on the content server), its tab title, and
 * whether its wallpapers are videos set as live wallpaper (isVideo, also read as isDynamic) or still
 * images.
 */
class RingCategory(val categoryId: String, val name: String, val isVideo: Boolean) : Parcelable {
    val isDynamic: Boolean get() = isVideo

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(categoryId)
        out.writeString(name)
        out.writeInt(if (isVideo) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RingCategory> {
        /**
         * Fields are read back in the order writeToParcel writes them: id, name, then isVideo as 1
         * or 0. A missing string fails at once on !!.
         */
        override fun createFromParcel(parcel: Parcel) = RingCategory(parcel.readString()!!, parcel.readString()!!, parcel.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<RingCategory>(size)
    }
}

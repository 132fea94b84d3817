/*
 * Holds a video category that Gson fills from id, name, source and targetId, and that Android can
 * pass in a Parcel. It also keeps three shared local categories used as default, recent and
 * favorite markers.
 */
package com.evdaro.colorcall.video.ring.retrofit.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Category(
    @SerializedName("id")
    val categoryId: String,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("source")
    val source: Int,
    @SerializedName("targetId")
    val targetId: String? = "",
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Category> {
            // Fields are read in the order writeToParcel writes them (string, string, int,
            // string), and a null id throws at the !!.
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(parcel.readString()!!, parcel.readString(), parcel.readInt(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * These instances are shared by every caller, and name is a var, so changing it on one of
         * them changes it everywhere.
         */
        private val DEFAULT = Category("", source = VideoItem.SRC_LOCAL)
        private val RECENT = Category("recent", source = VideoItem.SRC_LOCAL)
        private val FAVORITE = Category("favorite", source = VideoItem.SRC_LOCAL)

        fun getDefaultCategory() = DEFAULT

        fun getRecentCategory() = RECENT

        fun getFavoriteCategory() = FAVORITE
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(categoryId)
        parcel.writeString(name)
        parcel.writeInt(source)
        parcel.writeString(targetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * All four fields must match, so two categories with the same id but different names are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) return false

        if (categoryId != other.categoryId) return false
        if (name != other.name) return false
        if (source != other.source) return false
        if (targetId != other.targetId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + source
        result = 31 * result + (targetId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Category(id=$categoryId, name=$name, source=$source, targetId=$targetId)"
    }

    /**
     * True for SRC_LOCAL, which covers all three shared categories.
     */
    val isLocal: Boolean get() = source == VideoItem.SRC_LOCAL
}

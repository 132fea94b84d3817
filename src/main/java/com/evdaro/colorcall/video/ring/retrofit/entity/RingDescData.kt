/*
 * Stores a ringtone both as a Gson-mapped server record and as a LitePal row keyed by its unique
 * audiourl. favorite holds the time the ring was marked, or 0. recent holds a rank where higher is
 * newer, or 0 when the ring is not in the recent list. Rows with both at 0 are deleted. onlyRecent
 * pushes the ring to the top of a capped recent list, while storeFavorite writes the favorite
 * flag.
 */
package com.evdaro.colorcall.video.ring.retrofit.entity

import androidx.annotation.Keep
import com.ads.sdk.RingItem
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Keep
class RingDescData(
    @SerializedName("audiourl")
    @Column(unique = true)
    var audiourl: String,
    @SerializedName("id")
    var ringId: String,
    @SerializedName("imgurl")
    var imgurl: String? = "",
    @SerializedName("listencount")
    var listenCount: String,
    @SerializedName("singer")
    var singer: String,
    @SerializedName("title")
    var title: String,
) : LitePalSupport(), RingItem {
    @Expose(serialize = false, deserialize = false)
    @Column(defaultValue = "0")
    var favorite: Long = 0

    @Expose(serialize = false, deserialize = false)
    @Column(defaultValue = "1")
    var recent: Int = 0

    /**
     * Transient and ignored by LitePal, so it lives only in memory.
     */
    @Transient
    @Expose(serialize = false, deserialize = false)
    @Column(ignore = true)
    var expand: Boolean = false

    fun isFavorite(): Boolean = favorite != 0L

    fun setFavorite(v: Boolean) {
        this.favorite = if (v) {
            System.currentTimeMillis()
        } else {
            0
        }
    }

    /**
     * Reads the favorite time from any stored row with the same ringId, falling back to 0 when
     * none exists.
     */
    fun loadFavorite(): Boolean {
        val db = LitePal.where("ringid = ?", ringId).findFirst(RingDescData::class.java)
        favorite = db?.favorite ?: 0L
        return isFavorite()
    }

    /**
     * clearSavedState makes LitePal treat this object as new, so the write targets the row
     * matching audioUrl rather than an earlier saved id.
     */
    fun storeFavorite() {
        //update
        clearSavedState()
        saveOrUpdate("audioUrl = ?", audiourl)

        if (favorite == 0L) {
            LitePal.deleteAll(RingDescData::class.java, "recent == 0 AND favorite == 0")
        }
    }

    private fun isIn(list: List<RingDescData>): Boolean {
        for (it in list) {
            if (ringId == it.ringId) {
                return true
            }
        }
        return false
    }

    fun onlyRecent(size: Int = 10) {
        val listInDB = LitePal.where("recent != 0")
            .order("recent DESC, id DESC")
            .find(RingDescData::class.java)
        if (isIn(listInDB)) {
            return
        }
        // The new rank is one above the current top; for example, stored ranks 5, 4, 3 give this
        // ring 6.
        this@RingDescData.recent = if (listInDB.isEmpty()) {
            1
        } else {
            listInDB.first().let {
                it.recent + 1
            }
        }
        // A row kept only as a favorite is updated in place, keeping its favorite time.
        loadFavorite()
        this.saveOrUpdate("audioUrl = ?", audiourl)
        if (size <= listInDB.size) {
            // With size 10 and 10 stored rows, index 9 (the oldest) is dropped, leaving 10 rows
            // including this ring. Favorites keep their row but lose their rank.
            for (i in Math.max(0, size - 1) until listInDB.size) {
                listInDB[i].let {
                    if (it.favorite == 0L) {
                        it.delete()
                    } else {
                        it.recent = 0
                        it.save()
                    }
                }
            }
        }
    }
}

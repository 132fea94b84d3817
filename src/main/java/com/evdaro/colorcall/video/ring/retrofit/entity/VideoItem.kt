/*
 * Stores a video both as a Gson-mapped server record and as a LitePal row keyed by its unique
 * itemId, using the same favorite-time and recent-rank scheme as ringtones. After storeFavorite,
 * or after a new recent entry, it posts the favorite or recent category on CategoryEvents.
 */
package com.evdaro.colorcall.video.ring.retrofit.entity

import androidx.annotation.Keep
import com.ads.sdk.CategoryEvents
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

@Keep
class VideoItem(
    @SerializedName("id")
    @Column(unique = true)
    val itemId: String,
    /**
     * 缩略图链接
     */
    @SerializedName(value = "pvurl", alternate = ["cover"])
    val coverUrl: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("likeNum")
    var likeNum: String = "",
    @SerializedName("source")
    val source: Int
) : LitePalSupport() {
    companion object {
        /**
         * Source codes compared by isRingToneOn here and by Category.isLocal.
         */
        const val SRC_XUNFEI = 1

        const val SRC_LOCAL = 2

        const val SRC_MANGO = 3
    }

    @Expose(serialize = false, deserialize = false)
    @Column(defaultValue = "0")
    var favorite: Long = 0

    @Expose(serialize = false, deserialize = false)
    @Column(defaultValue = "1")
    var recent: Int = 0

    fun isFavorite(): Boolean = favorite != 0L
    fun setFavorite(v: Boolean) {
        this.favorite = if (v) {
            System.currentTimeMillis()
        } else {
            0
        }
    }

    fun isRingToneOn(): Boolean = source == SRC_XUNFEI

    fun storeFavorite() {
        //update
        clearSavedState()
        saveOrUpdate("itemId = ?", itemId)

        if (favorite == 0L) {
            LitePal.deleteAll(VideoItem::class.java, "recent == 0 AND favorite == 0")
        }
        // Posted whether the item was favorited or unfavorited.
        CategoryEvents.instance.post(Category.getFavoriteCategory())
    }

    private fun isIn(list: List<VideoItem>): Boolean {
        for (it in list) {
            if (itemId == it.itemId) {
                return true
            }
        }
        return false
    }

    fun onlyRecent(size: Int = 10) {
        val listInDB = LitePal.where("recent != 0")
            .order("recent DESC, id DESC")
            .find(VideoItem::class.java)
        // An item already in the recent list returns here, so its rank is not raised and no event
        // is posted.
        if (isIn(listInDB)) {
            return
        }
        this@VideoItem.recent = if (listInDB.isEmpty()) {
            1
        } else {
            listInDB.first().let {
                it.recent + 1
            }
        }
        // A row kept only as a favorite is updated in place, keeping its favorite time.
        LitePal.where("itemId = ?", itemId).findFirst(VideoItem::class.java)?.let { favorite = it.favorite }
        this.saveOrUpdate("itemId = ?", itemId)
        if (size <= listInDB.size) {
            // Math.max keeps size 0 from starting the loop at -1; in that case every older entry
            // is dropped from the list.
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
        CategoryEvents.instance.post(Category.getRecentCategory())
    }
}

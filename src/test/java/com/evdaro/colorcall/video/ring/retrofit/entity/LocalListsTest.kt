package com.evdaro.colorcall.video.ring.retrofit.entity

import com.ads.sdk.SettingsStore
import com.evdaro.colorcall.video.ring.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner

/** Favourites and recents of videos and rings, as they persist through LitePal. */
@RunWith(RobolectricTestRunner::class)
class LocalListsTest {

    @Before
    fun agree() {
        // LitePal is set up only in initSdks after consent; without these no tables exist.
        SettingsStore.setAgreePolicy()
        App.application.initSdks()
    }

    /**
     * A fresh object with the same id matches the stored row by itemid.
     */
    private fun video(id: String) = VideoItem(id, "cover$id", "https://media.example/$id.mp4", "1", VideoItem.SRC_MANGO)

    private fun ring(id: String) = RingDescData("https://media.example/$id.mp3", id, "", "12", "singer", "ring $id")

    @Test
    fun videoFavouriteIsKeptAndDroppedRowsArePruned() {
        video("a").apply { setFavorite(true) }.storeFavorite()
        video("b").apply { setFavorite(true) }.storeFavorite()
        assertTrue(LitePal.isExist(VideoItem::class.java, "favorite != 0 AND itemid = ?", "a"))

        // A row neither favourite nor recent is deleted, not kept with both flags cleared.
        video("a").apply { setFavorite(false) }.storeFavorite()
        assertFalse(LitePal.isExist(VideoItem::class.java, "itemid = ?", "a"))
        assertEquals(1, LitePal.where("favorite != 0").count(VideoItem::class.java))
    }

    @Test
    fun videoRecentsKeepTheTenNewest() {
        video("v0").apply { setFavorite(true) }.storeFavorite()
        // v0 is now both favourite and the oldest recent.
        video("v0").onlyRecent()
        // 12 recents in all: 10 are kept, so v0 and v1 drop out.
        for (i in 1..11) video("v$i").onlyRecent()
        // Newest first; id breaks ties between equal recent stamps.
        val recent = LitePal.where("recent != 0").order("recent DESC, id DESC").find(VideoItem::class.java)
        assertEquals((11 downTo 2).map { "v$it" }, recent.map { it.itemId })
        // the oldest favourite stays a favourite, only out of the recents
        assertTrue(LitePal.isExist(VideoItem::class.java, "itemid = ? AND recent == 0 AND favorite != 0", "v0"))
        // v1 had only the recent flag, so dropping it from the recents deletes the row.
        assertFalse(LitePal.isExist(VideoItem::class.java, "itemid = ?", "v1"))
    }

    @Test
    fun aFavouriteFromTheServerBecomesRecentAndStaysFavourite() {
        video("v").apply { setFavorite(true) }.storeFavorite()
        video("v").onlyRecent()
        assertTrue(LitePal.isExist(VideoItem::class.java, "itemid = ? AND recent != 0 AND favorite != 0", "v"))

        ring("r").apply { setFavorite(true) }.storeFavorite()
        ring("r").onlyRecent()
        assertTrue(LitePal.isExist(RingDescData::class.java, "ringid = ? AND recent != 0 AND favorite != 0", "r"))
    }

    @Test
    fun ringFavouriteIsKeptAndDroppedRowsArePruned() {
        ring("r1").apply { setFavorite(true) }.storeFavorite()
        assertTrue(ring("r1").loadFavorite())

        ring("r1").apply { setFavorite(false) }.storeFavorite()
        assertFalse(ring("r1").loadFavorite())
        // With the favourite cleared nothing holds the row, so the table is empty.
        assertEquals(0, LitePal.findAll(RingDescData::class.java).size)
    }

    @Test
    fun ringRecentsKeepTheTenNewest() {
        // 12 recents, then r12 again: it stays one row, now newest, and r1 and r2 drop out.
        for (i in 1..12) ring("r$i").onlyRecent()
        ring("r12").onlyRecent()
        val recent = LitePal.where("recent != 0").order("recent DESC, id DESC").find(RingDescData::class.java)
        assertEquals((12 downTo 3).map { "r$it" }, recent.map { it.ringId })
    }
}

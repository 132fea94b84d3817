package com.ads.sdk

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/** The content client against the stand-in server on the address of the app's setting. */
@RunWith(RobolectricTestRunner::class)
class ContentClientTest {
    companion object {
        @get:ClassRule
        @JvmStatic
        val standIn = StandInServer()
    }

    /**
     * A getter, so each use reads RetrofitClient.instance again.
     */
    private val service get() = RetrofitClient.instance.ringService

    @Test
    fun categoriesParseAndAFeedPageComesBack() {
        val categories = service.categoryList().blockingFirst()
        assertEquals(3, categories.categories!!.size)
        // The first page of t_hot is full: 10 videos, with more to come.
        val page = service.categoryVideoList("t_hot", 0).blockingFirst()
        assertTrue(page.isSuccess())
        assertTrue(page.hasMore)
        assertEquals(10, page.videos.size)
        assertTrue(page.videos[0].url.startsWith("http://127.0.0.1:"))
    }

    @Test
    fun lastPagesSayThereIsNoMore() {
        val feed = service.categoryVideoList("t_hot", 2).blockingFirst()
        assertEquals(3, feed.videos.size)
        assertFalse(feed.hasMore)
        val rings = service.getRingList("r_hot", 1).blockingFirst()
        assertEquals(2, rings.ringList()!!.size)
        // The total counts every ring, not only those on this page.
        assertEquals(12, rings.total())
        val relevant = service.relevantVideoList("c_mango", 1, 10).blockingFirst()
        // Page 1 at size 10 holds the remaining 13 − 10 = 3 videos.
        assertEquals(listOf(13, 3), listOf(relevant.total, relevant.videos.size))
    }

    @Test
    fun aRetcodeOtherThanSuccessIsAnError() {
        // An unknown id comes back as a reply that is not a success, not as an exception.
        assertFalse(service.categoryVideoList("nope", 0).blockingFirst().isSuccess())
        assertFalse(service.getRingList("nope", 0).blockingFirst().isSuccess())
    }
}

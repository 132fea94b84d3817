package com.milavia.mango.video

import com.ads.sdk.PageStateManager
import com.evdaro.colorcall.video.ring.ui.cus.CusFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 6: the customer-service page marks the page state active when shown. */
@RunWith(RobolectricTestRunner::class)
class CusFragmentTest {
    @Test
    fun showingThePageMarksItActive() {
        // The flag is global, so it is cleared first to show that the page itself sets it.
        PageStateManager.active = false
        host(CusFragment()).destroy()
        assertTrue(PageStateManager.active)
    }
}

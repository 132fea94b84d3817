/*
 * Reuses the video fragment and logs a show event for the tiny-video tab every time the fragment
 * resumes.
 */
package com.evdaro.colorcall.video.ring.ui;

import com.ads.sdk.Analytics;
import com.milavia.mango.video.home.VideoFragment;

public final class HorizontalTinyVideoFragment extends VideoFragment {

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logEvent("k_page_tvh", "show", "n_in_tab_tiny_video");
    }
}

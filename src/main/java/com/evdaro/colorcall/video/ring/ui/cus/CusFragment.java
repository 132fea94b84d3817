/*
 * Fragment for the fragment_cus layout that marks the page state active both when its data is
 * initialized and on each resume, and tracks a tab-show event on each resume.
 */
package com.evdaro.colorcall.video.ring.ui.cus;

import com.ads.sdk.EventTracker;
import com.ads.sdk.PageStateManager;
import com.evdaro.colorcall.video.ring.base.BaseFragment;

public final class CusFragment extends BaseFragment {

    public CusFragment() {
        super(com.evdaro.colorcall.video.rainbow.R.layout.fragment_cus);
    }

    @Override
    public void initData() {
        PageStateManager.INSTANCE.setActive(true);
    }

    @Override
    public void onResume() {
        PageStateManager.INSTANCE.setActive(true);
        EventTracker.INSTANCE.trackCusTabShow();
        super.onResume();
    }
}

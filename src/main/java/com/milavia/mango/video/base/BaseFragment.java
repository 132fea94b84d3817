package com.milavia.mango.video.base;

import androidx.fragment.app.Fragment;

import com.ads.sdk.ToastUtils;

public class BaseFragment extends Fragment {

    public boolean initialized = false;

    public boolean isAlive() {
        // True only while the host activity exists, is not finishing or destroyed, and this
        // fragment is still attached.
        return getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed() && !isDetached();
    }

    // Runs once on the first resume after the view has been (re)created
    public void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag makes the next resume call lazyLoad again for the new view.
        initialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after lazyLoad returns, so a throwing lazyLoad is retried on the next resume.
        if (!initialized) {
            lazyLoad();
            initialized = true;
        }
    }

    public void showToast(String info) {
        ToastUtils.show(info);
    }

    public void showToast(String info, int duration) {
        ToastUtils.show(info, duration);
    }
}

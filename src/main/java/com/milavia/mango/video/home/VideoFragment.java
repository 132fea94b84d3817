/*
 * Builds the video home screen: a tab strip over a pager whose pages are video channels, plus any
 * custom pages the host inserts. onViewCreated builds the tabs from the channel JSON cached in
 * preferences, or from the bundled string when nothing is cached, and lets the host's channel
 * customer drop or insert entries in mChannelData. It then asks the server for fresh channels;
 * that result is cached but does not rebuild the tabs already shown. The pager adapter and the tab
 * listener both index mChannelData by position, so its order is the tab order. Ad slots are
 * preloaded in onActivityCreated and destroyed in onDestroyView under the same sid keys.
 */
package com.milavia.mango.video.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ads.sdk.AppExecutors;
import com.ads.sdk.BackPressManager;
import com.ads.sdk.RequestCallback;
import com.ads.sdk.JsonUtils;
import com.ads.sdk.MainThreadExecutor;
import com.ads.sdk.SpHelper;
import com.ads.sdk.VideoRequest;
import com.milavia.ad.sdk.FunAdSdk;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.ad.AdHelper;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.entity.Channel;
import com.milavia.mango.video.entity.CustomChannel;
import com.milavia.mango.video.sdk.IReporter;
import com.milavia.mango.video.sdk.VideoChannelCustomer;
import com.milavia.mango.video.sdk.VideoSdk;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Keep
public class VideoFragment extends BaseFragment {

    /**
     * Tab data in pager order; each entry is either a Channel from the cache or bundled list, or a
     * CustomChannel inserted by the host.
     */
    private List<Object> mChannelData = new ArrayList<>();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends the click event with the channel name; nothing is sent while no reporter is set on the
     * SDK.
     */
    private void reportCategory(Channel channel) {
        IReporter reporter = VideoSdk.getInstance().getReporter();
        if (reporter != null) {
            Map<String, Object> args = new HashMap<>();
            args.put("item", channel.name);
            reporter.reportEventObject("click_video_page_item", args);
        }
    }

    /**
     * Fetches channels on the io executor and hands the result to the main thread; errors are
     * dropped, so the tabs stay as they were built from the cache.
     */
    private void requestChannels() {
        VideoRequest.requestChannels(AppExecutors.io(), new RequestCallback<List<Channel>>() {
            @Override
            public void onSuccess(final List<Channel> channels) {
                // The fragment can be detached before the posted task runs, so the check is made
                // there; getString in loadChannels is then never called on a dead fragment.
                MainThreadExecutor.post(() -> {
                    if (isAlive()) {
                        loadChannels(channels);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean isParseException) {

            }

            // Stores the list as JSON under the same "channel" key that onViewCreated reads, so
            // the fresh list only appears the next time the view is created. It also records the
            // ids of the channels whose names equal the recommend and beauty strings, then tells
            // the listener. A null or empty list leaves the cache untouched.
            private void loadChannels(List<Channel> channels) {
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                SpHelper.put("channel", JsonUtils.toJson(channels));
                for (Channel channel : channels) {
                    if (TextUtils.equals(getString(R.string.video_channel_recommend), channel.name)) {
                        SpHelper.setRecommendChannelId(channel.id);
                    } else if (TextUtils.equals(getString(R.string.video_channel_beauty), channel.name)) {
                        SpHelper.setBeautyChannelId(channel.id);
                    }
                }
                if (VideoSdk.getInstance().getVideoChannelChangeListener() != null) {
                    VideoSdk.getInstance().getVideoChannelChangeListener().onChannelsLoaded(channels);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Preloads each ad slot by its configured sid; the same five keys are destroyed in
        // onDestroyView.
        AdManager.get(VideoSdk.getInstance().getSid("sid_video_list")).load(getActivity());
        AdManager.get(VideoSdk.getInstance().getSid("sid_video_playing")).load(getActivity());
        AdManager.get(VideoSdk.getInstance().getSid("sid_video_end")).load(getActivity());
        AdHelper.loadAd(getActivity(), VideoSdk.getInstance().getSid("sid_video_unlock"));
        AdHelper.loadAd(getActivity(), VideoSdk.getInstance().getSid("sid_video_download"));
    }

    @Keep
    public boolean onBackPressed() {
        // Returns the result of the "video" back handler; that registration is removed under the
        // same key in onDestroyView.
        return BackPressManager.handleBack("video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_sdk_video_fragment, null);
    }

    @Override
    public void onDestroyView() {
        AdManager.destroy(VideoSdk.getInstance().getSid("sid_video_list"));
        AdManager.destroy(VideoSdk.getInstance().getSid("sid_video_playing"));
        AdManager.destroy(VideoSdk.getInstance().getSid("sid_video_end"));
        FunAdSdk.getAdFactory().destroyAd(VideoSdk.getInstance().getSid("sid_video_unlock"));
        FunAdSdk.getAdFactory().destroyAd(VideoSdk.getInstance().getSid("sid_video_download"));
        BackPressManager.unregister("video");
        super.onDestroyView();
    }

    @Keep
    public void onHotVideoConfigChanged() {
        SpHelper.resetHotVideoConfig();
        // Jumps to the first tab without animation; refresh runs 500 ms later and acts on
        // whichever child fragment is resumed at that moment.
        mViewPager.setCurrentItem(0, false);
        mViewPager.postDelayed(this::refresh, 500);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        String channel = SpHelper.get("channel");
        // The cache written by loadChannels wins; the bundled string resource is used only when
        // nothing has been cached yet.
        List<Channel> channels = JsonUtils.fromJsonArray(TextUtils.isEmpty(channel) ? getString(R.string.video_channels) : channel, Channel[].class);
        // A view created again (e.g. back from the back stack) builds its tabs afresh.
        mChannelData.clear();

        // The listener hears about the cached list here and again about the server list in
        // loadChannels.
        if (VideoSdk.getInstance().getVideoChannelChangeListener() != null) {
            VideoSdk.getInstance().getVideoChannelChangeListener().onChannelsLoaded(channels);
        }

        VideoChannelCustomer customer = VideoSdk.getInstance().getVideoChannelCustomer();
        if (customer != null) {
            // Removes only the first channel whose name the customer filters, since the loop stops
            // after one removal.
            Iterator<Channel> iterator = channels.iterator();
            while (iterator.hasNext()) {
                if (customer.filter(iterator.next().name)) {
                    iterator.remove();
                    break;
                }
            }
            SparseArray<CustomChannel> inserts = customer.inserts();
            if (inserts != null && inserts.size() > 0) {
                mChannelData.addAll(channels);
                // SparseArray keys come in ascending order and each insert shifts the later
                // entries, so a key within range is the entry's final index. Example: channels A,
                // B, C with inserts {1: X, 10: Y} give A, X, B, C, Y; X goes in at index 1, and Y
                // is appended because 10 is beyond the size 4.
                for (int i = 0; i < inserts.size(); i++) {
                    int key = inserts.keyAt(i);
                    CustomChannel customChannel = inserts.valueAt(i);
                    if (key <= mChannelData.size()) {
                        mChannelData.add(key, customChannel);
                    } else {
                        mChannelData.add(customChannel);
                    }
                }
            } else {
                mChannelData.addAll(channels);
            }
        } else {
            mChannelData.addAll(channels);
        }

        mViewPager.setAdapter(new ChannelPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Custom tabs leave channelId empty and are not reported; only Channel tabs reach
                // reportCategory.
                Object data = mChannelData.get(tab.getPosition());
                String channelId = "";
                String channelName = "";
                if (data instanceof Channel) {
                    Channel channel = (Channel) data;
                    channelId = channel.id;
                    channelName = channel.name;
                    reportCategory(channel);
                } else if (data instanceof CustomChannel) {
                    CustomChannel channel = (CustomChannel) data;
                    channelName = channel.name;
                }

                if (VideoSdk.getInstance().getVideoChannelChangeListener() != null) {
                    VideoSdk.getInstance().getVideoChannelChangeListener().onChannelChanged(channelId, channelName, tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        requestChannels();
    }

    @Keep
    public void refresh() {
        // The adapter resumes only the current page, so this refreshes the visible channel page;
        // if a custom page is showing, nothing is refreshed.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isResumed()) {
                if (fragment instanceof VideoChannelFragment) {
                    ((VideoChannelFragment) fragment).refresh();
                    break;
                }
            }
        }
    }

    /**
     * Pages map one to one to mChannelData entries, and only the current page is moved to the
     * resumed state.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return mChannelData.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Entries of any other type get an empty title.
            Object data = mChannelData.get(position);
            if (data instanceof Channel) {
                Channel channel = (Channel) data;
                return channel.name;
            } else if (data instanceof CustomChannel) {
                CustomChannel channel = (CustomChannel) data;
                return channel.name;
            }
            return "";
        }

        @Override
        public Fragment getItem(int position) {
            // A CustomChannel page is built from its fragment class with the no-argument
            // constructor. If that throws, or the entry is neither type, a channel page for the
            // default channel id is shown instead.
            Object data = mChannelData.get(position);
            String channelId;
            if (data instanceof Channel) {
                Channel channel = (Channel) data;
                channelId = channel.id;
            } else {
                if (data instanceof CustomChannel) {
                    CustomChannel channel = (CustomChannel) data;
                    try {
                        return channel.fragmentClazz.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                channelId = SpHelper.getDefaultChannelId();
            }
            return VideoChannelFragment.newInstance(channelId);
        }
    }
}

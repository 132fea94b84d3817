/*
 * Shows a vertically paged, full-screen short-video feed. Pages of videos are requested, a share
 * of each page is flagged as ad items or mixed with draw ads, and the result is appended to the
 * adapter. Paging callbacks pick the page on screen, take its holder's video view and start
 * playback, fetching a play URL first when the item lacks one; video views three or more positions
 * away are destroyed. A double tap marks the current video liked. The more and wallpaper buttons
 * download the current video and then run a stored start action and end action, while ad items
 * drive a handler loop that shows and hides an overlay ad.
 */
package com.milavia.mango.video.tiny;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.sdk.SpHelper;
import com.ads.sdk.AnimationUtils;
import com.ads.sdk.ApiUrls;
import xyz.doikki.videoplayer.player.BaseVideoView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.ads.sdk.EmptyView;
import com.ads.sdk.HttpDownloader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.ads.sdk.Logger;
import com.ads.sdk.OnItemViewClickListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.ads.sdk.ReportUtils;
import com.ads.sdk.RequestCallback;
import com.ads.sdk.ResultCallback;
import com.ads.sdk.DisplayUtil;
import com.ads.sdk.ToastUtils;
import com.ads.sdk.VideoUtils;
import com.ads.sdk.VideoPage;
import com.ads.sdk.VideoRequest;
import com.milavia.ad.sdk.FunAdSdk;
import com.milavia.ad.sdk.FunAdSlot;
import com.milavia.ad.sdk.FunSimpleAdLoadListener;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.ad.AdHelper;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.player.custom.exo.TinyVideoView;
import com.milavia.mango.video.sdk.IReporter;
import com.milavia.mango.video.sdk.VideoSdk;
import com.milavia.mango.video.view.ViewPagerLayoutManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements the player state listener with empty bodies, so player state changes have no effect
 * here.
 */
@Keep
public class TinyVideoFragment extends BaseFragment implements BaseVideoView.OnStateChangeListener {

    private final String TAG = "Tiny";

    /**
     * Request codes for the storage permission prompt and the wallpaper screen; onActivityResult
     * only checks the wallpaper one.
     */
    private final int REQUEST_CODE_PERMISSION = 100;
    private final int REQUEST_CODE_WALLPAPER = 101;

    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecyclerView;
    private ViewPagerLayoutManager mViewPagerLayoutManager;

    private TinyVideoAdapter mAdapter;
    /**
     * Holder of the page selected last; the double tap, play and ad loop act on its like view,
     * video view and overlay.
     */
    private TinyVideoAdapter.VideoViewHolder mCurrentPlayHolder;
    /**
     * Item of the selected page; the download callbacks read and write it when they run, not when
     * they are set up.
     */
    private Video mCurVideo;

    /**
     * -1 means no page is selected; onResume skips resuming then, and a refresh or view teardown
     * sets it back.
     */
    private int mCurPos = -1;
    /**
     * Handler bound to the creating thread's looper; it only carries the ad loop, so
     * removeCallbacksAndMessages(null) cancels that loop.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts ad loop ticks since the last reset: even ticks show the ad, odd ticks hide it.
     */
    private int mRunCount = 0;

    private EmptyView mEmptyView;
    private ConstraintLayout mContainer;

    private ImageView mLoading;

    /**
     * View of the holder being played; onPause, onResume and page release act on it.
     */
    private TinyVideoView mVideoView;
    /**
     * Each video view handed to play since the last release; checkAndReleaseVideoView prunes it by
     * distance.
     */
    private Set<TinyVideoView> mVideoViewSet = new HashSet<>();

    /**
     * Page last requested, starting at 1.
     */
    private int mPageIndex = 1;

    /**
     * Set when the ad closes before the file exists, so the download end action applies the
     * wallpaper instead of the ad close.
     */
    private boolean mWallpaperSetNeeded;

    /**
     * Plays the like animation at the touch point, marks the current video liked and stores it
     * back at mCurPos, then swaps the bound holder's icon to the red one at once instead of
     * waiting for a rebind.
     */
    private ResultCallback<MotionEvent> mDoubleTapCallback = new ResultCallback<MotionEvent>() {
        @Override
        public void onResult(MotionEvent result) {
            AnimationUtils.showLikeAnimation(getActivity(), result.getX(), result.getY());

            if (mCurVideo != null) {
                mCurVideo.like = true;
                mAdapter.updateItem(mCurPos, mCurVideo);
                if (mCurrentPlayHolder != null) {
                    mCurrentPlayHolder.likeView.setCompoundDrawablesWithIntrinsicBounds(
                            0, mCurVideo.like ? R.drawable.video_praise_red : R.drawable.video_praise_white, 0, 0);
                }
            }
        }
    };

    /**
     * Handles the more and wallpaper buttons of a page; other view ids are ignored. Nothing
     * happens without a current video, and without storage permission the prompt is shown and this
     * click is dropped, so the user taps again after granting.
     */
    private OnItemViewClickListener<Video> mOnItemViewClickListener = new OnItemViewClickListener<Video>() {
        @Override
        public void onItemClick(View view, Video item, int position) {
            if (mCurVideo == null) {
                return;
            }
            if (!checkStoragePermission()) {
                return;
            }
            if (view.getId() == R.id.more) {
                IReporter reporter = VideoSdk.getInstance().getReporter();
                if (reporter != null) {
                    reporter.reportEvent("click_download_lady_video");
                }

                // The start action runs right after the download is handed off; the end action
                // runs only when it succeeds.
                mDownloadStart = new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.video_download_start_tip, Toast.LENGTH_LONG);
                        AdHelper.showAd(getActivity(), VideoSdk.getInstance().getSid("sid_video_download"), null);
                    }
                };

                mDownloadEnd = new Runnable() {
                    @Override
                    public void run() {
                        mCurVideo.orientation = Video.ORIENTATION_PORTRAIT;

                        ToastUtils.show(R.string.video_download_end_tip, Toast.LENGTH_LONG);
                        // The media scanner broadcast makes the downloaded file visible to other
                        // apps such as the gallery; it goes out even when the user left the page.
                        VideoSdk.getInstance().getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mCurVideo.path)));
                    }
                };

                // With no play URL the download waits for fetchPlayUrl; the callback stores the
                // URL on the current video before starting.
                if (TextUtils.isEmpty(mCurVideo.playUrl)) {
                    VideoRequest.fetchPlayUrl(mCurVideo.videoId, url -> downloadForMore(url));
                    return;
                }
            } else if (view.getId() == R.id.wallpaper) {
                IReporter reporter = VideoSdk.getInstance().getReporter();
                if (reporter != null) {
                    reporter.reportEvent("click_set_wallpaper_lady_video");
                }

                // Cleared before each wallpaper attempt so a flag left by an earlier attempt
                // cannot apply the wallpaper for this one.
                mWallpaperSetNeeded = false;
                mDownloadStart = new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.wallpaper_prepare, Toast.LENGTH_LONG);
                        AdHelper.showAd(getActivity(),
                                VideoSdk.getInstance().getSid("sid_video_download"),
                                new SimpleAdInteractionListener() {
                                    @Override
                                    public void onAdClose(String sid) {
                                        super.onAdClose(sid);
                                        // Whichever finishes last applies the wallpaper: if the
                                        // file is already there when the ad closes it is applied
                                        // now, otherwise the flag hands the job to the download
                                        // end action.
                                        if (HttpDownloader.fileExists(mCurVideo.path)) {
                                            mWallpaperSetNeeded = false;
                                            VideoWallpaper.applyWallpaper(TinyVideoFragment.this, mCurVideo.path, REQUEST_CODE_WALLPAPER);
                                        } else {
                                            mWallpaperSetNeeded = true;
                                        }
                                    }

                                    @Override
                                    public void onAdError(String error) {
                                        // With no ad to wait for, the wallpaper follows the
                                        // download.
                                        onAdClose(null);
                                    }
                                });
                    }
                };

                mDownloadEnd = new Runnable() {
                    @Override
                    public void run() {
                        // A page left before the download came cannot open the wallpaper screen.
                        if (mWallpaperSetNeeded && isAlive()) {
                            VideoWallpaper.applyWallpaper(TinyVideoFragment.this, mCurVideo.path, REQUEST_CODE_WALLPAPER);
                        }
                    }
                };

                if (TextUtils.isEmpty(mCurVideo.playUrl)) {
                    VideoRequest.fetchPlayUrl(mCurVideo.videoId, url -> downloadForWallpaper(url));
                    return;
                }
            } else {
                return;
            }

            // Reached only when the URL is already known; both buttons share this path.
            startDownload(mCurVideo);
        }

        // Both helpers keep the fetched URL on the current video, so the file name and a later
        // play can use it, then start the download.
        private void downloadForWallpaper(String url) {
            mCurVideo.playUrl = url;
            startDownload(mCurVideo);
        }

        private void downloadForMore(String url) {
            mCurVideo.playUrl = url;
            startDownload(mCurVideo);
        }
    };

    /**
     * The file name is the absolute value of the URL's hash, so one URL always maps to one file; a
     * hash of -42 gives 42.mp4, while Integer.MIN_VALUE stays negative under Math.abs. The start
     * action is cleared after it runs, so it fires once per click.
     */
    private void startDownload(Video item) {
        String fileName = String.format("%s.mp4", Math.abs(item.playUrl.hashCode()));
        String tmpFilePath = VideoSdk.getInstance().getDownloadPath() + File.separator + fileName;
        HttpDownloader.downloadFile(item.playUrl, tmpFilePath, success -> onDownloadFinished(tmpFilePath, success));
        if (mDownloadStart != null) {
            mDownloadStart.run();
            mDownloadStart = null;
        }
    }

    /**
     * On success the path is stored on the current video and the end action runs once, then is
     * cleared; on failure only an error toast shows and the end action stays set until the next
     * click replaces it.
     */
    private void onDownloadFinished(String tmpFilePath, Boolean success) {
        if (success) {
            mCurVideo.path = tmpFilePath;
            if (mDownloadEnd != null) {
                mDownloadEnd.run();
                mDownloadEnd = null;
            }
        } else {
            ToastUtils.show(R.string.video_download_error_tip);
        }
    }

    /** download end call runnable */
    private Runnable mDownloadEnd;

    /** download start call runnable */
    private Runnable mDownloadStart;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static TinyVideoFragment newInstance() {
        Bundle args = new Bundle();
        TinyVideoFragment fragment = new TinyVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not taken from the
        // container.
        return inflater.inflate(R.layout.video_sdk_tiny_video_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContainer = view.findViewById(R.id.container);

        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRecyclerView = view.findViewById(R.id.recycler_view);

        mLoading = view.findViewById(R.id.tiny_video_loading);

        // The adapter gets the double tap callback and the click listener, which forward taps back
        // to this fragment.
        mAdapter = new TinyVideoAdapter(getActivity(), mDoubleTapCallback);
        mAdapter.setOnItemClickListener(mOnItemViewClickListener);

        mViewPagerLayoutManager = new ViewPagerLayoutManager(getActivity(), OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mViewPagerLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Keeps up to three detached item views cached before they go back to the shared pool.
        mRecyclerView.setItemViewCacheSize(3);
        mRecyclerView.setAdapter(mAdapter);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Load more runs only when the footer is pulled, not on reaching the end, and content does
        // not scroll to show new items after loading.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doRequest(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                doRequest(false);
            }
        });
        // The pager reports which single page fills the screen; onSelected takes child 0 as that
        // page.
        mViewPagerLayoutManager.setOnViewPagerListener(new ViewPagerLayoutManager.OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                Logger.d(TAG, "onInitComplete");
                // The first page becomes the selection once the layout has children.
                mCurPos = 0;
                onSelected(mCurPos);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Logger.d(TAG, "onPageSelected position = " + position + " isBottom = " + isBottom);
                // Repeated reports for the same page do not restart playback.
                if (mCurPos == position) {
                    return;
                }
                mCurPos = position;
                onSelected(mCurPos);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Logger.d(TAG, "onPageRelease , isNext = " + isNext + " position = " + position + " mCurPos = " + mCurPos);
                // Only the page being played stops; releasing a neighbour leaves the current
                // player alone.
                if (mCurPos == position && mVideoView != null) {
                    mVideoView.stopPlayback();
                    Logger.d(TAG, "onChildViewDetachedFromWindow onPageRelease" + mVideoView);
                }
            }
        });

        // The first load is a refresh, which clears the adapter once data arrives.
        showLoading();
        doRequest(true);

        IReporter reporter = VideoSdk.getInstance().getReporter();
        if (reporter != null) {
            reporter.reportEvent("show_lady_video_page");
        }
    }

    /**
     * Shows the refresh header, which reaches doRequest(true) through the refresh listener.
     */
    public void refresh() {
        mRefreshLayout.autoRefresh();
    }

    /**
     * A positive start page from SpHelper always wins. Otherwise a refresh starts at page 1 and
     * load-more takes the next page, so mPageIndex 3 becomes 4.
     */
    private void doRequest(final boolean isRefresh) {
        int start = SpHelper.getStartPage();
        if (start <= 0) {
            start = isRefresh ? 1 : mPageIndex + 1;
        }

        // Stored before the request, which builds its URL from it; it stays even if the request
        // fails, so a load-more after a failed page 4 asks for page 5.
        mPageIndex = start;

        request(isRefresh);
    }

    /**
     * Results are dropped once the fragment is no longer alive. A refresh clears the list only
     * when the response holds videos, so an empty or failed refresh keeps the items already shown.
     */
    private void request(final boolean isRefresh) {
        VideoRequest.request(ApiUrls.getTinyVideoUrl(mPageIndex), new RequestCallback<VideoPage>() {
            @Override
            public void onSuccess(VideoPage response) {
                if (!isAlive()) {
                    return;
                }
                List<Video> videos = new ArrayList<>();
                if (response != null && response.videos != null && !response.videos.isEmpty()) {
                    // The cursor is saved only from a non-empty page.
                    SpHelper.saveCursor(response.cursor);
                    if (isRefresh) {
                        mAdapter.clear();
                        releaseAllVideoView();
                        // With -1 the next report for position 0 counts as a change instead of
                        // being skipped as the same page.
                        mCurPos = -1;
                        mRecyclerView.scrollToPosition(0);
                    }
                    videos.addAll(response.videos);
                    // Drops null entries, since dataInsertAd and the adapter read fields of each
                    // item.
                    videos.removeAll(Collections.singletonList(null));
                }

                // Success and failure both end here, so the header and footer always finish and
                // the empty view is rechecked.
                checkRequest(videos);
            }

            @Override
            public void onError(Throwable e, boolean isParseError) {
                if (!isAlive()) {
                    return;
                }
                checkRequest(new ArrayList<Video>());
            }
        });
    }

    private void checkRequest(List<Video> videos) {
        dataInsertAd(videos);
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        toggleEmpty();
    }

    /**
     * Flags a share of the new items as ad items and, when a draw ad is ready, lets VideoUtils mix
     * draw ads into the list before it is appended.
     */
    private void dataInsertAd(List<Video> videos) {
        if (videos.isEmpty()) {
            return;
        }

        if (SpHelper.isAdEnabled()) {
            // marks a random share of the loaded items as ad items
            List<Video> copyList = new ArrayList<>(videos);
            int total = copyList.size();
            Collections.shuffle(copyList);
            // For 10 items and a ratio of 0.25, (int) 2.5 gives 2, so the first two of the
            // shuffled copy are flagged; min keeps a ratio above 1 from passing the list size. The
            // copy only reorders references, so the flags land on the same objects the adapter
            // gets, in their original order.
            int adCount = Math.min((int) (total * SpHelper.getTinyVideoPlayingRatio()), total);
            for (int i = 0; i < total; i++) {
                if (i < adCount) {
                    copyList.get(i).setType(Video.TYPE_TINY_AD);
                }
            }
        }

        String sid = VideoSdk.getInstance().getSid("sid_tiny_video_draw");
        // Draw ads are mixed in only when ads are on and the draw slot has already loaded;
        // otherwise the list goes in as it is.
        List<Video> adVideos = SpHelper.isAdEnabled() && FunAdSdk.getAdFactory().isAdReady(sid) ? VideoUtils.insertDrawAds(videos) : videos;
        mAdapter.appendItems(adVideos);
    }

    /**
     * Any old empty view is removed first, so at most one is attached; a new one covers the
     * container only when the adapter holds no items, and tapping it retries a refresh.
     */
    private void toggleEmpty() {
        hideLoading();

        if (mEmptyView != null) {
            mContainer.removeView(mEmptyView);
            mEmptyView = null;
        }

        if (mAdapter.getItemCount() == 0) {
            mEmptyView = new EmptyView(getActivity());
            mEmptyView.setBackgroundColor(Color.WHITE);
            mEmptyView.setText(getString(R.string.tap_to_retry));
            mEmptyView.setOnClickListener(v -> onEmptyViewClick(v));

            mContainer.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Removes the empty view at once so the loading animation shows while the retry runs.
     */
    private void onEmptyViewClick(View v) {
        mContainer.removeView(mEmptyView);
        mEmptyView = null;
        showLoading();
        doRequest(true);
    }

    /**
     * Takes the first attached child as the selected page. A missing child ends early, before the
     * ad loop is reset; a holder that is not a video holder leaves the previous holder and video
     * in place.
     */
    private void onSelected(final int position) {
        View view = mRecyclerView.getChildAt(0);
        if (view == null) {
            return;
        }
        // Stops the ad loop and clears the previous holder's overlay before switching.
        resetPlayingAd();
        final Video item = mAdapter.getItem(position);
        RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
        if (holder instanceof TinyVideoAdapter.VideoViewHolder) {
            mCurrentPlayHolder = (TinyVideoAdapter.VideoViewHolder) holder;
            mCurVideo = item;
            play(item, position);
        }
    }

    /**
     * Registers the holder's view and prunes distant ones. Then it either fetches a URL and
     * continues in startPlayback, or, when a URL is already set, carries on directly.
     */
    private void play(final Video item, final int position) {
        mVideoView = mCurrentPlayHolder.videoView;
        mVideoViewSet.add(mVideoView);

        // The tag of each view is read as its item position.
        checkAndReleaseVideoView(position);

        if (TextUtils.isEmpty(item.playUrl)) {
            mVideoView.hideCover();
            // Captured in a local so the callback sets the URL on this page's view even after
            // mVideoView moves on.
            TinyVideoView videoView = mVideoView;
            VideoRequest.fetchPlayUrl(item.videoId, url -> startPlayback(position, item, videoView, url));
        } else {
            // Continues only while the fragment is resumed; onResume later resumes the view.
            if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                return;
            }

            mVideoView.onPause();

            if (item.isTinyAd()) {
                showPlayingAdDelayed();
            }

            item.orientation = Video.ORIENTATION_PORTRAIT;
            reportPlay(item);
        }
    }

    private void startPlayback(int position, Video item, TinyVideoView videoView, String url) {
        // The adapter keeps the fetched URL so a later bind of this position does not need another
        // request. The URL goes to the view of the page it was fetched for; a page swiped away
        // before it came keeps it for its next selection and does not start now.
        mAdapter.setPlayUrl(url, position);
        videoView.setUrl(url);

        // E.g. page 5 is selected, then the user swipes to 6 before its URL comes back: mCurPos is
        // 6, so page 5 returns here.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED || position != mCurPos) {
            return;
        }

        mVideoView.onPause();

        if (item.isTinyAd()) {
            showPlayingAdDelayed();
        }

        item.orientation = Video.ORIENTATION_PORTRAIT;
        // The item gets the URL here, before reportPlay sends it.
        item.playUrl = url;
        reportPlay(item);
    }

    /**
     * Playing position 5 destroys views tagged 2 or 8 and keeps 3 to 7. The iterator's remove lets
     * the set shrink during the loop.
     */
    private void checkAndReleaseVideoView(int position) {
        Iterator<TinyVideoView> iterator = mVideoViewSet.iterator();
        while (iterator.hasNext()) {
            TinyVideoView videoView = iterator.next();
            int p = (Integer) videoView.getTag();
            if (Math.abs(position - p) >= 3) {
                videoView.destroy();
                iterator.remove();
            }
        }
    }

    /**
     * Null items are ignored. Each play goes to the reporter when one is set, and items from a
     * source are also recorded and reported by source id.
     */
    private void reportPlay(Video item) {
        if (item == null) {
            return;
        }

        IReporter reporter = VideoSdk.getInstance().getReporter();
        if (reporter != null) {
            reporter.reportPlay(item.videoId, item.title, item.playUrl, true);
        }

        if (VideoUtils.isSourceVideo(item)) {
            SpHelper.recordSource(item.sourceId);
            ReportUtils.reportSource(item.sourceId);
        }
    }

    /**
     * Cancels the pending ad tick, hides the overlay on the current holder and restarts the cycle
     * at the show step.
     */
    private void resetPlayingAd() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCurrentPlayHolder != null) {
            mCurrentPlayHolder.reset();
        }
        mRunCount = 0;
    }

    /**
     * The first tick comes 2 seconds after play starts; pending ticks are dropped first so only
     * one loop runs.
     */
    private void showPlayingAdDelayed() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(mAdRunnable, 2000);
    }

    /**
     * Reposts itself until cancelled. With a holder, even ticks show the ad and wait 10 s while
     * odd ticks hide it and wait 5 s, so the ad is up 10 s and down 5 s; with no holder it retries
     * every 5 s without counting.
     */
    private Runnable mAdRunnable = new Runnable() {
        @Override
        public void run() {
            long delayMillis = 5000;
            if (mCurrentPlayHolder != null) {
                if (mRunCount % 2 == 0) {
                    delayMillis = 10 * 1000;
                    mCurrentPlayHolder.showAdIfAvailable();
                } else {
                    mCurrentPlayHolder.reset();
                }
                mRunCount++;
            }
            mHandler.postDelayed(this, delayMillis);
        }
    };

    /**
     * Stops the playing view and the ad loop whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        resetPlayingAd();
    }

    /**
     * Resumes only when a page is selected and its holder is still a video holder; the ad loop
     * restarts for ad items.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCurPos >= 0) {
            if (mRecyclerView.findViewHolderForAdapterPosition(mCurPos) instanceof TinyVideoAdapter.VideoViewHolder) {
                if (mVideoView != null) {
                    mVideoView.resumePlayback();
                }
            }
        }

        if (mCurVideo != null && mCurVideo.isTinyAd()) {
            showPlayingAdDelayed();
        }
    }

    /**
     * Returns true only when write access is already granted; otherwise it shows the prompt and
     * returns false, and the caller drops the click.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * The loading image's drawable must be an AnimationDrawable, or the cast fails.
     */
    private void hideLoading() {
        mLoading.setVisibility(View.GONE);
        ((AnimationDrawable)mLoading.getDrawable()).stop();
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        ((AnimationDrawable)mLoading.getDrawable()).start();
    }

    /**
     * Player state changes are ignored.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {

    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    /**
     * Releases all players, cancels the ad loop and destroys the three ad slots before the view
     * goes away; mCurPos returns to -1 so a new view starts from the first page.
     */
    @Override
    public void onDestroyView() {
        releaseAllVideoView();
        mHandler.removeCallbacksAndMessages(null);
        mCurPos = -1;
        FunAdSdk.getAdFactory().destroyAd(VideoSdk.getInstance().getSid("sid_video_download"));
        FunAdSdk.getAdFactory().destroyAd(VideoSdk.getInstance().getSid("sid_tiny_video_draw"));
        AdManager.destroy(VideoSdk.getInstance().getSid("sid_tiny_video_playing"));
        super.onDestroyView();
    }

    /**
     * The adapter releases its players; clearing the set keeps checkAndReleaseVideoView from
     * touching them again.
     */
    private void releaseAllVideoView() {
        mAdapter.releaseAllVideos();
        mVideoViewSet.clear();
    }

    /**
     * Loads the playing and draw ad slots ahead of time. The draw slot's width is the screen width
     * in dp, e.g. 1080 px at density 3 gives 360. The empty listener ignores load results, and
     * dataInsertAd checks readiness later.
     */
    private void preloadAd() {
        AdManager.get(VideoSdk.getInstance().getSid("sid_tiny_video_playing")).load(getActivity());

        String sid = VideoSdk.getInstance().getSid("sid_tiny_video_draw");
        int width = getResources().getDisplayMetrics().widthPixels;
        FunAdSlot slot = new FunAdSlot.Builder()
                .setSid(sid)
                .setExpressWidth(Math.round(width / DisplayUtil.density))
                .build();
        FunAdSdk.getAdFactory().loadAd(getActivity(), slot, new FunSimpleAdLoadListener() {});
    }

    /**
     * Preloads ads with the host activity once it is created.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        preloadAd();
    }

    /**
     * Only a successful return from the wallpaper screen shows a toast; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_WALLPAPER && resultCode == Activity.RESULT_OK) {
            showToast(getString(R.string.wallpaper_set_success));
        }
    }
}

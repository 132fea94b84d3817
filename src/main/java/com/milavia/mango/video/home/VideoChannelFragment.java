/*
 * Shows one channel's videos in a pull-to-refresh list and plays one row at a time inline, in a
 * single shared player that moves between rows. When the view is created it shows the channel's
 * cached JSON list, or requests page one if no list is cached. Each non-empty response is cached,
 * may have a shuffled share of its unlocked items marked as opening-ad items, and is appended to
 * the adapter. Tapping a row's child plays it inline, behind an unlock ad if the item is locked.
 * Tapping the row opens the detail screen with the player's window bounds, and the player is
 * reattached to its row on resume. Scrolling the playing row away, refreshing or pausing releases
 * the player. Skip plays the next related video of the current item.
 */
package com.milavia.mango.video.home;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.sdk.ItemChildClickListener;
import com.ads.sdk.OnItemClickListener;
import com.ads.sdk.ToastUtils;
import com.ads.sdk.EmptyView;
import com.ads.sdk.GestureView;
import com.ads.sdk.ResultCallback;
import com.ads.sdk.DisplayUtil;
import com.ads.sdk.VideoPage;
import com.ads.sdk.RequestCallback;
import com.ads.sdk.ExtraView;
import com.ads.sdk.MainThreadExecutor;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.ads.sdk.ReportUtils;
import com.ads.sdk.HttpDownloader;
import com.ads.sdk.ApiUrls;
import com.ads.sdk.VideoRequest;
import com.ads.sdk.VideoUtils;
import com.ads.sdk.JsonUtils;
import com.ads.sdk.LogUtils;
import com.ads.sdk.SpHelper;
import com.ads.sdk.VideoPlayer;
import com.ads.sdk.VideoController;
import xyz.doikki.videocontroller.component.TitleView;
import com.ads.sdk.ScreenView;
import com.ads.sdk.CoverImageView;
import com.ads.sdk.BackPressManager;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.ad.AdHelper;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.base.BaseFragment;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.helper.ViewMoveHelper;
import com.milavia.mango.video.player.custom.ui.PlayAdView;
import com.milavia.mango.video.sdk.IReporter;
import com.milavia.mango.video.sdk.VideoSdk;
import com.milavia.mango.video.view.LightTextView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is itself the listener for the adapter, the row and child clicks, the ad view, the
 * gesture view and the player states, so every callback lands here. Inline play is described by
 * three fields together: mVideoView, mCurPos and mCurrPlayHolder.
 */
@Keep
public class VideoChannelFragment extends BaseFragment implements
        ItemChildClickListener<Video>, OnItemClickListener<Video>, PlayAdView.Listener, GestureView.Listener,
        VideoPlayer.StateListener, VideoAdapter.Listener {
    private final String TAG = "VideoList";

    private EmptyView mEmptyView;
    private ConstraintLayout mListRoot;
    private String mChannelId;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    public VideoAdapter mAdapter;
    public VideoPlayer mVideoView;
    /**
     * Holder of the row that hosts the player or last hosted it; it is set from
     * findViewHolderForAdapterPosition, and onRefresh clears it.
     */
    private VideoAdapter.VideoViewHolder mCurrPlayHolder;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mRefreshTip;
    /**
     * Page last requested; doRequest prefers the page index stored for the channel and falls back
     * to this value plus one only for load-more.
     */
    private int mPageIndex = 1;
    private VideoController mController;
    private CoverImageView mCoverView;
    private TitleView mTitleView;
    /**
     * Adapter position of the row playing inline, or -1 when none; releaseVideoView and onSkip
     * reset it to -1 and tell the adapter -2 at the same time.
     */
    private int mCurPos = -1;
    /**
     * True while the list is not idle; the detach listener releases the player only then, so a row
     * detached by layout while idle keeps playing.
     */
    private boolean mScrolled;
    /**
     * Set when a row tap opens the detail screen; onPause then keeps the player running, and
     * onResume reattaches the player instead of only listening again.
     */
    private boolean mSkipToDetail;
    private LightTextView mLoadingText;
    private PlayAdView mVideoPlayAdView;
    /**
     * Queue of related videos for the current item; onSkip takes them from the front.
     */
    private List<Video> mCurrentRelations = new ArrayList<>();

    /**
     * Set when the player reports state 14 and cleared 200 ms after it returns to PLAYER_NORMAL;
     * while it is set, row detaches leave the player alone.
     */
    private boolean mFullScreenPendingToNormal = false;

    /**
     * Returns true here; a false value would disable the full-screen button in initVideoView and
     * make row taps do nothing except route locked items.
     */
    public boolean canPlayFullScreen(){
        return true;
    }

    /**
     * The channel id travels under the key "extra", which onCreate reads back with "" as its
     * default.
     */
    public static VideoChannelFragment newInstance(String channelId) {
        Bundle args = new Bundle();
        args.putString("extra", channelId);
        VideoChannelFragment fragment = new VideoChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannelId = getArguments().getString("extra", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_sdk_video_list_fragment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListRoot = view.findViewById(R.id.list_root);
        mLoadingText = view.findViewById(R.id.loading_text);
        mLoadingText.setText(VideoSdk.getInstance().getLoadingText());
        mRefreshTip = view.findViewById(R.id.refresh_tip);
        mAdapter = new VideoAdapter(getActivity());
        mAdapter.setLifecycle(getLifecycle());
        mAdapter.setOnItemChildClickListener(this);
        mAdapter.setItemClickListener(this);
        mAdapter.setListener(this);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any state other than SCROLL_STATE_IDLE, dragging or settling alike, counts as
                // scrolling.
                mScrolled = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (!mScrolled) {
                    LogUtils.e(TAG, "onChildViewDetachedFromWindow return because not scroll");
                    return;
                }

                if (mFullScreenPendingToNormal) {
                    LogUtils.e(TAG, "onChildViewDetachedFromWindow return because fullscreen to normal");
                    return;
                }
                VideoPlayer videoPlayer = view.findViewById(R.id.video_video_player);
                // The id lookup finds a player only in the row it is currently added to, and the
                // identity check rules out any other view carrying the same id.
                if (videoPlayer == null || videoPlayer != mVideoView) {
                    return;
                }
                if (!mVideoView.isFullScreen()) {
                    LogUtils.e(TAG, "onChildViewDetachedFromWindow");
                    if (mCurrPlayHolder != null) {
                        mCurrPlayHolder.reset();
                    }
                    releaseVideoView();
                }
            }
        });
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Releases the player and drops the holder before the request, because the
                // response clears the adapter and the old rows are rebound.
                releaseVideoView();
                if (mCurrPlayHolder != null) {
                    mCurrPlayHolder.reset();
                    mCurrPlayHolder = null;
                }
                doRequest(true);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more passes false, so the response is appended to the list instead of
                // replacing it.
                doRequest(false);
            }
        });
        initVideoView();
        checkCache();
        IReporter reporter = VideoSdk.getInstance().getReporter();
        if (reporter != null) {
            reporter.reportEvent("show_video_item_page");
        }
    }

    public VideoPlayer getVideoView() {
        // The player is shared under the key "video" through BackPressManager and created lazily
        // once. It uses the application context so it can outlive this fragment's activity and be
        // reused by the detail screen.
        VideoPlayer videoPlayer = BackPressManager.get("video");
        if (videoPlayer == null){
            videoPlayer = new VideoPlayer(getActivity().getApplicationContext());
            // The id lets the detach listener find the player inside a row with findViewById.
            videoPlayer.setId(R.id.video_video_player);
            BackPressManager.add(videoPlayer,"video");
        }
        return videoPlayer;
    }

    private void initVideoView() {
        // Builds one controller for the fragment's whole life, holding cover, gesture, title,
        // screen, extra and ad components. The per-row prepare view is added later by startPlay
        // and restoreVideoView as a dissociate component, and the controller is attached to the
        // player only there.
        mVideoView = getVideoView();
        mController = new VideoController(getActivity());
        mCoverView = new CoverImageView(getActivity());
        mController.addControlComponent(mCoverView);
        mController.addControlComponent(new GestureView(getActivity()).setListener(this));
        mTitleView = new TitleView(getActivity());
        mController.addControlComponent(mTitleView);
        ScreenView screenView = new ScreenView(getActivity());
        if (!canPlayFullScreen()){
            screenView.disableFullScreen();
        }
        mController.addControlComponent(screenView);
        ExtraView extraView = new ExtraView(getActivity());
        mController.addControlComponent(extraView);
        mVideoPlayAdView = new PlayAdView(getActivity());
        mVideoPlayAdView.setListener(this);
        mController.addControlComponent(mVideoPlayAdView);
    }

    private void removeEmptyViewAndRefresh(View view) {
        // Called when the retry view is tapped; autoRefresh then reaches onRefresh, and so
        // doRequest(true).
        mListRoot.removeView(mEmptyView);
        mEmptyView = null;
        mRefreshLayout.autoRefresh();
    }

    private void toggleEmpty() {
        // Any earlier retry view is removed first, so repeated calls never stack views; a new
        // full-size one is added only while the adapter is empty.
        if (mEmptyView != null) {
            mListRoot.removeView(mEmptyView);
            mEmptyView = null;
        }
        if (mAdapter.getItemCount() == 0) {
            mEmptyView = new EmptyView(getActivity());
            mEmptyView.setText(getString(R.string.tap_to_retry));
            mEmptyView.setOnClickListener(this::removeEmptyViewAndRefresh);
            mListRoot.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * 检测缓存然后选择请求 Check cache
     */
    private void checkCache(){
        // Any parse or request failure clears the cached JSON, so a corrupt cache is not read
        // again on the next launch. The loading text then gives way to the retry view, as after a
        // failed request.
        try {
            List<Video> videos = new ArrayList<>();
            String json = SpHelper.get("video_list_" + mChannelId);
            if (!TextUtils.isEmpty(json)) {
                videos = JsonUtils.fromJsonArray(json, Video[].class);
            }

            // A non-empty cache is shown with no network request; fresh data comes only from
            // pull-to-refresh or load-more.
            if(!videos.isEmpty()){
                checkRequest(videos);
            }else{
                doRequest(true);
            }
        } catch (Exception e) {
            SpHelper.put("video_list_" + mChannelId, "");
            checkRequest(new ArrayList<>());
        }
    }

    /**
     * 处理接口返回结果 disposal interface returns result
     * @param videos  视频列表
     */
    private void checkRequest(List<Video> videos){
        // Marks opening-ad items only on the channel configured for ads, while ads are enabled.
        // The shuffled copy is what gets shown, so the display order is random too. Example: with
        // 10 videos and a ratio of 0.3, random is min(3, 10) = 3, and the first three unlocked
        // videos after the shuffle become TYPE_OPEN_AD. Locked videos are skipped and don't count,
        // and a ratio above 1 is capped at size.
        if (TextUtils.equals(SpHelper.getAdChannelId(), mChannelId) && SpHelper.isAdEnabled()
                && !videos.isEmpty()) {
            // The copy holds the same Video objects, so setType also changes the items in the
            // caller's list.
            List<Video> copy = new ArrayList<>(videos);
            int size = copy.size();
            Collections.shuffle(copy);
            int random = Math.min((int) (size * SpHelper.getVideoStartAdRatio()), size);
            int index = 0;
            for (Video video : copy) {
                if (video.isLockedCategory()) {
                    continue;
                }
                if (++index <= random) {
                    video.setType(Video.TYPE_OPEN_AD);
                }
            }
            handleResult(copy);
        } else {
            handleResult(videos);
        }
    }

    private void doRequest(boolean first) {
        // A positive stored index wins for refresh and load-more alike. Example: with no stored
        // index and mPageIndex 2, load-more requests page 3 and refresh requests page 1.
        int pageIndex = SpHelper.getPageIndex(mChannelId);
        if (pageIndex <= 0) {
            pageIndex = first ? 1 : mPageIndex + 1;
        }
        mPageIndex = pageIndex;
        request(first);
    }

    private void request(boolean first) {
        VideoRequest.request(ApiUrls.videoList(mChannelId, mPageIndex), new RequestCallback<VideoPage>() {
            @Override
            public void onSuccess(VideoPage result) {
                // The callback can arrive after the view is gone; isAlive stops it from touching
                // views.
                if (!isAlive()) {
                    return;
                }
                List<Video> videos = new ArrayList<>();
                // Only a non-empty answer clears or changes anything. On an empty answer or a
                // failure, the list stays as it is and checkRequest just ends the refresh and
                // updates the retry view.
                if (result != null && result.videos != null && !result.videos.isEmpty()) {
                    // The server's page number is stored, and the next doRequest starts from it.
                    SpHelper.putPageIndex(mChannelId, result.page);
                    if (first) {
                        // On refresh the old items are dropped just before the new ones are
                        // appended, so the list is replaced rather than merged.
                        mAdapter.setVideos(Collections.<Video>emptyList());
                        showRefreshTip(result.videos.size());
                    }
                    videos.addAll(result.videos);
                    // Removes every null entry before caching and display.
                    videos.removeAll(Collections.singletonList(null));
                    MainThreadExecutor.post(() -> {
                        SpHelper.put("video_list_" + mChannelId, JsonUtils.toJson(videos));
                    });
                }
                checkRequest(videos);
            }

            @Override
            public void onError(Throwable e, boolean isParseError) {
                if (!isAlive()) {
                    return;
                }
                checkRequest(new ArrayList<>());
            }
        });
    }

    private void handleResult(List<Video> videos){
        // Both finish calls run whichever gesture started the request; the loading text is hidden
        // once the first result arrives, even if that result is empty.
        if (!videos.isEmpty()) {
            List<Video> videoList = VideoUtils.processList(videos);
            mAdapter.appendVideos(videoList);
        }
        toggleEmpty();
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mLoadingText.setVisibility(View.GONE);
        mLoadingText.stopAnimation();
    }

    /**
     * 播放下一个视频 Play the next video
     *
     * @param video 下一个视频 Next video
     */
    private void playNext(Video video){
        // Reuses the player already attached at mCurPos: the row's item is replaced by the related
        // video in the adapter and rebound, and mCurPos stays the same.
        mTitleView.setTitle(video.title);
        mCoverView.setCover(video.cover);
        mAdapter.updateVideo(mCurPos, video);
        if (mCurrPlayHolder != null) {
            mCurrPlayHolder.bind(video);
        }

        if (!TextUtils.isEmpty(video.playUrl)) {
            mVideoView.release();
            mVideoView.setUrl(video.playUrl);
            mVideoView.start();
            reportPlay(video);
        } else {
            // Without a URL, play waits for fetchPlayUrl and continues in playInVideoView.
            VideoRequest.fetchPlayUrl(video.videoId, url -> playInVideoView(video, url));
        }
    }

    private void resetFullScreenState() {
        // Reattaches the player to the row at mCurPos after full screen ends, then clears the flag
        // so the detach listener works again.
        restoreVideoView();
        mFullScreenPendingToNormal = false;
    }

    private void playInVideoView(Video video, String url){
        // A URL that arrives while the fragment is hidden is dropped and not stored.
        if(isHidden()){
            return;
        }
        // Stored on the item, so a later play or download skips the fetch.
        video.playUrl = url;
        mVideoView.release();
        mVideoView.setUrl(url);
        mVideoView.start();
        reportPlay(video);
    }

    private void runAfterUnlock(Runnable task, Boolean complete) {
        // Shows the unlock ad; the task runs only after the ad closes.
        unlock(task);
    }

    private void playVideoAt(Video video, int position) {
        // A locked item is unlocked locally, and its row is redrawn before play starts.
        if (video.isLocked()) {
            video.unlock();
            mAdapter.updateVideo(position, video);
        }
        if (!TextUtils.isEmpty(video.playUrl)) {
            startPlay(video, position);
        } else {
            VideoRequest.fetchPlayUrl(video.videoId, url -> startPlayWithUrl(video, position, url));
        }
    }

    private void startPlayWithUrl(Video video, int position, String url){
        // The row is updated with the URL before startPlay, which returns early on an empty URL.
        video.playUrl = url;
        mAdapter.updateVideo(position, video);
        startPlay(video, position);
    }

    @Override
    public void onItemChildClick(Video item, int position) {
        item.setChannelId(mChannelId);
        // The previous row's UI is reset only when another row is tapped; tapping the same row
        // keeps its state.
        if(mCurPos != position && mCurrPlayHolder != null){
            mCurrPlayHolder.reset();
        }
        Runnable unlockTask = () -> playVideoAt(item, position);
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof VideoAdapter.VideoViewHolder) {
            mCurrPlayHolder = (VideoAdapter.VideoViewHolder) holder;
        }
        if (item.isLocked()) {
            if (mCurrPlayHolder != null) {
                // For a locked item, the lock view calls back once the user confirms, and that
                // starts the unlock ad; if the row is not on screen, nothing happens.
                mCurrPlayHolder.prepareView.showLock((complete)->{
                    runAfterUnlock(unlockTask,complete);
                });
            }
        } else {
            if (mCurrPlayHolder != null) {
                mCurrPlayHolder.prepareView.hideLock();
            }
            unlockTask.run();
        }
    }

    @Override
    public void onItemClick(Video item, int position) {
        item.setChannelId(mChannelId);
        if (!canPlayFullScreen()){
            return;
        }
        // Locked items go through the inline unlock flow instead of opening the detail screen.
        if (item.isLocked()) {
            onItemChildClick(item, position);
            return;
        }
        mSkipToDetail = true;
        boolean playedAnother;
        // For the row already current, the player keeps running and the detail screen gets
        // playedAnother = true. For any other row, the old play is released and mCurPos moves to
        // the tapped row so that onResume reattaches the player there.
        if (mCurPos == position) {
            playedAnother = true;
        } else {
            releaseVideoView();
            mController.setPlayState(VideoPlayer.STATE_IDLE);
            mCurPos = position;
            playedAnother = false;
        }

        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof VideoAdapter.VideoViewHolder) {
            mCurrPlayHolder = (VideoAdapter.VideoViewHolder) holder;
            ViewMoveHelper.ViewAttr attr = new ViewMoveHelper.ViewAttr();
            int[] location = new int[2];
            // The window position and measured size of the row's player container give the detail
            // screen its starting bounds.
            mCurrPlayHolder.playerContainer.getLocationInWindow(location);
            attr.setX(location[0]);
            attr.setY(location[1]);
            attr.setWidth(mCurrPlayHolder.playerContainer.getMeasuredWidth());
            attr.setHeight(mCurrPlayHolder.playerContainer.getMeasuredHeight());
            VideoDetailActivity.start(getActivity(), item, attr, playedAnother, false);
            // The detail screen reports video switches back through videoChanged, which updates
            // the row at mCurPos.
            VideoDetailActivity.setVideoChangeCallback(this::videoChanged);
        }
    }

    @Override
    public void onMoreClick(View view, Video item, int position) {
        if (item.isLocked()) {
            ToastUtils.show(R.string.unlock_tip);
            onItemChildClick(item, position);
            return;
        }
        if (SpHelper.isAdEnabled()) {
            String sid = VideoSdk.getInstance().getSid("sid_video_download");
            // The ad is shown with a null listener, so the download does not wait for it.
            AdHelper.showAd(getActivity(), sid, null);
        }
        if (TextUtils.isEmpty(item.playUrl)) {
            VideoRequest.fetchPlayUrl(item.videoId, url -> downloadWithUrl(item, url));
        } else {
            startDownload(item);
        }
    }

    private void downloadWithUrl(Video video, String url){
        video.playUrl = url;
        startDownload(video);
    }

    private void startDownload(Video item){
        // The file name is the absolute hash code of the URL, so the same URL always maps to the
        // same file name.
        String fileKeyName = Math.abs(item.playUrl.hashCode()) + "";
        HttpDownloader.downloadFile(item.playUrl,
                VideoSdk.getInstance().getDownloadPath() + File.separator
                        + String.format("%s.mp4", fileKeyName),
                this::showDownloadResult);
        // The toasts take the string ids, so they need no fragment: the user may have left the
        // screen before the play URL or the download came.
        ToastUtils.show(R.string.video_download_start_tip, Toast.LENGTH_LONG);
    }

    private void showDownloadResult(Boolean success) {
        ToastUtils.show(success ? R.string.video_download_end_tip : R.string.video_download_error_tip);
    }

    private void unlock(Runnable task) {
        // On close, the task is posted 500 ms later on the main thread. On an ad error the task
        // never runs, and the lock is reset so the user can tap again.
        String sid = VideoSdk.getInstance().getSid("sid_video_unlock");
        AdHelper.showAd(getActivity(), sid, new SimpleAdInteractionListener() {
            @Override
            public void onAdClose(String sid) {
                super.onAdClose(sid);
                if (task != null) {
                    MainThreadExecutor.postDelayed(task, 500);
                }
            }

            @Override
            public void onAdError(String error) {
                super.onAdError(error);
                if (mCurrPlayHolder != null) {
                    mCurrPlayHolder.prepareView.resetLock();
                }
            }
        });
    }

    public void startPlay(Video video, int position) {
        // Returns early in two cases: the URL is empty, or this position is already playing.
        if (TextUtils.isEmpty(video.playUrl)) {
            LogUtils.e(TAG, "startPlay return , playUrl is empty");
            return;
        }

        if (mCurPos == position && mVideoView.isPlaying()) {
            LogUtils.e(TAG, "startPlay return , mCurPos == position , and is Playing");
            return;
        }
        //如果之前有播放位置，需要释放之前的视频
        //If a video was played before, it needs to be released first
        if (mCurPos != -1) {
            LogUtils.e(TAG, "startPlay release old");
            releaseVideoView();
        }
        // The old related list is cleared before the new fetch, and a late answer for an item no
        // longer playing is dropped, so onSkip never plays related videos from a previous item.
        mCurrentRelations.clear();
        VideoRequest.fetchRelations(video.categoryIds, relations -> {
            // mCurPos is compared when the answer arrives, which is after it has been updated
            // below.
            if (mAdapter.getItem(mCurPos) == video) {
                addRelatedVideos(relations);
            }
        });

        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof VideoAdapter.VideoViewHolder) {
            mCurrPlayHolder = (VideoAdapter.VideoViewHolder) holder;
        } else {
            // With no visible holder, the method stops after releasing, and mCurPos stays -1.
            return;
        }
        mCurrPlayHolder.prepare();

        // Removes the previous row's prepare view from the controller before this row's prepare
        // view is added.
        mController.removeAllDissociateComponents();
        mController.addControlComponent(mCurrPlayHolder.prepareView, true);
        // A View can have only one parent; adding the player without first removing it from the
        // old row would throw.
        VideoUtils.removeFromParent(mVideoView);
        mVideoView.setVideoController(mController);
        mCurrPlayHolder.playerContainer
                .addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Drops every state listener already on the shared player, so callbacks to this fragment
        // are not doubled.
        mVideoView.clearOnStateChangeListeners();
        mVideoView.addOnStateChangeListener(this);

        mTitleView.setTitle(video.title);
        mCoverView.setCover(video.cover);
        mVideoView.setUrl(video.playUrl);
        // Items marked TYPE_OPEN_AD in checkRequest tell the controller to show its start extra.
        mController.setStartExtraNeed(video.isOpenAd());
        // When not resumed, the URL is set but play does not start; mCurPos is still recorded.
        if (isResumed()) {
            mVideoView.start();
            reportPlay(video);
        }
        mCurPos = position;
        mAdapter.setPlayingPosition(mCurPos);
    }

    private void addRelatedVideos(List<Video> videos){
        mCurrentRelations.addAll(videos);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While opening the detail screen, the player keeps running for the handoff; in every case
        // the row UI is reset and the ad view is paused.
        if (!mSkipToDetail && mVideoView != null) {
            releaseVideoView();
        }
        if (mCurrPlayHolder != null) {
            mCurrPlayHolder.reset();
        }
        if (mVideoPlayAdView != null) {
            mVideoPlayAdView.pause();
        }
    }
    /**
     * 1、请注意这个方法只是临时将mVideoView从去除。
     * 2、如果你要彻底回收，请根据实际需要处理
     */
    private void releaseVideoView() {
        // Must run while attached, since getActivity() is dereferenced. Full screen is left and
        // portrait forced before the release, and afterwards no row is marked as playing.
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mVideoView.release();
        VideoUtils.removeFromParent(mVideoView);
        mCurPos = -1;
        mAdapter.setPlayingPosition(-2);
    }

    private void restoreVideoView(){
        LogUtils.e(TAG,"restoreVideoView");
        // Returns early if the row at mCurPos is off screen or its view has no tag. The tag is
        // expected to be the row's VideoViewHolder; a tag of another type would throw
        // ClassCastException.
        View itemView = mLinearLayoutManager.findViewByPosition(mCurPos);
        if (itemView == null) {
            return;
        }
        Object tag = itemView.getTag();
        if (tag == null){
            return;
        }
        mCurrPlayHolder = (VideoAdapter.VideoViewHolder) tag;
        mCurrPlayHolder.prepare();
        // The player is fetched again from BackPressManager because the detail screen may have used
        // it.
        mVideoView = BackPressManager.get("video");
        VideoUtils.removeFromParent(mVideoView);
        mVideoView.setVideoController(mController);
        mCurrPlayHolder.playerContainer
                .addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        mController.removeAllDissociateComponents();
        //恢复控制器状态
        //Restore Controller Status
        mController.addControlComponent(mCurrPlayHolder.prepareView, true);
        // Copies the player's current states into the controller, so the row UI matches playback
        // that kept going elsewhere.
        mController.setPlayState(mVideoView.getCurrentPlayState());
        mController.setPlayerState(mVideoView.getCurrentPlayerState());
        mController.restoreState();
        mVideoView.clearOnStateChangeListeners();
        mVideoView.addOnStateChangeListener(this);
        mAdapter.setPlayingPosition(mCurPos);
        // Returning from the detail screen with playback still running counts as a new play for
        // reporting.
        if(mSkipToDetail && mVideoView.isPlaying()){
            reportPlay(mAdapter.getItem(mCurPos));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mSkipToDetail) {
            restoreVideoView();
            mSkipToDetail = false;
        } else {
            // The player is shared, so this fragment registers again as its only listener. If
            // nothing is playing, every row is redrawn to clear stale play UI.
            if (mVideoView != null) {
                mVideoView.clearOnStateChangeListeners();
                mVideoView.addOnStateChangeListener(this);
                if (!mVideoView.isPlaying()) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void reportPlay(Video video) {
        // Reporting to the host is skipped when no reporter is set; source videos are also
        // recorded and reported on their own.
        if (video == null) {
            return;
        }
        IReporter reporter = VideoSdk.getInstance().getReporter();
        if (reporter != null) {
            reporter.reportPlay(video.videoId, video.title, video.playUrl, false);
        }
        if (VideoUtils.isSourceVideo(video)) {
            SpHelper.recordSource(video.sourceId);
            ReportUtils.reportSource(video.sourceId);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        LogUtils.e(TAG,"playerState = "+playerState);
        // Once the flag is set, the 200 ms delay before reattaching keeps the detach listener from
        // releasing the player while the layout settles.
        if (playerState == 14){
            mFullScreenPendingToNormal = true;
        }
        if (mFullScreenPendingToNormal && playerState == VideoPlayer.PLAYER_NORMAL){
            MainThreadExecutor.postDelayed(()->{
                resetFullScreenState();
            },200);
        }
    }

    @Override
    public void onRetryClick() {
        // Replays the current item through the child-click flow, so a locked item still goes
        // through the unlock ad.
        if (mCurPos != -1) {
            Video video = mAdapter.getItem(mCurPos);
            if (video != null) {
                onItemChildClick(video, mCurPos);
            }
        }
    }

    @Override
    public void onSkip() {
        LogUtils.d(TAG, "relations size is " + mCurrentRelations.size());
        // Each skip takes one related video from the front. When the queue is empty, inline play
        // ends: the row is redrawn while mCurPos still names it, and only then is mCurPos reset.
        if (!mCurrentRelations.isEmpty()) {
            playNext(mCurrentRelations.remove(0));
        } else {
            mVideoView.release();
            VideoUtils.removeFromParent(mVideoView);
            if (mCurrPlayHolder != null) {
                mCurrPlayHolder.reset();
                mAdapter.notifyItemChanged(mCurPos);
            }
            mCurPos = -1;
            mAdapter.setPlayingPosition(-2);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting mCurPos means a rebuilt view starts with no playing row.
        mCurPos = -1;
        // The shared player and the detail screen's callback outlive this view; neither keeps it.
        if (mVideoView != null) {
            mVideoView.removeOnStateChangeListener(this);
        }
        VideoDetailActivity.setVideoChangeCallback(null);
    }

    @Keep
    public void refresh() {
        mRecyclerView.scrollToPosition(0);
        mRefreshLayout.autoRefresh();
    }

    /**
     * 视频切换 进行更新
     *
     * Video switching updates
     * @param videoData 切换后的视频 The switched video
     */
    public void videoChanged(Video videoData) {
        // Ignored when no row is current; otherwise the row at mCurPos shows the new video in
        // place, without moving the player.
        if(mCurPos > -1){
            mTitleView.setTitle(videoData.title);
            mCoverView.setCover(videoData.cover);
            mAdapter.updateVideo(mCurPos, videoData);
            if (mCurrPlayHolder != null) {
                mCurrPlayHolder.bind(videoData);
            }
        }

    }

    @Keep
    public boolean onBackPressed() {
        // Returns whatever BackPressManager reports for the shared player's key.
        return BackPressManager.handleBack("video");
    }

    private void showRefreshTipView() {
        mRefreshTip.setVisibility(View.VISIBLE);
    }

    private void hideRefreshTip() {
        // The end action may run after the view is gone, so the view is checked first.
        if (isAlive()) {
            mRefreshTip.setVisibility(View.GONE);
        }
    }

    private void hideRefreshTipDelayed(int height) {
        if (!isAlive()) {
            return;
        }
        // Waits one second while visible, then slides up by its own height and hides itself at the
        // end.
        mRefreshTip.animate()
                .setStartDelay(1000)
                .translationY(-height)
                .withEndAction(this::hideRefreshTip)
                .start();
    }

    private void showRefreshTip(int size) {
        // Example: 12 new videos fill the refresh_text string with "12". The tip starts 30 dp
        // above its place, slides down to 0 and shows itself when the animation starts.
        mRefreshTip.setText(getString(R.string.refresh_text, "" + size));
        int height = DisplayUtil.INSTANCE.toPx(30.0F);
        mRefreshTip.setTranslationY(-height);
        mRefreshTip.animate()
                .setStartDelay(0)
                .translationY(0)
                .withStartAction(this::showRefreshTipView)
                .withEndAction(() -> hideRefreshTipDelayed(height))
                .start();
    }
}

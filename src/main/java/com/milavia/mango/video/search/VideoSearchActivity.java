/*
 * Runs a keyword video search screen: the user types a query or taps a hot-word or history tag,
 * and doRequest fetches a page of results from ApiUrls.search into a VideoAdapter, with load-more
 * pulling the following pages. Each request, whether it succeeds or fails, ends in
 * onRequestFinished unless the activity is no longer alive. That step switches from the tag panel
 * to the result list, shows an empty placeholder when the adapter has no items, and pushes the
 * keyword into a persisted history. mKeyWord and mPageIndex are shared between the input handlers
 * and the request callbacks, so the keyword must be set before doRequest runs. Locked results play
 * an ad before the detail screen opens.
 */
package com.milavia.mango.video.search;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.sdk.BaseActivity;
import com.ads.sdk.EmptyView;
import com.ads.sdk.KeyboardHelper;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.ads.sdk.OnItemClickListener;
import com.ads.sdk.SpHelper;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.ads.sdk.RequestCallback;
import com.ads.sdk.ApiUrls;
import com.ads.sdk.VideoPage;
import com.ads.sdk.ToastUtils;
import com.ads.sdk.VideoRequest;
import com.ads.sdk.VideoUtils;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.ad.AdHelper;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.helper.ViewMoveHelper;
import com.milavia.mango.video.home.VideoAdapter;
import com.milavia.mango.video.home.VideoDetailActivity;
import com.milavia.mango.video.sdk.VideoSdk;
import com.milavia.mango.video.view.ClearEditText;
import com.milavia.mango.video.view.FlowLayout;
import com.milavia.mango.video.view.LoadingView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The activity is its own click listener for the back, cancel and history-delete buttons, while
 * tag taps, editor actions, load-more and result item taps each get a separate listener wired in
 * onCreate.
 */
@Keep
public class VideoSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parent that toggleEmpty adds the EmptyView to and removes it from at runtime.
     */
    private ConstraintLayout mRoot;
    private ClearEditText mEditText;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private FlowLayout mHotTagLayout, mHistoryTagLayout;
    private View mHotParentLayout;
    private Group mHotGroup, mHistoryGroup;
    /**
     * Keyword of the current search, shared by doRequest and onRequestFinished; while it is empty
     * nothing is written to history.
     */
    private String mKeyWord = "";
    /**
     * One-based number of the page last requested: set to 1 on a new search and raised by one for
     * each load-more.
     */
    private int mPageIndex = 1;
    private VideoAdapter mVideoAdapter;
    /**
     * Kept most-recent-first; onRequestFinished removes any earlier copy of the current keyword
     * and drops the oldest entry once the size passes 20.
     */
    private LinkedList<String> mHistoryRecord = new LinkedList<>();
    private LoadingView mLoading;
    /**
     * Null whenever no placeholder is shown; only toggleEmpty creates or removes it.
     */
    private EmptyView mEmptyView;

    /**
     * Called only from onCreate, posted with a 500 ms delay rather than run directly.
     */
    private void focusSearchInput() {
        mEditText.requestFocus();
        KeyboardHelper.showKeyboard(mEditText);
    }

    /**
     * With isRefresh true a new search starts at page 1 behind the loading view; with false the
     * next page of the same keyword is fetched. Example: a search asks for page 1, two load-mores
     * ask for pages 2 and 3, and if page 3 fails mPageIndex drops back to 2.
     */
    private void doRequest(boolean isRefresh) {
        if (isRefresh) {
            mLoading.show();
            mPageIndex = 1;
        } else {
            // Load-more advances the page before the request; a failed load-more rolls it back, so
            // the next load-more asks for the same page again.
            mPageIndex++;
        }
        VideoRequest.request(ApiUrls.search(mKeyWord, mPageIndex), new RequestCallback<VideoPage>() {
            @Override
            public void onError(Throwable th, boolean isParseError) {
                // A response that arrives after the activity is gone returns here without touching
                // any view.
                if (!isAlive()) {
                    return;
                }
                if (isRefresh) {
                    // A failed new search drops the old keyword's results instead of showing them.
                    mVideoAdapter.setVideos(Collections.<Video>emptyList());
                } else {
                    mPageIndex--;
                }
                onRequestFinished();
            }

            @Override
            public void onSuccess(VideoPage model) {
                if (!isAlive()) {
                    return;
                }

                // A non-empty page is passed through VideoUtils.processList, then replaces the
                // list on refresh or is appended on load-more. A null or empty page clears the
                // list only on refresh, so an empty load-more page keeps the results already
                // shown.
                if (model != null) {
                    List<Video> videos = model.videos;
                    if (videos != null && !videos.isEmpty()) {
                        videos = VideoUtils.processList(videos);
                        if (isRefresh) {
                            mVideoAdapter.setVideos(videos);
                        } else {
                            mVideoAdapter.appendVideos(videos);
                        }
                    } else if (isRefresh) {
                        mVideoAdapter.setVideos(Collections.<Video>emptyList());
                    }
                } else if (isRefresh) {
                    mVideoAdapter.setVideos(Collections.<Video>emptyList());
                }
                onRequestFinished();
            }
        });
    }

    /**
     * Runs after both success and failure. finishLoadMore stops the footer, and toggleEmpty(false)
     * rechecks the placeholder against the adapter count the callback has just updated. Example:
     * with history [a, b, c], searching b gives [b, a, c]; with 20 entries, a new keyword makes 21
     * and the last entry is dropped.
     */
    private void onRequestFinished() {
        showContent();
        mLoading.hide();
        mRefreshLayout.finishLoadMore();
        toggleEmpty(false);
        if (!TextUtils.isEmpty(mKeyWord)) {
            // Move the keyword to the front and keep at most 20 entries
            if (mHistoryRecord.contains(mKeyWord)) {
                mHistoryRecord.remove(mKeyWord);
            }
            mHistoryRecord.addFirst(mKeyWord);
            if (mHistoryRecord.size() > 20) {
                mHistoryRecord.removeLast();
            }
            // Saved after every change, so the list that onCreate reads back from SpHelper matches
            // the last search.
            SpHelper.saveSearchHistory(mHistoryRecord);
        }
        // Rebuilds the history tags so the new order shows at once.
        updateHistory();
    }

    /**
     * Reads the hot words from VideoSdk once, from onCreate; a null or empty list hides the whole
     * hot-word group. Each word becomes a tag view whose view tag holds the word, which
     * mHotWordClickListener reads back.
     */
    private void setHotData() {
        mHotTagLayout.removeAllViews();
        List<String> dataList = VideoSdk.getInstance().getSearchHotWords();
        if (dataList == null || dataList.isEmpty()) {
            mHotGroup.setVisibility(View.GONE);
            return;
        }
        mHotGroup.setVisibility(View.VISIBLE);
        for (String item : dataList) {
            TextView textView = new TextView(this);
            ViewGroup.MarginLayoutParams childParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // Margins and padding are given in raw pixels, not dp.
            childParams.leftMargin = 15;
            childParams.rightMargin = 15;
            childParams.topMargin = 15;
            childParams.bottomMargin = 15;

            textView.setTag(item);
            textView.setText(item);
            textView.setBackgroundResource(R.drawable.video_bg_tag);
            textView.setTextColor(ContextCompat.getColor(this, R.color.videoText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(30, 9, 30, 9);
            textView.setOnClickListener(mHotWordClickListener);
            mHotTagLayout.addView(textView, childParams);
        }
    }

    /**
     * Result-list state of the screen; showHotWords is the opposite state.
     */
    private void showContent() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mHotParentLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the adapter here means a later cancel_search tap sees zero items and leaves the
     * screen, and passing true removes the placeholder without adding a new one.
     */
    private void showHotWords() {
        mVideoAdapter.setVideos(Collections.<Video>emptyList());
        mRefreshLayout.setVisibility(View.GONE);
        mHotParentLayout.setVisibility(View.VISIBLE);
        toggleEmpty(true);
    }

    /**
     * Opens the screen without extras; all search state starts fresh in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, VideoSearchActivity.class));
    }

    /**
     * Any previous placeholder is removed first, so mRoot never holds more than one. With
     * forceHide the method stops there; otherwise a full-size EmptyView is added only when the
     * adapter has no items.
     */
    private void toggleEmpty(boolean forceHide) {
        if (mEmptyView != null) {
            mRoot.removeView(mEmptyView);
            mEmptyView = null;
        }
        if (forceHide) {
            return;
        }
        if (mVideoAdapter.getItemCount() == 0) {
            mEmptyView = new EmptyView(this);
            mEmptyView.setText(getString(R.string.no_data_now));
            mRoot.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Same styling and the same click listener as the hot words, so tapping a history entry runs
     * that search again.
     */
    private void updateHistory() {
        mHistoryTagLayout.removeAllViews();
        if (mHistoryRecord.isEmpty()) {
            mHistoryGroup.setVisibility(View.GONE);
        } else {
            mHistoryGroup.setVisibility(View.VISIBLE);
            for (String item : mHistoryRecord) {
                TextView textView = new TextView(this);
                ViewGroup.MarginLayoutParams childParams = new ViewGroup.MarginLayoutParams(
                        ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                childParams.leftMargin = 15;
                childParams.rightMargin = 15;
                childParams.topMargin = 15;
                childParams.bottomMargin = 15;

                textView.setTag(item);
                textView.setText(item);
                textView.setBackgroundResource(R.drawable.video_bg_tag);
                textView.setTextColor(ContextCompat.getColor(this, R.color.videoText));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(30, 9, 30, 9);
                textView.setOnClickListener(mHotWordClickListener);
                mHistoryTagLayout.addView(textView, childParams);
            }
        }
    }

    /**
     * Shared by hot-word and history tags: the keyword comes from the view tag, goes into the
     * editor with the cursor at its end, the keyboard is hidden and a fresh search starts.
     */
    private View.OnClickListener mHotWordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mKeyWord = (String) v.getTag();
            mEditText.setText(mKeyWord);
            mEditText.setSelection(mKeyWord.length());
            KeyboardHelper.hideKeyboard(mEditText);
            doRequest(true);
        }
    };

    /**
     * cancel_search returns to the tag panel while results are shown; with no results, or for
     * back, it leaves the screen. history_delete empties the list, saves the empty list and hides
     * the history section.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.back || id == R.id.cancel_search) {
            if (id == R.id.cancel_search && mVideoAdapter.getItemCount() > 0) {
                showHotWords();
            } else {
                onBackPressed();
            }
        } else if (id == R.id.history_delete) {
            mHistoryRecord.clear();
            SpHelper.saveSearchHistory(mHistoryRecord);
            updateHistory();
        }
    }

    /**
     * Views, the adapter and the refresh layout are bound before setHotData and updateHistory
     * create clickable tags, because the tag listener calls doRequest, which uses them all.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_sdk_search_video_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.cancel_search).setOnClickListener(this);
        findViewById(R.id.history_delete).setOnClickListener(this);
        mRoot = findViewById(R.id.root);
        mLoading = findViewById(R.id.search_loading);
        mHotParentLayout = findViewById(R.id.hot_layout);
        mHotTagLayout = findViewById(R.id.hot_tag_layout);
        mHistoryTagLayout = findViewById(R.id.history_tag_layout);
        mHotGroup = findViewById(R.id.hot_group);
        mHistoryGroup = findViewById(R.id.history_group);
        mRecyclerView = findViewById(R.id.result_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The search placement id used here is also used for the ad preload near the end of
        // onCreate.
        mVideoAdapter = new VideoAdapter(this, VideoSdk.getInstance().getSid("sid_search"));
        mVideoAdapter.setLockVisible(true);
        mVideoAdapter.setLoopAdEnabled(false);
        mVideoAdapter.setItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mVideoAdapter);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // Pull-to-refresh is off, so only the load-more footer calls doRequest(false); new
        // searches come from the editor or the tags.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                doRequest(false);
            }
        });
        mEditText = findViewById(R.id.search_content);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed. Blank or whitespace-only input shows a toast
                // and sends no request; other actions return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyWord = v.getText().toString().trim();
                    if (TextUtils.isEmpty(mKeyWord)) {
                        ToastUtils.show(R.string.video_search_empty_char_tips);
                    } else {
                        KeyboardHelper.hideActivityKeyboard(VideoSearchActivity.this);
                        doRequest(true);
                    }
                    return true;
                }
                return false;
            }
        });
        setHotData();
        // History is reloaded from SpHelper in full here; onRequestFinished saves it back after each
        // search.
        mHistoryRecord.clear();
        mHistoryRecord.addAll(SpHelper.getSearchHistory());
        updateHistory();
        // Preloads ads for the search placement when the screen opens.
        AdManager.get(VideoSdk.getInstance().getSid("sid_search")).load(this);
        mEditText.postDelayed(this::focusSearchInput, 500);
    }

    /**
     * An unlocked video opens the detail screen directly. A locked one shows a prompt, then an
     * unlock ad: when the ad closes the video is unlocked, its row is refreshed and the detail
     * screen opens; on an ad error only a failure toast is shown and the video stays locked.
     */
    private final OnItemClickListener<Video> mOnItemClickListener = new OnItemClickListener<Video>() {
        @Override
        public void onItemClick(Video video, int position) {
            if (video.isLocked()) {
                showToast(getString(R.string.video_unlock_prompt));
                AdHelper.showAd(VideoSearchActivity.this,
                        VideoSdk.getInstance().getSid("sid_video_unlock"),
                        new SimpleAdInteractionListener() {

                            @Override
                            public void onAdClose(String sid) {
                                super.onAdClose(sid);
                                video.unlock();
                                mVideoAdapter.updateVideo(position, video);
                                VideoDetailActivity.start(VideoSearchActivity.this, video,
                                        new ViewMoveHelper.ViewAttr(),
                                        false, true);
                            }

                            @Override
                            public void onAdError(String error) {
                                super.onAdError(error);
                                showToast(getString(R.string.video_unlock_failed));
                            }
                        });
            } else {
                VideoDetailActivity.start(VideoSearchActivity.this, video, new ViewMoveHelper.ViewAttr(),
                        false, true);
            }
        }
    };
}

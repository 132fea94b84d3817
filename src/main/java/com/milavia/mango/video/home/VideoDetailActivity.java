package com.milavia.mango.video.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.sdk.BackPressManager;
import com.ads.sdk.BaseActivity;
import com.ads.sdk.ResultCallback;
import com.ads.sdk.VideoPlayer;
import com.ads.sdk.VideoRequest;
import com.ads.sdk.VideoUtils;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.helper.ViewMoveHelper;

import xyz.doikki.videocontroller.StandardVideoController;

/**
 * Plays a video full screen on the list's shared player ("video"). The player moves in from the
 * row's place on screen; with playedAnother it goes on with the video it is already playing,
 * otherwise it starts this one (fetching its play URL when the item has none). On leaving, the
 * video (with the URL it got) goes to the change callback; a list screen then takes the player back,
 * while from search the playback stops.
 */
public class VideoDetailActivity extends BaseActivity {
    /**
     * Static, so it outlives each screen. Set by the screen that opens this one, and finish()
     * hands it the video with any URL fetched here.
     */
    private static ResultCallback<Video> sVideoChangeCallback;

    private Video mVideo;
    private VideoPlayer mPlayer;
    private boolean mFromSearch;

    public static void start(Activity activity, Video video, ViewMoveHelper.ViewAttr attr,
                             boolean playedAnother, boolean fromSearch) {
        activity.startActivity(new Intent(activity, VideoDetailActivity.class)
                .putExtra("video", video)
                .putExtra("attr", attr)
                .putExtra("played_another", playedAnother)
                .putExtra("from_search", fromSearch));
    }

    public static void setVideoChangeCallback(ResultCallback<Video> callback) {
        sVideoChangeCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        setContentView(root);
        mVideo = (Video) getIntent().getSerializableExtra("video");
        mFromSearch = getIntent().getBooleanExtra("from_search", false);

        // The player is shared under the key "video". Reusing it is what lets playedAnother go on
        // with the video already playing, without a restart.
        mPlayer = BackPressManager.get("video");
        if (mPlayer == null) {
            mPlayer = new VideoPlayer(getApplicationContext());
            mPlayer.setId(R.id.video_video_player);
            BackPressManager.add(mPlayer, "video");
        }
        // A view can have only one parent, so the player must leave the list row before it is
        // added to this root.
        VideoUtils.removeFromParent(mPlayer);
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(mVideo.title, false);
        mPlayer.setVideoController(controller);
        // Drops state listeners added elsewhere, so they do not react to playback on this screen.
        mPlayer.clearOnStateChangeListeners();
        root.addView(mPlayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ViewMoveHelper.ViewAttr attr = (ViewMoveHelper.ViewAttr) getIntent().getSerializableExtra("attr");
        // A height of 0 means no row position was passed, and the player then just appears.
        // Example: getY() 400 starts the player 400 px down and slides it to 0 over 300 ms.
        if (attr != null && attr.getHeight() > 0) {
            mPlayer.setTranslationY(attr.getY());
            mPlayer.animate().translationY(0).setDuration(300).start();
        }

        if (!getIntent().getBooleanExtra("played_another", false)) {
            if (TextUtils.isEmpty(mVideo.playUrl)) {
                // The answer may come after the screen has closed, which is why play() checks
                // isAlive() first.
                VideoRequest.fetchPlayUrl(mVideo.videoId, this::play);
            } else {
                play(mVideo.playUrl);
            }
        }
    }

    private void play(String url) {
        if (!isAlive()) {
            return;
        }
        // Kept on the video so finish() passes the fetched URL back to the list.
        mVideo.playUrl = url;
        // Releases whatever the shared player held before the new URL is set.
        mPlayer.release();
        mPlayer.setUrl(url);
        mPlayer.start();
    }

    @Override
    public void onBackPressed() {
        if (!BackPressManager.handleBack("video")) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // From search the callback is skipped and the playback is stopped instead.
        if (!mFromSearch && sVideoChangeCallback != null) {
            sVideoChangeCallback.onResult(mVideo);
        }
        if (mFromSearch) {
            mPlayer.release();
        }
        // Detached here so the list can add the player to a row again.
        VideoUtils.removeFromParent(mPlayer);
        super.finish();
    }
}

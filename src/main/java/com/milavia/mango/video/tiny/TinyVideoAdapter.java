package com.milavia.mango.video.tiny;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ads.sdk.FormatUtils;
import com.ads.sdk.NativeAdView;
import com.ads.sdk.OnItemViewClickListener;
import com.ads.sdk.ResultCallback;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.ad.sdk.FunNativeAd;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.player.custom.exo.TinyVideoView;
import com.milavia.mango.video.sdk.VideoSdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The tiny-video pages: one full-screen TinyVideoView each, with like, download and wallpaper buttons; draw-ad pages in between. */
public class TinyVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final ResultCallback<MotionEvent> mDoubleTapCallback;
    private final List<Video> mVideos = new ArrayList<>();
    /**
     * Holds every video holder ever created, including recycled ones, so releaseAllVideos reaches
     * them all. Entries are never removed.
     */
    private final Set<VideoViewHolder> mHolders = new HashSet<>();
    private OnItemViewClickListener<Video> mListener;

    public TinyVideoAdapter(Context context, ResultCallback<MotionEvent> doubleTapCallback) {
        mContext = context;
        mDoubleTapCallback = doubleTapCallback;
    }

    public void setOnItemClickListener(OnItemViewClickListener<Video> listener) {
        mListener = listener;
    }

    /** Replaces the data of a page without rebinding it, so its playing view stays. */
    public void updateItem(int position, Video video) {
        // No notify call is made. The page keeps showing the old data until it is bound again. The
        // position must already exist.
        mVideos.set(position, video);
    }

    public Video getItem(int position) {
        return mVideos.get(position);
    }

    public void setPlayUrl(String url, int position) {
        mVideos.get(position).playUrl = url;
    }

    public void appendItems(List<Video> videos) {
        int start = mVideos.size();
        mVideos.addAll(videos);
        // start is taken before addAll. Example: with 10 items, appending 5 reports an insert at
        // 10 covering 5 items.
        notifyItemRangeInserted(start, videos.size());
    }

    public void clear() {
        mVideos.clear();
        notifyDataSetChanged();
    }

    public void releaseAllVideos() {
        for (VideoViewHolder holder : mHolders) {
            holder.videoView.release();
        }
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means an ad page and 0 a video page. onCreateViewHolder branches on the same values.
        return mVideos.get(position).isAd() ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            FrameLayout page = new FrameLayout(mContext);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Ad pages need no fields. Their content is rebuilt by showAd on every bind.
            return new RecyclerView.ViewHolder(page) {
            };
        }
        VideoViewHolder holder = new VideoViewHolder(LayoutInflater.from(mContext).inflate(R.layout.video_sdk_item_tiny_video, parent, false));
        mHolders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Video video = mVideos.get(position);
        if (holder instanceof VideoViewHolder) {
            ((VideoViewHolder) holder).bind(video, position);
        } else {
            showAd((FrameLayout) holder.itemView, "sid_tiny_video_draw");
        }
    }

    /** Puts the slot's ready ad into the container; with none ready the container stays empty. */
    private void showAd(FrameLayout container, String slot) {
        // Emptied first so a recycled container never stacks a new ad on an earlier one.
        container.removeAllViews();
        FunNativeAd ad = AdManager.get(VideoSdk.getInstance().getSid(slot)).getNativeAd(mContext);
        if (ad != null) {
            NativeAdView adView = new NativeAdView(mContext);
            container.addView(adView);
            adView.bindAd(ad, new SimpleAdInteractionListener());
        }
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView likeView;
        public TinyVideoView videoView;
        private final FrameLayout mAdBox;

        VideoViewHolder(View itemView) {
            super(itemView);
            likeView = itemView.findViewById(R.id.like);
            videoView = itemView.findViewById(R.id.video_view);
            mAdBox = itemView.findViewById(R.id.ad_root);
            View.OnClickListener onClick = v -> {
                // Read at click time, since the position passed to bind goes stale after inserts.
                // NO_POSITION means the holder is being removed.
                int position = getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, mVideos.get(position), position);
                }
            };
            itemView.findViewById(R.id.more).setOnClickListener(onClick);
            itemView.findViewById(R.id.wallpaper).setOnClickListener(onClick);
        }

        void bind(Video video, int position) {
            videoView.setTag(position);
            videoView.bindVideo(video);
            videoView.setDoubleTapCallback(mDoubleTapCallback);
            if (!TextUtils.isEmpty(video.playUrl)) {
                videoView.setUrl(video.playUrl);
            }
            likeView.setText(FormatUtils.formatCount(video.likeNum));
            likeView.setCompoundDrawablesWithIntrinsicBounds(
                    0, video.like ? R.drawable.video_praise_red : R.drawable.video_praise_white, 0, 0);
            // A recycled holder may still show the previous page's playing ad, so the ad box is
            // cleared on every bind.
            reset();
        }

        /** Takes the playing ad away. */
        public void reset() {
            mAdBox.removeAllViews();
        }

        /** Shows the playing ad of the slot sid_tiny_video_playing when one is ready. */
        public void showAdIfAvailable() {
            showAd(mAdBox, "sid_tiny_video_playing");
        }
    }
}

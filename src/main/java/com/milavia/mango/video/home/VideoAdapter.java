/*
 * Binds a list of Video entries to RecyclerView rows, using the ad layout for entries whose isAd()
 * is true and the video layout for the rest. Ad rows fetch a native ad from the slot adSlotId when
 * they are bound. When loopAdEnabled is set, each visible ad row reposts itself on the shared
 * handler and slides in a fresh ad every SpHelper.getAdLoopInterval() seconds. Scrolling and
 * ON_PAUSE drop every pending refresh, and scroll idle and ON_RESUME restart the refresh for the
 * rows on screen. Video rows show their selection state from selectedVideos when selectMode is 1,
 * take the playing look at playingPosition, and route clicks to the registered listeners.
 */
package com.milavia.mango.video.home;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.OnScrollListener;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.ads.sdk.BaseActivity;
import com.ads.sdk.DisplayUtil;
import com.ads.sdk.FormatUtils;
import com.ads.sdk.ImageLoader;
import com.ads.sdk.ItemChildClickListener;
import androidx.lifecycle.LifecycleOwner;
import com.ads.sdk.LogUtils;
import com.ads.sdk.NativeAdView;
import com.ads.sdk.OnItemClickListener;
import com.ads.sdk.ResultCallback;
import com.ads.sdk.SpHelper;
import com.milavia.ad.sdk.FunNativeAd;
import com.evdaro.colorcall.video.rainbow.R;
import com.milavia.mango.video.ad.AdManager;
import com.milavia.mango.video.ad.SimpleAdInteractionListener;
import com.milavia.mango.video.entity.Video;
import com.milavia.mango.video.player.custom.ui.LockPrepareView;
import com.milavia.mango.video.sdk.VideoSdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoAdapter extends Adapter<ViewHolder> implements LifecycleEventObserver {
    public Context context;
    public List<Video> videos = new ArrayList<>();
    /**
     * Membership is by object identity, because Video defines no equals or hashCode; an entry
     * replaced by updateVideo is a different member.
     */
    public Set<Video> selectedVideos = new HashSet<>();
    public OnItemClickListener<Video> itemClickListener;
    public ResultCallback<Set<Video>> selectionListener;
    /**
     * Only the value 1 turns selection on: check boxes are shown, and row taps toggle
     * selectedVideos instead of calling itemClickListener.
     */
    public int selectMode = 0;
    public String adSlotId;
    public RecyclerView recyclerView;
    /**
     * Every ad row's refresh task posts here, so removeCallbacksAndMessages(null) cancels all of
     * them at once. The no-argument constructor binds it to the creating thread's Looper, so the
     * adapter must be built on a thread that has one.
     */
    public Handler handler = new Handler();

    /**
     * onAttachedToRecyclerView reads this, so it must be set before the adapter is attached for
     * the scroll listener and lifecycle hookup to be installed; each refresh also checks it.
     */
    public boolean loopAdEnabled = false;
    /**
     * The locked label appears on locked videos only while this is true.
     */
    public boolean lockVisible = false;

    public VideoAdapter(Context context, String adSlotId) {
        this.context = context;
        this.adSlotId = adSlotId;
    }

    /** The channel feed's adapter: its ad rows come from the slot sid_video_list. */
    public VideoAdapter(Context context) {
        this(context, VideoSdk.getInstance().getSid("sid_video_list"));
    }

    /** The "more" button of a row. */
    public interface Listener {
        void onMoreClick(View view, Video video, int position);
    }

    public ItemChildClickListener<Video> itemChildClickListener;
    public Listener listener;
    /** The row that hosts the list player; it binds in its playing look. */
    public int playingPosition = -1;

    /**
     * Lets the owner's ON_RESUME and ON_PAUSE drive the ad loop; onStateChanged ignores both while
     * loops are off.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    public void setOnItemChildClickListener(ItemChildClickListener<Video> listener) {
        this.itemChildClickListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns null instead of throwing for positions outside 0 to size-1, such as
     * RecyclerView.NO_POSITION (-1).
     */
    public Video getItem(int position) {
        return position >= 0 && position < videos.size() ? videos.get(position) : null;
    }

    public void setPlayingPosition(int position) {
        playingPosition = position;
    }

    /**
     * Keeps the RecyclerView because resumeVisibleAds needs it to find the ad rows on screen.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;

        if (!loopAdEnabled) {
            return;
        }

        // Any drag or fling cancels every pending refresh, so ads do not swap while the list
        // moves; idle restarts the loop only for the rows on screen.
        recyclerView.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 容器滚动停止
                    resumeVisibleAds();
                } else {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });

        // Removing and then re-adding keeps the adapter registered once with the hosting
        // activity's lifecycle, even when the adapter is attached again.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            Lifecycle lifecycle = activity.getLifecycle();
            lifecycle.removeObserver(this);
            lifecycle.addObserver(this);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 is the ad type from getItemViewType; every other value gets a video row.
        if (viewType == 1) {
            return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.video_sdk_item_video_ad, parent, false));
        }
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_sdk_item_video, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        Video video = videos.get(position);
        return video.isAd() ? 1 : 0;
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).cancelAdLoop();
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Video video = videos.get(position);
        // Video rows take their data from the entry. Ad rows ignore the entry and run their
        // refresh task at once, which slides the old ad out when loops are on and an ad is already
        // shown.
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(video);
            // Recycled holders can carry the look of their previous position, so every row other
            // than the playing one gets the idle look back.
            if (position == playingPosition) {
                videoViewHolder.prepare();
            } else {
                videoViewHolder.reset();
            }
        } else if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).loadAdNow();
        }
    }

    /**
     * Needs recyclerView, which is set on attach. Only a LinearLayoutManager gives the visible
     * range, so other layout managers restart nothing. With rows 3 to 7 visible, each ad row among
     * them reschedules, which replaces its pending post.
     */
    public final void resumeVisibleAds() {
        LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
            int start = layoutManager.findFirstVisibleItemPosition();
            int end = layoutManager.findLastVisibleItemPosition();
            // Both bounds are visible rows; start is -1 when nothing is visible, which finds no
            // holder.
            for (int i = start; i <= end; i++) {
                ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                if (holder instanceof AdViewHolder) {
                    ((AdViewHolder) holder).scheduleAdLoop();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void updateVideo(int index, Video video) {
        // Out-of-range indexes are ignored silently. The payload rebinds the row's own holder
        // instead of fading in a new one, so the list player inside it stays.
        if (index >= 0 && index < videos.size()) {
            videos.set(index, video);
            notifyItemChanged(index, video);
        }
    }

    /**
     * Has no range check and sends no notify: an out-of-range position throws
     * IndexOutOfBoundsException, and the row is not rebound, so only later reads of playUrl see
     * the new value.
     */
    public void setVideoPlayUrl(String url, int position) {
        videos.get(position).playUrl = url;
    }

    /**
     * New rows go after the current ones: 10 rows plus 5 new ones inserts positions 10 to 14. Null
     * changes nothing, and an empty list notifies an empty range.
     */
    public void appendVideos(List<Video> videos) {
        if (videos != null) {
            int startPosition = this.videos.size();
            this.videos.addAll(videos);
            notifyItemRangeInserted(startPosition, videos.size());
        }
    }

    /**
     * Null just empties the list. selectedVideos is not cleared here, and selectionListener
     * receives it after the full refresh.
     */
    public void setVideos(List<Video> videos) {
        this.videos.clear();
        if (videos != null) {
            this.videos.addAll(videos);
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onResult(selectedVideos);
        }
    }

    public void setItemClickListener(OnItemClickListener<Video> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            if (loopAdEnabled) {
                handler.removeCallbacksAndMessages(null);
                resumeVisibleAds();
            }
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            if (loopAdEnabled) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    public void setLoopAdEnabled(boolean loopAdEnabled) {
        this.loopAdEnabled = loopAdEnabled;
    }

    public void setLockVisible(boolean visible) {
        lockVisible = visible;
    }

    /**
     * adView is the ad on display and exitingAdView is the one still sliding out; during a swap
     * both are children of adContainer.
     */
    public class AdViewHolder extends ViewHolder {

        public FrameLayout adContainer;
        public NativeAdView adView;
        public NativeAdView exitingAdView;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.ad_root);
        }

        /**
         * A null ad leaves the row unchanged and posts nothing, so the loop stops until a bind,
         * scroll idle or resume starts it again.
         */
        public Runnable adLoopTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.d("VideoAdapter", "loop ad");
                FunNativeAd ad = AdManager.get(adSlotId).getNativeAd(context);
                if (ad != null) {
                    if (loopAdEnabled) {
                        boolean slide = false;
                        // With an ad already on screen, the old view moves left by half the screen
                        // width while fading out over 500 ms (a width of 1080 gives -540 px), and
                        // the new view slides in from the right edge.
                        if (adView != null) {
                            exitingAdView = adView;
                            adView = null;
                            slide = true;
                            NativeAdView exiting = exitingAdView;

                            exitingAdView.animate().translationX(-context.getResources().getDisplayMetrics().widthPixels / 2f)
                                    .alpha(0f)
                                    .setDuration(500)
                                    .setInterpolator(new LinearInterpolator())
                                    .withEndAction(() -> removeExitingAdView(exiting))
                                    .start();
                        }
                        showAd(ad, slide);
                        // Chains the next refresh; without this line the row would swap only once.
                        scheduleAdLoop();
                    } else {
                        // With loops off, the ad binds in place, with no animation and no
                        // reschedule.
                        showAd(ad, false);
                    }
                }
            }

            private void removeExitingAdView(NativeAdView exiting) {
                // Each end action removes its own view, even when a second refresh began before it
                // ran and exitingAdView already points to a newer one.
                adContainer.removeView(exiting);
                if (exitingAdView == exiting) {
                    exitingAdView = null;
                }
            }
        };

        /**
         * Drops any pending post first, so a bind does not leave an older timer running next to
         * the immediate load.
         */
        public void loadAdNow() {
            handler.removeCallbacks(adLoopTask);
            adLoopTask.run();
        }

        /**
         * The view is added MATCH_PARENT wide and WRAP_CONTENT tall. When sliding, it starts one
         * screen width to the right and moves to 0 over 500 ms.
         */
        public void showAd(FunNativeAd ad, boolean slide) {
            // Reuses the current view unless a slide cleared it.
            if (adView == null) {
                adView = new NativeAdView(context);
                adContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            adView.bindAd(ad, new SimpleAdInteractionListener() {
                @Override
                public void onAdShow(String id) {
                    Log.e("FunAd", "on show " + ad);
                }
            });
            if (slide) {
                adView.setTranslationX(context.getResources().getDisplayMetrics().widthPixels);
                adView.animate().translationX(0)
                        .setDuration(500)
                        .start();
            }
        }

        public void cancelAdLoop() {
            handler.removeCallbacks(adLoopTask);
        }

        /**
         * The interval from SpHelper is in seconds, and zero or negative turns the loop off. 30
         * gives 30000 ms; the long multiply keeps large values such as 3000000 seconds from
         * overflowing int.
         */
        public void scheduleAdLoop() {
            handler.removeCallbacks(adLoopTask);
            int seconds = SpHelper.getAdLoopInterval();
            if (seconds > 0) {
                handler.postDelayed(adLoopTask, seconds * 1000L);
            }
        }
    }

    /**
     * Handles clicks on the row, the check box, the more button and the lock overlay, and stores
     * itself as the row's tag.
     */
    public class VideoViewHolder extends ViewHolder implements View.OnClickListener {

        public ImageView checkBox;
        public ImageView coverView;
        public TextView titleView;
        public TextView authorView;
        public TextView durationView;
        public TextView playNumView;
        public TextView labelView;
        public View moreView;
        public FrameLayout playerContainer;
        public LockPrepareView prepareView;

        public int coverSize;

        public VideoViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.select);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            authorView = itemView.findViewById(R.id.author);
            playNumView = itemView.findViewById(R.id.play_num);
            durationView = itemView.findViewById(R.id.duration);
            labelView = itemView.findViewById(R.id.label);
            moreView = itemView.findViewById(R.id.more);
            playerContainer = itemView.findViewById(R.id.player_container);
            prepareView = itemView.findViewById(R.id.prepare_view);

            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
            moreView.setOnClickListener(this);
            prepareView.setOnClickListener(this);
            itemView.setTag(this);

            // Cover height in pixels; bind derives the cover width from it.
            coverSize = DisplayUtil.dpToPx(80);
        }

        /** The playing look, before the list player moves into the row: no duration over it. */
        public void prepare() {
            durationView.setVisibility(View.GONE);
        }

        /** The idle look: duration shown, no unlock button. */
        public void reset() {
            durationView.setVisibility(View.VISIBLE);
            prepareView.hideLock();
            prepareView.resetLock();
        }

        public void bind(Video video) {
            titleView.setText(video.title);
            playNumView.setText(context.getResources().getString(R.string.play_num,
                    FormatUtils.formatCount(video.playNum)));
            durationView.setText(FormatUtils.formatDuration(video.duration));
            authorView.setText(video.author);

            // Check box state is rebuilt from selectedVideos on every bind, because the holder may
            // last have shown another entry.
            checkBox.setVisibility(selectMode == 1 ? View.VISIBLE : View.GONE);
            checkBox.setImageResource(selectedVideos.contains(video)
                    ? R.drawable.video_check : R.drawable.video_check_nor);
            // The width is 16:9 of the height, multiplied before dividing: 160 px high gives 2560
            // / 9 = 284 px wide.
            ImageLoader.load(coverView, video.cover, R.drawable.video_bg_placeholder, coverSize * 16 / 9, coverSize);
            // The label needs both the adapter switch and the entry's own lock state.
            if (lockVisible && video.isLocked()) {
                labelView.setVisibility(View.VISIBLE);
            } else {
                labelView.setVisibility(View.GONE);
            }
        }

        /**
         * Handles a click in this order: the more button, then the lock overlay, then selection
         * mode, then a plain item click.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the row is being removed or before layout, and the click is
            // then dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Video video = videos.get(position);
            // The more button goes only to listener. Overlay clicks go to itemChildClickListener
            // when one is set; otherwise they fall through to selection or to the item click like
            // any other tap.
            if (v == moreView) {
                if (listener != null) {
                    listener.onMoreClick(v, video, position);
                }
            } else if (v == prepareView && itemChildClickListener != null) {
                itemChildClickListener.onItemChildClick(video, position);
            } else if (selectMode == 1) {

                // Changes the icon directly instead of rebinding the row, then reports the whole
                // set.
                if (selectedVideos.contains(video)) {
                    selectedVideos.remove(video);
                    checkBox.setImageResource(R.drawable.video_check_nor);
                } else {
                    selectedVideos.add(video);
                    checkBox.setImageResource(R.drawable.video_check);
                }
                if (selectionListener != null) {
                    selectionListener.onResult(selectedVideos);
                }

            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(video, position);
            }
        }
    }
}

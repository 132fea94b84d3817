package com.ads.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.colorcall.video.rainbow.R;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The tiny-video page's overlay: the cover until the video plays, and the avatar, author, title and
 * source at the bottom.
 */
public class CoverView extends ControlComponentLayout {
    private final ImageView mCover;
    private final ImageView mAvatar;
    private final TextView mAuthor;
    private final TextView mTitle;
    private final TextView mSource;

    public CoverView(Context context) {
        super(context);
        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mCover, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        int padding = DisplayUtil.dpToPx(16);
        info.setPadding(padding, padding, padding, padding);
        mAvatar = new ImageView(context);
        info.addView(mAvatar, DisplayUtil.dpToPx(40), DisplayUtil.dpToPx(40));
        mAuthor = addText(info, 16);
        mTitle = addText(info, 14);
        mSource = addText(info, 12);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private static TextView addText(LinearLayout parent, int sizeSp) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        parent.addView(text);
        return text;
    }

    public void show() {
        mCover.setVisibility(VISIBLE);
    }

    public void hide() {
        mCover.setVisibility(GONE);
    }

    /** Back to the state of a page that has not played. */
    public void reset() {
        show();
    }

    public void setCover(String url) {
        ImageLoader.load(mCover, url, R.drawable.video_bg_placeholder, 0, 0);
    }

    public void setAvatar(String url) {
        ImageLoader.load(mAvatar, url, R.drawable.video_bg_placeholder, 0, 0);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setAuthor(String author) {
        mAuthor.setText(author);
    }

    public void setSource(String source) {
        mSource.setText(source);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_PLAYING) {
            hide();
        } else if (playState == VideoView.STATE_IDLE) {
            show();
        }
    }
}

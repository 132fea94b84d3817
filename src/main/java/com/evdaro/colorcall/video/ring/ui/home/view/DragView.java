/*
 * A frame layout the user can drag inside its parent. On release it animates to the left or right
 * edge. If the press lasted under 150 ms, it also passes a click to the first registered view
 * under the finger. A touch down records the view's position, the raw screen position and the
 * time, refreshes the parent bounds and stops any running snap. Moves then place the view by the
 * raw offset from that down point, with y clamped. SmoothScroller runs the snap by reposting
 * itself to a main-thread handler. After a configuration change, the y position is saved when
 * entering landscape and the view snaps again once the parent has laid out.
 */
package com.evdaro.colorcall.video.ring.ui.home.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ads.sdk.StatusBarHelper;
import com.ads.sdk.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A draggable view that snaps to the nearest horizontal edge when released and
 * reports a click on the registered views only when the press was short.
 */

public class DragView extends FrameLayout {

    public float downRawX;
    public float downRawY;//手指按下时的屏幕坐标
    public float downX;
    public float downY;//当前view的坐标
    /**
     * Uptime of the last ACTION_DOWN, read by isClick.
     */
    public long pressTime;
    public SmoothScroller scroller = new SmoothScroller();
    /**
     * Side chosen at the last snap, reused to pick the edge after a configuration change.
     */
    public boolean onLeftSide = true;//在左边还是右边
    /**
     * Y position saved on entering landscape; 0 means nothing is saved, so a saved position of
     * exactly 0 is never restored.
     */
    public float savedY;

    /**
     * Pixel margins kept from the parent's edges; the constructor replaces the top margin with the
     * status bar height.
     */
    public int leftRestrict = 13, topRestrict = 13, rightRestrict = 13, bottomRestrict = 13;
    /**
     * Filled by updateBounds: the horizontal range is the largest x (parent width minus this
     * view's width), and the vertical range is the parent height.
     */
    public int horizontalRange, verticalRange;
    public final List<View> clickableViews = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());

    public View.OnClickListener clickListener;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topRestrict = StatusBarHelper.getStatusBarHeight(getContext());
        setClickable(true);
    }

    public final void recordDown(MotionEvent event) {
        downX = getX();
        downY = getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY();
        pressTime = SystemClock.uptimeMillis();
    }

    public final void resetSavedY() {
        savedY = 0;
    }

    public void dispatchClick(MotionEvent event) {
        // Only the first registered view that contains the touch receives the click.
        if (clickListener == null || clickableViews.isEmpty()) return;
        for (View v : clickableViews)
            if (ViewUtils.isTouchInside(v, event)) {
                clickListener.onClick(v);
                break;
            }
    }

    /**
     * 是否在左半边
     */
    public boolean updateLeftSide() {
        // Compares x with half the range, using integer division; e.g. a 1080-wide parent and a
        // 200-wide view give a range of 880, so x 439 snaps left and x 440 snaps right.
        onLeftSide = getX() < horizontalRange / 2;
        return onLeftSide;
    }

    public boolean isClick() {
        // Measured from ACTION_DOWN to release, so a press lasting 150 ms or more counts as a drag
        // even if the finger never moved.
        return SystemClock.uptimeMillis() - pressTime < 150;
    }

    public final void saveY(boolean isLandscape) {
        if (isLandscape) {
            // save this value and recover it in portrait to its previous position.
            savedY = getY();
        }
    }

    public final void translate(float srcX, float srcY) {
        setX(getX() + srcX);
        setY(getY() + srcY);
    }

    /**
     * 吸边
     */
    public void snapToEdge() {
        animateTo(updateLeftSide(), false);
    }

    public void animateTo(boolean toLeft, boolean immediate) {
        // The right-edge target is the largest x minus the right margin, e.g. 880 - 13 = 867.
        float dstX = toLeft ? leftRestrict : (horizontalRange - rightRestrict);
        float dstY = getY();
        // The saved y is used only for a non-immediate snap and is cleared once used, so it is
        // restored a single time.
        if (!immediate && savedY != 0) {
            dstY = savedY;
            resetSavedY();
        }
        // Keeps y between 0 and the parent height minus the view height, e.g. 0 to 1720 for a 1920
        // parent and a 200 view; the top and bottom margins are not applied here.
        dstY = Math.min(Math.max(0, dstY), verticalRange - getHeight());
        scroller.scrollTo(dstX, dstY);
    }

    public void setClickableViews(List<View> views, OnClickListener l) {
        this.clickListener = l;
        // The listener is stored even when null, but the view list is replaced only when both
        // arguments are non-null.
        if (views == null || l == null) {
            return;
        }
        clickableViews.clear();
        clickableViews.addAll(views);
    }

    public void updateBounds() {
        // The parent must be a ViewGroup for this cast to succeed.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            horizontalRange = parent.getWidth() - getWidth();
            verticalRange = parent.getHeight();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent == null) return;
        final boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        saveY(isLandscape);
        // Posted to the parent so the new bounds are read after the parent has laid out for the
        // new orientation.
        parent.post(() -> relayout(isLandscape));
    }

    private void relayout(boolean fromLandscapeToPortrait) {
        updateBounds();
        // On entering landscape the saved y is kept for later; on leaving landscape animateTo
        // restores it.
        animateTo(onLeftSide, fromLandscapeToPortrait);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordDown(event);
                // Bounds are refreshed on every press, so the drag is clamped against the parent's
                // current size.
                updateBounds();
                // Stops a snap still in progress so it does not move the view during the drag.
                SmoothScroller.stop(scroller);
                break;
            case MotionEvent.ACTION_UP:
                // Drops any y saved in landscape, so the snap keeps the height the user dragged
                // to.
                resetSavedY();
                snapToEdge();
                if (isClick()) {
                    dispatchClick(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                dragTo(event);
                break;
        }
        return true;
    }

    public final void dragTo(MotionEvent event) {
        // x follows the finger with no clamping; only y is limited below.
        setX(downX + event.getRawX() - downRawX);
        float tmp = downY + event.getRawY() - downRawY;//移动的位置
        if (tmp < topRestrict) {
            tmp = topRestrict;
        }
        // The lower limit is the parent height minus the view height minus the bottom margin, e.g.
        // 1920 - 200 - 13 = 1707.
        setY(tmp > (verticalRange - getHeight() - bottomRestrict) ? (verticalRange - getHeight() - bottomRestrict) : tmp);
    }

    /**
     * @param bottomRestrict The restrict from the bottom of the screen to
     *                       restrict the drag view a proper height to locate.
     */
    public void setBottomRestrict(int bottomRestrict) {
        this.bottomRestrict = bottomRestrict;
    }

    /**
     * Set the restrict from the screen.
     *
     * @param restrict The restrict from the screen to make this view always in
     *                 the screen normally.
     */
    public void setHorizontalRestrict(int restrict) {
        this.leftRestrict = this.rightRestrict = restrict;
    }

    public void setLeftRestrict(int leftRestrict) {
        this.leftRestrict = leftRestrict;
    }

    public void setRightRestrict(int rightRestrict) {
        this.rightRestrict = rightRestrict;
    }

    public void setTopRestrict(int topRestrict) {
        this.topRestrict = topRestrict;
    }

    public void setVerticalRestrict(int restrict) {
        this.topRestrict = this.bottomRestrict = restrict;
    }

    /**
     * Each frame moves the view by a growing fraction of its remaining distance to the target, and
     * the view arrives once 400 ms have passed since scrollTo.
     */
    public class SmoothScroller implements Runnable {

        private static final long DURATION = 400;

        public long startTime;

        public float targetX;
        public float targetY;

        public static void stop(SmoothScroller scroller) {
            scroller.cancel();
        }

        public void scrollTo(float targetX, float targetY) {
            this.targetX = targetX;
            this.targetY = targetY;
            startTime = SystemClock.uptimeMillis();
            // Runs on the main-thread handler, which is also the handler cancel clears.
            handlerOf(DragView.this).post(this);
        }

        public final void cancel() {
            handlerOf(DragView.this).removeCallbacks(this);
        }

        @Override
        public void run() {
            // Stops animating once the view is no longer attached to a window hierarchy.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            // E.g. 100 ms after the start, the fraction is 0.25, so this frame covers a quarter of
            // the remaining gap.
            float fraction = Math.min(1f, (float) (SystemClock
                    .uptimeMillis() - startTime)
                    / DURATION);
            float srcX = (targetX - getX())
                    * fraction;
            float srcY = (targetY - getY())
                    * fraction;
            moveBy(DragView.this, srcX, srcY);
            // Reposts until the fraction reaches 1, and that final frame lands exactly on the
            // target.
            if (fraction < 1f) {
                handlerOf(DragView.this).post(this);
            }
        }
    }


    public static void moveBy(DragView view, float srcX, float srcY) {
        view.translate(srcX, srcY);
    }

    public static Handler handlerOf(DragView view) {
        return view.handler;
    }
}

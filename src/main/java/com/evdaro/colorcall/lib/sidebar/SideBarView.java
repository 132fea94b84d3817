/*
 * Draws a vertical column of index labels (A to Z, then #) and turns touches on it into a selected
 * label. A touch down or move maps the finger's y position to a label slot. showIndex then shows
 * that label in the optional tips view and reports it to the optional listener, and the view
 * redraws with that slot highlighted. Lifting or cancelling the touch hides the tips view. onDraw
 * keeps its canvas in a field so drawIndexes can paint into it, so drawIndexes can only be used
 * during a draw pass.
 */
package com.evdaro.colorcall.lib.sidebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdaro.colorcall.video.rainbow.R;

/**
 * Android 简单的类似手机通讯录右侧的字母表可拖动Dialog显示
 */
public class SideBarView extends View {
    /**
     * A label's position in this array is both its drawing slot and the index passed to showIndex,
     * so reordering it changes both.
     */
    public static String[] indexLabels = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Assigned by onDraw on each pass and null until the first draw.
     */
    public Canvas canvas;
    public int textColor;
    public IndexChangedListener indexChangedListener;
    public int selectedTextColor;
    public TextView tipsView;
    public float selectedTextSize;
    public float textSize;
    /**
     * Starts at 0, so "A" is drawn highlighted before any touch.
     */
    public int currentIndex = 0;
    /**
     * One paint is shared by all labels and reset after each label, so color and size settings
     * don't carry over to the next label.
     */
    public final Paint paint = new Paint();

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Default text size is 13dp converted to pixels for this screen.
        float default_text_size = dpToPx(context, 13);
        int default_text_color = Color.rgb(26, 189, 230);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SideBarView);
            textColor = typedArray.getColor(R.styleable.SideBarView_sideBarTextColor, default_text_color);
            textSize = typedArray.getDimension(R.styleable.SideBarView_sideBarTextSize, default_text_size);
            // The selected color and size fall back to the normal values read just above, so an
            // unstyled selection looks like every other label.
            selectedTextColor = typedArray.getColor(R.styleable.SideBarView_sideBarSelectedTextColor, textColor);
            selectedTextSize = typedArray.getDimension(R.styleable.SideBarView_sideBarSelectedTextSize, textSize);
            typedArray.recycle();
        } else {
            textSize = default_text_size;
            selectedTextSize = default_text_size;
            textColor = default_text_color;
            selectedTextColor = default_text_color;
        }
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel; e.g. 13dp at density 2.75 gives
     * 35.75 + 0.5 = 36.25, which becomes 36.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * selectedIndex must lie inside indexLabels or the array access throws; onTouchEvent checks
     * the range before calling.
     */
    public final void showIndex(int selectedIndex) {
        String selectedIndexText = indexLabels[selectedIndex];
        if (tipsView != null) {
            tipsView.setVisibility(VISIBLE);
            tipsView.setText(selectedIndexText);
        }
        if (indexChangedListener != null) indexChangedListener.onIndexChanged(selectedIndexText);
    }

    public final void hideTips() {
        if (tipsView != null) tipsView.setVisibility(GONE);
    }

    public final void drawIndexes() {
        // Integer division gives every label an equal slot; e.g. a height of 550 gives 20 pixels
        // per label, and the 10 pixels left over stay empty at the bottom.
        int indexHeight = getHeight() / indexLabels.length;
        for (int i = 0; i < indexLabels.length; i++) {
            if (i == currentIndex) {
                paint.setColor(selectedTextColor);
                paint.setTextSize(selectedTextSize);
            } else {
                paint.setColor(textColor);
                paint.setTextSize(textSize);
            }
            paint.setAntiAlias(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // Centers each label horizontally by subtracting half its measured width from the
            // view's midpoint.
            float xPos = this.getWidth() / 2f - paint.measureText(indexLabels[i]) / 2;
            // The baseline sits at the bottom of slot i, so label 0 is drawn with its baseline at
            // indexHeight.
            float yPos = indexHeight * i + indexHeight;
            canvas.drawText(indexLabels[i], xPos, yPos, paint);
            paint.reset();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;
        drawIndexes();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float yPos = event.getY();
                // Fraction of the view's height; e.g. y = 310 on a height of 540 gives about
                // 0.574, times 27 is about 15.5, truncated to 15, which is "P".
                float action_down_index = (yPos / this.getHeight());
                int action_down_index_int = (int) (action_down_index * indexLabels.length);
                // Casting truncates toward zero, so only positions beyond the slot range are
                // ignored, and those keep the previous selection.
                if (action_down_index_int >= 0 && action_down_index_int < indexLabels.length) {
                    // The label is reported on every down or move inside the bar, even when the
                    // slot has not changed.
                    showIndex(action_down_index_int);
                    currentIndex = action_down_index_int;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                hideTips();
                break;
            case MotionEvent.ACTION_CANCEL:
                hideTips();
                break;
        }
        // Consuming every event keeps the later MOVE, UP and CANCEL events of the gesture coming
        // to this view.
        return true;
    }

    public void setIndexChangedListener(IndexChangedListener indexChangedListener) {
        this.indexChangedListener = indexChangedListener;
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    public void setSelectedTextSize(float selectedTextSize) {
        this.selectedTextSize = selectedTextSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTipsView(TextView tipsView) {
        this.tipsView = tipsView;
    }

    /**
     * Receives the label text, not its index.
     */
    public interface IndexChangedListener {
        void onIndexChanged(String itemValue);
    }
}

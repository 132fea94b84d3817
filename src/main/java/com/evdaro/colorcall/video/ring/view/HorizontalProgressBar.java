/*
 * Draws a rounded horizontal progress bar. A full-width track is drawn in the background color,
 * and over it a rounded fill with a start-to-end color gradient whose width is progress divided by
 * max. Colors, sizes and the starting max and progress come from XML attributes, read once in the
 * constructor before the paints are created. setProgress clamps the value to 0..max, schedules a
 * redraw and reports the clamped value to the optional listener. Odd widths and heights are
 * rounded down to even numbers before drawing.
 */
package com.evdaro.colorcall.video.ring.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evdaro.colorcall.video.rainbow.R;

/**
 * 进度条
 */
public class HorizontalProgressBar extends View {
    /**
     * progress的最大值
     */
    public int max;
    /**
     * progress的当前值
     */
    public int progress;
    /**
     * 进度盒子的背景
     */
    public int backgroundColor;
    /**
     * 进度条的颜色
     */
    public int progressColor;
    /**
     * progress的background与progress边界
     */
    public int padding;

    /**
     * Gradient colors for the fill, from its left end to its right end.
     */
    public int endColor, startColor;

    /**
     * 当前view的圆角
     */
    public int cornerRadius;

    /**
     * 边框宽度
     */
    public int strokeWidth;
    /**
     * 进度颜色画笔
     */
    public Paint fillPaint;
    /**
     * 画布背景属性
     */
    public Paint trackPaint;
    public Paint gradientPaint;

    /**
     * Optional listener, called from setProgress after clamping.
     */
    public ProgressListener listener;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {

        super(context, attrs);

        setup(context, attrs);

    }

    public final void drawTrack(Canvas canvas) {
        int bottom = getHeight();
        // Odd sizes lose one pixel, e.g. a height of 41 is drawn as 40.
        if (bottom % 2 != 0) {
            bottom = bottom - 1;
        }
        int right = getWidth();
        if (right % 2 != 0) {
            right = right - 1;
        }
        // Insets by half the stroke width using integer division, so a 1-pixel stroke gives an
        // inset of 0.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, right - strokeWidth / 2, bottom - strokeWidth / 2);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, trackPaint);

    }

    public final void drawProgress(Canvas canvas) {
        int viewWidth = getWidth();
        if (viewWidth % 2 != 0) {
            viewWidth = viewWidth - 1;
        }
        float process = 0;
        // A max of 0 leaves the fill at zero width rather than producing an infinite or NaN ratio.
        if (max != 0) {
            process = (progress * 1.0f / max);
        }
        int viewHeight = getHeight();
        int fillHeight = viewHeight - padding * 2;
        if (fillHeight % 2 != 0) fillHeight--;
        // E.g. a width of 300, padding 4, stroke 1 and progress 50 of 100 give (300 - 8 - 1) * 0.5
        // = 145.5 pixels.
        float fillWidth = (viewWidth - padding * 2 - strokeWidth) * process;
        int[] colors = new int[]{startColor, endColor};
        float[] positions = new float[]{0, 1};
        // The gradient starts half the fill height in from the padding and spans the fill width;
        // MIRROR repeats it back and forth outside that span.
        LinearGradient linearGradient = new LinearGradient(padding + fillHeight / 2, padding,
                padding + fillHeight / 2 + fillWidth, padding + fillHeight,
                colors, positions,
                //设置渐变模式为重复循环渲染
                Shader.TileMode.MIRROR);
        gradientPaint.setShader(linearGradient);
        RectF rectF = new RectF(padding + strokeWidth / 2, padding + strokeWidth / 2,
                padding + fillWidth + strokeWidth / 2, padding + fillHeight - strokeWidth / 2);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, gradientPaint);

    }

    public final void setup(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        initPaints();

    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBar);
        // Defaults: max 100, progress 0, and colors given as ARGB values.
        max = typedArray.getInteger(R.styleable.HorizontalProgressBar_pb_max, 100);
        progress = typedArray.getInteger(R.styleable.HorizontalProgressBar_pb_progress_value, 0);
        backgroundColor = typedArray.getColor(R.styleable.HorizontalProgressBar_pb_background_color, 0xff3f51b5);
        progressColor = typedArray.getColor(R.styleable.HorizontalProgressBar_pb_progress_color, 0xffff4081);
        padding = typedArray.getDimensionPixelSize(R.styleable.HorizontalProgressBar_pb_padding, 0);
        startColor = typedArray.getColor(R.styleable.HorizontalProgressBar_pb_color_from, 0xffff4081);
        endColor = typedArray.getColor(R.styleable.HorizontalProgressBar_pb_color_to, 0xffff4081);
        // The corner radius defaults to 20 pixels and the border width to 1 pixel, since these
        // defaults are raw pixel counts.
        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.HorizontalProgressBar_pb_radius, 20);
        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.HorizontalProgressBar_pb_border_width, 1);
        typedArray.recycle();
    }

    public final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(progressColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        gradientPaint = new Paint();
        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setAntiAlias(true);
        trackPaint = new Paint();
        trackPaint.setColor(backgroundColor);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画布背景
        drawTrack(canvas);
        //画填充
        drawProgress(canvas);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface ProgressListener {
        void onProgressChanged(HorizontalProgressBar process, int max, int progress);
    }

    /**
     * Out-of-range values are clamped, e.g. 120 with max 100 is stored as 100 and -5 is stored as
     * 0.
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            this.progress = 0;
        } else if (progress > this.max) {
            this.progress = this.max;
        } else {
            this.progress = progress;
        }
        // postInvalidate can be called from any thread; the redraw happens later on the UI thread.
        postInvalidate();
        if (listener != null) {
            // The listener receives the clamped value, not the argument.
            listener.onProgressChanged(this, max, this.progress);
        }
    }
}

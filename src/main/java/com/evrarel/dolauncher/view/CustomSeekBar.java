/*
 * Draws a horizontal track with one divider and one text label per entry in labels, plus a bitmap
 * thumb, and lets the user drag or release on it to pick a stop index. onMeasure fixes the height
 * to viewHeight and derives viewWidth and itemSpacing from the label count and the bitmap widths.
 * onDraw and updateProgress both depend on those values, so labels and paddingRect must be set
 * before the first measure. Touch moves and releases become an index through updateProgress, which
 * redraws and notifies the OnProgressChangeListener only when the index changes. setProgress
 * changes the index without notifying anyone.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.resources.attrs.CustomSeekBarStyleable;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

/**
 * 带刻度标签的分段拖动条
 */
public class CustomSeekBar extends View {
    /**
     * Stop names, one per divider; the list size sets the number of stops and is the divisor
     * (minus one) in itemSpacing, so at least two are needed.
     */
    private ArrayList<String> labels;
    private int lineColor;
    private int textColor;
    private int textSize;
    private int lineWidth;
    private int progressColor;
    private int textOffsetY;
    private int upX = 0;
    private int moveX = 0;
    /**
     * Pixel gap between adjacent dividers, computed in onMeasure; it stays 0 until then, and
     * updateProgress divides by it.
     */
    private int itemSpacing = 0;
    private int progress = 2;
    private Bitmap backgroundBitmap;
    private Bitmap dividerOffBitmap;
    private Bitmap dividerOnBitmap;
    private Paint linePaint;
    private Paint textPaint;
    private Paint thumbPaint;
    private OnProgressChangeListener responseListener;
    /**
     * Copy of the view padding used by every position calculation; parseAttributes fills it when
     * attributes are given, and setPadding keeps it in step.
     */
    private Rect paddingRect;

    /**
     * The constructor replaces this with half the thumb bitmap's height, which centres the thumb
     * on the track line at one third of viewHeight.
     */
    private int thumbRadius = 33;
    private int viewHeight;
    private int viewWidth;

    public interface OnProgressChangeListener{
        void onProgressChanged(View view, int progress);
    }

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts at the first stop, replacing the field's initial value.
        progress = 0;
        parseAttributes(context, attrs);
        // backgroundBitmap is drawn as the draggable thumb; dividerOnBitmap marks stops below the
        // current index and dividerOffBitmap marks the rest.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbarbg);
        dividerOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider_off);
        dividerOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_divider_on);
        thumbRadius = backgroundBitmap.getHeight()/2;
        linePaint = new Paint(Paint.DITHER_FLAG);
        linePaint.setAntiAlias(true); // 抗锯齿
        linePaint.setStrokeWidth(lineWidth);

        textPaint = new Paint(Paint.DITHER_FLAG);
        textPaint.setAntiAlias(true); // 抗锯齿
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        thumbPaint = new Paint(Paint.DITHER_FLAG);
        thumbPaint.setAntiAlias(true); // 抗锯齿
    }

    /**
     * Maps a touch x to a stop index by adding a third of the spacing before dividing, so a touch
     * snaps to the next stop once it is within a third of a gap of it. With left padding 0 and
     * spacing 300, x 190 gives 290/300 = 0 and x 200 gives 300/300 = 1. Points past viewWidth
     * minus half of thumbRadius select the last stop.
     */
    private int updateProgress(int x) {
        int progress;
        if (x <= viewWidth - thumbRadius / 2) {
            progress = Math.max(0, (x + itemSpacing / 3 - paddingRect.left) / itemSpacing);
        } else {
            progress = labels.size() - 1;
        }
        // Only a real change redraws and calls the listener, so repeated move events on one stop
        // produce no callbacks.
        if (progress != this.progress){
            this.progress = progress;
            invalidate();
            if (responseListener!=null) responseListener.onProgressChanged(this,progress);
        }
        return progress;
    }

    /**
     * Reads styled values by index from CustomSeekBarStyleable.CustomSeekBar, so the indices must
     * follow that array's order. Without attributes nothing is read, which leaves colours and
     * sizes at zero and paddingRect unset.
     */
    private void parseAttributes(Context context, AttributeSet attrs) {
        // 解析属性
        if (attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomSeekBarStyleable.CustomSeekBar);
            lineColor = typedArray.getColor(4, Color.WHITE);
            progressColor = typedArray.getColor(3, Color.WHITE);
            textColor = typedArray.getColor(5, Color.BLACK);
            lineWidth = typedArray.getDimensionPixelSize(1, DisplayUtils.dpToPx(getContext(),1.0F));
            textOffsetY = typedArray.getDimensionPixelSize(2, DisplayUtils.dpToPx(getContext(),20.0F));
            textSize = typedArray.getDimensionPixelSize(6, DisplayUtils.dpToPx(getContext(),12.0F));
            // viewHeight is the fixed measured height; the track sits at one third of it and the
            // labels below two thirds.
            viewHeight = typedArray.getDimensionPixelSize(0, DisplayUtils.dpToPx(getContext(),62.0F));
            typedArray.recycle();
            if (paddingRect == null) paddingRect = new Rect();
            paddingRect.left = getPaddingLeft();
            paddingRect.top = getPaddingTop();
            paddingRect.right = getPaddingRight();
            paddingRect.bottom = getPaddingBottom();
        }
    }

    /**
     * Lists that LauncherUtils.isEmpty rejects are ignored and the previous labels stay. The list
     * is kept by reference, and itemSpacing is only recomputed on the next measure.
     */
    public void setLabels(ArrayList<String> labels){
        if (!LauncherUtils.isEmpty(labels)) this.labels = labels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        // At alpha 0 this full-size fill leaves the canvas unchanged; alpha goes back to 255
        // before the track so later strokes are opaque.
        linePaint.setAlpha(0);
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), linePaint);
        linePaint.setAlpha(255);
        linePaint.setColor(lineColor);
        // Base track in lineColor across the whole usable width; the progress segments are drawn
        // over it.
        canvas.drawLine(paddingRect.left + thumbRadius, viewHeight * 1 / 3, paddingRect.left + viewWidth, viewHeight * 1 / 3, linePaint);

        for (int i = 0; i < labels.size(); i++) {
            // Stops below progress get a progressColor segment that starts right after their
            // divider, and an "on" divider. Divider i sits at left padding + half the thumb width
            // + i gaps + i divider widths; with padding 0, thumb 60, spacing 240 and divider 10,
            // stop 2 is at 30 + 480 + 20 = 530.
            if (i < progress) {
                linePaint.setColor(progressColor);
                canvas.drawLine(paddingRect.left
                        + backgroundBitmap.getWidth() / 2 + i * itemSpacing
                        + (i + 1) * dividerOnBitmap.getWidth(),
                        viewHeight * 1 / 3,
                        paddingRect.left
                                + backgroundBitmap.getWidth() / 2
                                + i * itemSpacing
                                + (i + 1) * dividerOnBitmap.getWidth()
                                + itemSpacing,
                        viewHeight * 1 / 3, linePaint);

                DebugLog.info("drawLine","::: drawLine2 startX =",(paddingRect.left
                        + backgroundBitmap.getWidth() / 2 + i * itemSpacing
                        + (i + 1) * dividerOnBitmap.getWidth()),
                        ",end x =",
                        (paddingRect.left
                        + backgroundBitmap.getWidth() / 2
                        + i * itemSpacing
                        + (i + 1) * dividerOnBitmap.getWidth()
                        + itemSpacing));
                canvas.drawBitmap(
                        dividerOnBitmap,
                        paddingRect.left
                                + backgroundBitmap.getWidth() / 2
                                + i * itemSpacing
                                + i * dividerOnBitmap.getWidth(),
                        viewHeight * 1 / 3 - dividerOnBitmap.getHeight() / 2,
                        linePaint);
            } else {
                linePaint.setAlpha(255);
                // The last divider is right-aligned to viewWidth instead of using the gap formula,
                // so it ends at the track end.
                if(i==labels.size()-1){
                    canvas.drawBitmap(
                            dividerOffBitmap,
                            viewWidth
                                    - dividerOnBitmap.getWidth()
                                    + paddingRect.left,
                            viewHeight * 1 / 3 - dividerOffBitmap.getHeight() / 2,
                            linePaint);
                }else{
                    canvas.drawBitmap(
                            dividerOffBitmap,
                            paddingRect.left
                                    + backgroundBitmap.getWidth() / 2
                                    + i * itemSpacing
                                    + i * dividerOnBitmap.getWidth(),
                            viewHeight * 1 / 3 - dividerOffBitmap.getHeight() / 2,
                            linePaint);
                }
            }
            String label = labels.get(i);
            float density = DisplayUtils.getDensityDpi(getContext()) * 1f / 160;
            int textOffsetX;
            // Approximate centring shift of a fifth of textSize per character: textSize 36 and a
            // 5-character label give round(36) = 36 px. Empty labels get no shift.
            textOffsetX = TextUtils.isEmpty(label) ? 0 : Math
                    .round(textSize * label.length() * 1f / 5);
            // The last label lines up with the right-aligned last divider, the first is moved
            // right by half a divider width, and the others are shifted left from their divider's
            // x.
            if (i == labels.size() - 1) {
                canvas.drawText(labels.get(i), viewWidth
                        - dividerOnBitmap.getWidth() - textOffsetX + paddingRect.left, viewHeight
                        * 2 / 3 + textOffsetY, textPaint);
            } else if (i == 0) {
                canvas.drawText(
                        labels.get(i),
                        paddingRect.left
                                + backgroundBitmap.getWidth() / 2 + i * itemSpacing
                                + i * dividerOnBitmap.getWidth() - textOffsetX + dividerOnBitmap.getWidth()/2,
                        viewHeight * 2 / 3 + textOffsetY, textPaint);
            } else {
                canvas.drawText(
                        labels.get(i),
                        paddingRect.left
                                + backgroundBitmap.getWidth() / 2 + i * itemSpacing
                                + i * dividerOnBitmap.getWidth() - textOffsetX, viewHeight
                                * 2 / 3 + textOffsetY, textPaint);
            }
        }

        // 画拖拽圆形按钮
        if (progress == labels.size() - 1) {
            // At the last stop the thumb is centred on viewWidth; otherwise it is placed after
            // progress gaps and progress + 1 divider widths. Its top is a third of viewHeight less
            // thumbRadius, which centres it vertically on the track.
            canvas.drawBitmap(backgroundBitmap, viewWidth
                    - backgroundBitmap.getWidth() / 2 + paddingRect.left, viewHeight * 1 / 3 - thumbRadius, thumbPaint);
        } else {
            canvas.drawBitmap(backgroundBitmap, paddingRect.left + progress * itemSpacing
                    + dividerOnBitmap.getWidth()
                    + progress * dividerOnBitmap.getWidth(), viewHeight * 1 / 3 - thumbRadius, thumbPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width takes the spec size whatever its mode, and height is always viewHeight.
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = viewHeight;
        setMeasuredDimension(mWidth, mHeight);

        // Usable track length is the width minus thumbRadius and both side paddings.
        viewWidth = mWidth - thumbRadius - paddingRect.left - paddingRect.right;

        // What is left after all divider widths and half the thumb is split over labels.size() - 1
        // gaps with integer division. For example, viewWidth 1050, 5 labels, divider 10 and thumb
        // 60 give (1050 - 50 - 30) / 4 = 242.
        itemSpacing = (viewWidth
                - (labels.size() * dividerOffBitmap.getWidth()) - backgroundBitmap
                .getWidth()/2) / (labels.size() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only MOVE and UP set the index. DOWN changes nothing, but returning true for it keeps
        // the later MOVE and UP events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                updateProgress(moveX);
                break;
            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                updateProgress(upX);
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Keeps paddingRect in step with the real padding, creating it if parseAttributes did not.
        if (paddingRect == null) paddingRect = new Rect();
        paddingRect.left = left;
        paddingRect.top = top;
        paddingRect.right = right;
        paddingRect.bottom = bottom;
    }

    /**
     * Sets the index without a range check and without calling the listener, then redraws.
     */
    public void setProgress(int progress){
        this.progress = progress;
        invalidate();
    }

    public void setResponseOnTouch(OnProgressChangeListener responseListener){
        this.responseListener = responseListener;
    }
}

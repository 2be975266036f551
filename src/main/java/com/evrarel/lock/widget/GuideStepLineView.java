/*
 * Draws a full-width bar in one colour and overlays a bar in a second colour whose length is the
 * fraction `progress` of the width. `setSelected(boolean, Callback)` animates `progress` toward 1
 * or 0 over 300 ms. Each animation frame stores the new value and invalidates the view, so
 * `onDraw` repaints. When the animation ends, an empty message is posted to the callback on the
 * main looper.
 */
package com.evrarel.lock.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.evrarel.common.R;

/**
 * The line between two steps of the guide. Selecting it fills it from the start to the end;
 * when the fill is done the given callback gets a message.
 */
public class GuideStepLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private ValueAnimator animator;

    public GuideStepLineView(Context context) {
        this(context, null);
    }

    public GuideStepLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animation starts from the current `progress` rather than from 0 or 1, so a change
     * mid-animation continues from where the bar stands. For example, deselecting at 0.4 animates
     * from 0.4 down to 0.
     */
    public void setSelected(boolean selected, final Handler.Callback callback) {
        setSelected(selected);
        if (animator != null) {
            // Listeners are removed before `cancel()` because cancelling an animator also fires
            // `onAnimationEnd`. Without this, the callback of the superseded call would still be
            // sent.
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, selected ? 1f : 0f);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // Because the Handler is bound to the main looper, the callback runs on the
                    // main thread. It always receives `what` = 0.
                    new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The stroke is as wide as the view is tall and is drawn at mid-height, so the bar fills
        // the view vertically.
        paint.setStrokeWidth(getHeight());
        paint.setColor(getResources().getColor(R.color.guide_step_line, null));
        canvas.drawLine(0, y, getWidth(), y, paint);
        paint.setColor(getResources().getColor(R.color.guide_step_selected, null));
        // The selected colour covers `width * progress`: on a 200 px wide view at progress 0.5 it
        // reaches x = 100.
        canvas.drawLine(0, y, getWidth() * progress, y, paint);
    }
}

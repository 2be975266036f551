/*
 * A ViewPager that lets the user pull the whole pager past its first or last page, or either way
 * when there is only one page, and springs it back on release. onInterceptTouchEvent records the
 * down x and page. onTouchEvent shifts the view by half of each move's delta through layout() and
 * consumes those moves so the pager does not scroll. originalBounds holds the resting edges from
 * the first stretch until animateBack restores them, and atRest marks whether a stretch is under
 * way.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

public class AdvanceBounceViewPager extends ViewPager {

    // 按下的那个item
    private int downItem = 0;
    // 控件原始边缘、用于复位
    private Rect originalBounds = new Rect();
    // 控件是否复位
    private boolean atRest = true;

    // x值，滑动时，记录刚开始触摸时的x，然后在滑动时，用x(当前的x)-lastX得到x变化量，进行偏移量
    // 滑动,并且作为判断手指（鼠标）是否滑动
    private float lastX = (float) 0.0;

    public AdvanceBounceViewPager(Context context) {
        this(context, null);
    }

    public AdvanceBounceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 释放拖动效果
     */
    private void releaseBounce() {
        // originalBounds is non-empty only after stretch() ran, so a release without a stretch
        // skips the animation.
        if (!originalBounds.isEmpty()) {
            animateBack();
        }
    }

    /**
     * 摆动的判别和处理方法
     *
     * @param dx
     *            滑动距离
     */
    private void stretch(float dx) {
        if (originalBounds.isEmpty()) {
            originalBounds.set(getLeft(), getTop(), getRight(), getBottom());
        }
        atRest = false;

        // The view moves by half the finger delta: a 30 px move shifts it 15 px, and the int cast
        // truncates, so 3 px gives 1.
        layout(getLeft() + (int) (dx * 0.5f), getTop(), getRight()
                + (int) (dx * 0.5f), getBottom());
    }

    /**
     * 释放时的动画过程
     */
    private void animateBack() {
        // layout() snaps back at once, while the 150 ms translation starts at the old offset; for
        // example, a left of 40 against 0 slides from 40 to 0.
        TranslateAnimation animation = new TranslateAnimation(getLeft() - originalBounds.left,
                0, 0, 0);
        animation.setDuration(150);

        startAnimation(animation);
        layout(originalBounds.left, originalBounds.top,
                originalBounds.right, originalBounds.bottom);

        originalBounds.setEmpty();
        atRest = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            downItem = getCurrentItem();
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                releaseBounce();
                break;
            case MotionEvent.ACTION_MOVE:

                // lastX updates on every move, so the 10 px threshold applies to each event's
                // delta, not to the whole drag.
                if (getAdapter().getCount() == 1) {
                    final float curX = event.getX();
                    final float diffX = curX - lastX;
                    lastX = curX;
                    if (diffX > 10)// right
                    {
                        stretch(diffX);
                    } else if (diffX < -10) {
                        stretch(diffX);
                    } else if (!atRest) {
                        if (getLeft() + (int) (diffX * 0.5f) != originalBounds.left) {
                            layout(getLeft() + (int) (diffX * 0.5f), getTop(),
                                    (int) (diffX * 0.5f) + getRight(), getBottom());
                        }
                    }
                } else if (downItem == 0 || downItem == getAdapter().getCount() - 1) {

                    final float curX = event.getX();
                    final float diffX = curX - lastX;
                    lastX = curX;
                    if (downItem == 0) {
                        if (diffX > 10)// right
                        {
                            stretch(diffX);
                        } else if (!atRest) {
                            // On the first page, a step that would move the left edge left of its
                            // resting position is dropped.
                            if (getLeft() + (int) (diffX * 0.5f) < originalBounds.left) {

                            } else {
                                layout(getLeft() + (int) (diffX * 0.5f), getTop(),
                                        (int) (diffX * 0.5f) + getRight(), getBottom());
                            }
                        }
                    } else {
                        if (diffX < -10) {
                            stretch(diffX);
                        } else if (!atRest) {
                            // On the last page, a step that would move the right edge past its
                            // resting position is dropped.
                            if (getRight() + (int) (diffX * 0.5f) > originalBounds.right) {

                            } else {
                                layout(getLeft() + (int) (diffX * 0.5f), getTop(),
                                        (int) (diffX * 0.5f) + getRight(), getBottom());
                            }
                        }
                    }
                } else {
                    atRest = true;
                }
                // While stretched, the move is consumed here and never reaches ViewPager paging.
                if (!atRest)
                    return result;
                break;
            default:
                break;
        }
        result = super.onTouchEvent(event);
        return result;
    }
}

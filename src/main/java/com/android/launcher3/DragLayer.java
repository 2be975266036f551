/*
 * Root view that decides who gets each touch. A touch down outside an open pallet box, folder or
 * shortcut box closes that box and swallows the touch; otherwise it records the down point and may
 * arm a swipe that opens the pallet box. Whatever is left goes to the drag controller, so setup
 * must run first. Hit tests rely on getLocationInDragLayer, which maps any descendant into this
 * layer's coordinates.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evrarel.dolauncher.pallet.PalletBox;

/**
 * The root of the Launcher's views. While a drag runs it takes the touches and hands them to
 * the drag controller; it also closes an open folder or the quick-settings panel on a tap
 * outside it, and shows the panel on a downward swipe over a page of the workspace.
 */
public class DragLayer extends FrameLayout {
    private Launcher launcher;
    private DragController dragController;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * Armed on touch down and cleared when it fires, so one gesture opens the box only once.
     */
    private boolean palletSwipe;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before setup, launcher is null and every event goes straight to the drag controller
        // check.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && launcher != null) {
            PalletBox palletBox = launcher.getPalletBox();
            // The order is pallet box, then folder, then shortcut box: the first open one touched
            // from outside is closed, and returning true keeps the touch from the views below.
            if (launcher.isPalletBoxOn() && !isEventOverView(palletBox, ev)) {
                palletBox.hide();
                return true;
            }
            Folder folder = launcher.getWorkspace().getOpenFolder();
            if (folder != null && !isEventOverView(folder, ev)) {
                launcher.closeFolder();
                return true;
            }
            if (launcher.isNougatShortcutOn() && !isEventOverView(launcher.getNougatTouchBox().getShortcutLayout(), ev)) {
                launcher.exitNougatBox();
                return true;
            }
            downX = ev.getX();
            downY = ev.getY();
            // Armed only when no folder or pallet box is open, the current page is valid and the
            // touch lands on the workspace.
            palletSwipe = folder == null && !launcher.isPalletBoxOn() && launcher.getWorkspace().isCurrentScreenValid()
                    && isEventOverView(launcher.getWorkspace(), ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && palletSwipe && !dragController.isDragging()
                && ev.getY() - downY > touchSlop && ev.getY() - downY > Math.abs(ev.getX() - downX)) {
            // The move must go down past the slop and more down than across. A down at (100, 200)
            // then a move to (110, 260) gives 60 down and 10 across, so the box shows; a move to
            // (180, 260) gives 80 across, so it does not.
            palletSwipe = false;
            launcher.getPalletBox().show();
            return true;
        }
        // The drag controller claims the gesture while a drag runs.
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onTouchEvent(ev);
    }

    /**
     * Event coordinates are relative to this layer, as the rect is, so a plain contains test
     * works.
     */
    private boolean isEventOverView(View view, MotionEvent ev) {
        Rect rect = new Rect();
        getDescendantRect(view, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    /** Writes the position of a descendant's top left corner in this layer. */
    public void getLocationInDragLayer(View descendant, int[] loc) {
        float x = 0;
        float y = 0;
        View view = descendant;
        // Sums each view's left, top and translation and subtracts every parent's scroll: a child
        // at left 10, inside a parent at left 20 that is scrolled by 5, lands at 10 - 5 + 20 = 25.
        while (view != this) {
            x += view.getLeft() + view.getTranslationX();
            y += view.getTop() + view.getTranslationY();
            ViewParent parent = view.getParent();
            // For a view outside this layer, the walk stops at the top of its tree.
            if (!(parent instanceof View)) {
                break;
            }
            view = (View) parent;
            x -= view.getScrollX();
            y -= view.getScrollY();
        }
        loc[0] = Math.round(x);
        loc[1] = Math.round(y);
    }

    /**
     * Moves a view of this layer from the rect from to the rect to, scaling it from the initial
     * to the final scales and fading it to finalAlpha; then onComplete runs and, with
     * animationEndStyle 0, the view leaves the layer.
     */
    public void animateView(final View view, final Rect from, final Rect to, final float finalAlpha, final float initScaleX,
            final float initScaleY, final float finalScaleX, final float finalScaleY, int duration,
            final TimeInterpolator motionInterpolator, final TimeInterpolator alphaInterpolator,
            final Runnable onComplete, final int animationEndStyle, View anchorView) {
        final float initAlpha = view.getAlpha();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = animation.getAnimatedFraction();
                // A null interpolator means linear progress; motion and alpha get separate
                // fractions.
                float m = motionInterpolator == null ? t : motionInterpolator.getInterpolation(t);
                float a = alphaInterpolator == null ? t : alphaInterpolator.getInterpolation(t);
                // The rect corners become translations: from.left 0, to.left 100 and m 0.5 put the
                // view at 50. The rects' sizes are not used.
                view.setTranslationX(from.left + (to.left - from.left) * m);
                view.setTranslationY(from.top + (to.top - from.top) * m);
                view.setScaleX(initScaleX + (finalScaleX - initScaleX) * m);
                view.setScaleY(initScaleY + (finalScaleY - initScaleY) * m);
                view.setAlpha(initAlpha + (finalAlpha - initAlpha) * a);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onComplete != null) {
                    onComplete.run();
                }
                // onComplete runs first, while the view is still in the layer; the parent check
                // skips removal if the view was moved away.
                if (animationEndStyle == 0 && view.getParent() == DragLayer.this) {
                    removeView(view);
                }
            }
        });
        animator.start();
    }

    /** Writes the descendant's bounds in this layer's coordinates. */
    public void getDescendantRect(View descendant, Rect rect) {
        // Width and height are unscaled, so the rect ignores the view's scale.
        int[] loc = new int[2];
        getLocationInDragLayer(descendant, loc);
        rect.set(loc[0], loc[1], loc[0] + descendant.getWidth(), loc[1] + descendant.getHeight());
    }
}

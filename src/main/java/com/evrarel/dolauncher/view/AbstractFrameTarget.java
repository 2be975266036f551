package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.android.launcher3.ae;
import com.android.launcher3.au;
import com.android.launcher3.e_2;
import com.android.launcher3.n;
import com.android.launcher3.p;
import com.android.launcher3.q;
import com.android.launcher3.t;
import com.evrarel.dolauncher.common.interfaces.BackAndNextCallBack;
import com.evrarel.dolauncher.util.LauncherUtils;

/**
 * Drop target built on FrameLayout. Subclasses decide acceptance in acceptsDrop() and apply the
 * drop in finishDrop(), which runs only after the drop animation completes.
 */
public abstract class AbstractFrameTarget extends FrameLayout implements View.OnClickListener,
        n.a, q {
    /**
     * Static and mutable, in milliseconds, so a change applies to every instance of this class.
     */
    public static int dropAnimDuration = 285;
    public BackAndNextCallBack callback;
    protected Launcher launcher;
    protected boolean dropAccepted;
    protected int highlightColor = 0;
    PointF cellSize;
    private CrossFireEdit crossFireEdit;

    public AbstractFrameTarget(Context context) {
        this(context, null);
    }

    public AbstractFrameTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractFrameTarget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // cellSize is read once here and is not refreshed later.
        initCellSize(context);
    }


    private void initCellSize(Context context) {
        cellSize = LauncherUtils.getCellSize(context);
    }

    /**
     * Whether the dragged item is of a supported type
     */
    public static boolean isSupportedItem(Object info) {
        return info instanceof au
                || info instanceof e_2
                || info instanceof t;
    }

    /**
     * The hit rect starts in parent coordinates. With a launcher set, it moves to the origin that
     * getDragLayer().b() writes, keeping its size.
     */
    @Override
    public void a(Rect rect) {
        super.getHitRect(rect);
        if (launcher != null) {
            int[] coords = new int[2];
            launcher.getDragLayer().b(this, coords);
            rect.offsetTo(coords[0], coords[1]);
        }
    }

    /**
     * Caches acceptance for c(); f_() resets it to false.
     */
    @Override
    public void a(p target, Object dragInfo, int xOffset) {
        dropAccepted = acceptsDrop(target, dragInfo);
    }

    protected abstract boolean acceptsDrop(p target, Object dragInfo);

    @Override
    public void a(q.a dragObject) {
        dragObject.f.setColor(highlightColor);
    }

    @Override
    public void a(q.a dragObject, PointF p) {

    }

    @Override
    public void b(q.a dragObject) {

    }

    @Override
    public boolean c() {
        return dropAccepted;
    }

    /**
     * Sets color 0 when dragObject.e is false. With the default highlightColor of 0, both branches
     * set the same value.
     */
    @Override
    public void c(q.a dragObject) {
        if (!dragObject.e) {
            dragObject.f.setColor(0);
        } else {
            dragObject.f.setColor(highlightColor);
        }
    }

    @Override
    public boolean d(q.a dragObject) {
        return acceptsDrop(dragObject.h, dragObject.g);
    }

    @Override
    public void d_() {

    }

    /**
     * Without a launcher nothing happens, and finishDrop() is never called.
     */
    @Override
    public void e(final q.a dragObject) {
        if (this.launcher != null) {
            final DragLayer dragLayer = this.launcher.getDragLayer();
            final Rect to = new Rect();
            dragLayer.b(dragObject.f, to);

            final int[] loc = new int[2];
            dragObject.f.getLocationInWindow(loc);
            final Rect from = new Rect(loc[0],
                    loc[1],
                    loc[0] + dragObject.f.getMeasuredWidth(),
                    loc[1] + dragObject.f.getMeasuredHeight());

            // Ratio of the two widths: 120 px over 96 px gives 1.25. A zero width in to yields
            // Infinity or NaN rather than an exception, since this is float division.
            final float _scale = (float) from.width() / to.width();
            if (crossFireEdit != null) crossFireEdit.onDropAnimationStart();

            // On completion the subclass drop runs first, then crossFireEdit, then leaving
            // spring-loaded mode.
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    finishDrop(dragObject);
                    if (AbstractFrameTarget.this.crossFireEdit != null)
                        AbstractFrameTarget.this.crossFireEdit.f_();
                    AbstractFrameTarget.this.launcher.exitSpringLoadedDragModeDelayed(true, 0, null);
                }
            };

            dragLayer.a(dragObject.f, to, from, _scale, 1f, 1f, 0.1f, 0.1f,
                    dropAnimDuration, new DecelerateInterpolator(2), new LinearInterpolator(),
                    onCompleteRunnable, 0, null);
        }
    }

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void finishDrop(q.a dragObject);

    @Override
    public void f_() {
        dropAccepted = false;
    }

    protected String getAccessibilityDropConfirmation() {
        return null;

    }

    @Override
    public void onClick(View v) {
        ae.a().f().a(this, null, getAccessibilityDropConfirmation());
    }

    public void setCrossFireEdit(CrossFireEdit crossFireEdit) {
        this.crossFireEdit = crossFireEdit;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    public void setNextAndBackCallback(BackAndNextCallBack callback) {
        this.callback = callback;
    }

}

package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.android.launcher3.ae;
import com.android.launcher3.au;
import com.android.launcher3.e_2;
import com.android.launcher3.n;
import com.android.launcher3.p;
import com.android.launcher3.q;
import com.android.launcher3.t;
import com.evrarel.dolauncher.common.interfaces.RecycleDropCallBack;
import com.evrarel.dolauncher.util.LauncherUtils;

/**
 * RecyclerView drop target with the same drop protocol as AbstractFrameTarget. Subclasses supply
 * acceptsDrop() and finishDrop().
 */
public abstract class AbstractRecycleView extends RecyclerView implements View.OnClickListener,
        n.a, q {
    /**
     * Static and mutable, in milliseconds, separate from AbstractFrameTarget's value.
     */
    public static int dropAnimDuration = 285;
    public RecycleDropCallBack dragCallBack;
    protected Launcher launcher;
    protected boolean dropAccepted;
    protected int highlightColor = 0;
    PointF cellSize;
    private CrossFireEdit crossFireEdit;

    public AbstractRecycleView(Context context) {
        this(context, null);
    }

    public AbstractRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
     * Hit rect in parent coordinates, moved to the origin from getDragLayer().b() when a launcher
     * is set.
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
     * Cached for c() and cleared again by f_().
     */
    @Override
    public void a(p target, Object dragInfo, int xOffset) {
        dropAccepted = acceptsDrop(target, dragInfo);
    }

    /**
     * Package-private: implementations must live in this package.
     */
    abstract boolean acceptsDrop(p target, Object dragInfo);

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
     * Color 0 when dragObject.e is false, otherwise highlightColor (0 unless a subclass changes
     * it).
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
     * Without a launcher nothing happens, and finishDrop() is not reached.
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

            // Width ratio: 120 px over 96 px gives 1.25. A zero width in to gives Infinity or NaN.
            final float _scale = (float) from.width() / to.width();
            // crossFireEdit is used without a null check here and in the completion runnable, so
            // setCrossFireEdit() must run before any drop.
            crossFireEdit.onDropAnimationStart();

            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    finishDrop(dragObject);
                    AbstractRecycleView.this.crossFireEdit.f_();
                    AbstractRecycleView.this.launcher.exitSpringLoadedDragModeDelayed(true, 0, null);
                }
            };

            dragLayer.a(dragObject.f, to, from, _scale, 1f, 1f, 0.1f, 0.1f,
                    dropAnimDuration, new DecelerateInterpolator(2), new LinearInterpolator(),
                    onCompleteRunnable, 0, null);
        }
    }

    /**
     * Package-private, like acceptsDrop().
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

    public void setDragCallBack(RecycleDropCallBack dragCallBack) {
        this.dragCallBack = dragCallBack;
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

}

/*
 * A RecyclerView that acts as a launcher drop target. It caches acceptsDrop at drag start for
 * isDropEnabled, rechecks it in acceptDrop, and clears it in onDragEnd. Entering and exiting tint
 * the drag view. onDrop animates the view through the DragLayer and, once done, calls finishDrop,
 * notifies the optional CrossFireEdit and leaves spring-loaded mode. With no Launcher set, onDrop
 * skips everything and getDropBounds returns the plain hit rect. dragCallBack is only stored here.
 */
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
import com.android.launcher3.AppInfo;
import com.android.launcher3.DragController;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.LauncherRuntime;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.dolauncher.common.interfaces.RecycleDropCallBack;
import com.evrarel.dolauncher.util.LauncherUtils;

public abstract class AbstractRecycleView extends RecyclerView implements View.OnClickListener,
        DragController.DragListener, DropTarget {
    /**
     * Static and mutable: an assignment changes the drop animation length for every instance.
     */
    public static int dropAnimDuration = 285;
    public RecycleDropCallBack dragCallBack;
    protected Launcher launcher;
    protected boolean dropAccepted;
    protected int highlightColor = 0;
    /**
     * Read once from LauncherUtils.getCellSize during construction and visible to subclasses in
     * this package.
     */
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
        initCellSize(context);
    }


    private void initCellSize(Context context) {
        cellSize = LauncherUtils.getCellSize(context);
    }

    /**
     * Whether the dragged item is of a supported type
     */
    public static boolean isSupportedItem(Object info) {
        return info instanceof ShortcutInfo
                || info instanceof AppInfo
                || info instanceof FolderInfo;
    }

    /**
     * Hit rect in parent coordinates, moved to the origin from getDragLayer().getLocationInDragLayer() when a launcher
     * is set.
     */
    @Override
    public void getDropBounds(Rect rect) {
        super.getHitRect(rect);
        if (launcher != null) {
            int[] coords = new int[2];
            launcher.getDragLayer().getLocationInDragLayer(this, coords);
            rect.offsetTo(coords[0], coords[1]);
        }
    }

    /**
     * Cached for isDropEnabled() and cleared again by onDragEnd().
     */
    @Override
    public void onDragStart(DragSource target, Object dragInfo, int xOffset) {
        dropAccepted = acceptsDrop(target, dragInfo);
    }

    /**
     * Package-private abstract method, so overriding subclasses must be in this package. Its
     * answer feeds both dropAccepted and acceptDrop.
     */
    abstract boolean acceptsDrop(DragSource target, Object dragInfo);

    @Override
    public void onDragEnter(DragObject dragObject) {
        dragObject.dragView.setColor(highlightColor);
    }

    @Override
    public void onDragOver(DragObject dragObject, PointF p) {

    }

    @Override
    public void updateDropIndex(DragObject dragObject) {

    }

    @Override
    public boolean isDropEnabled() {
        return dropAccepted;
    }

    /**
     * Color 0 when dragObject.dragComplete is false, otherwise highlightColor (0 unless a subclass changes
     * it).
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        if (!dragObject.dragComplete) {
            dragObject.dragView.setColor(0);
        } else {
            dragObject.dragView.setColor(highlightColor);
        }
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return acceptsDrop(dragObject.dragSource, dragObject.dragInfo);
    }

    @Override
    public void onDropSessionEnd() {

    }

    @Override
    public void onDrop(final DragObject dragObject) {
        if (this.launcher != null) {
            final DragLayer dragLayer = this.launcher.getDragLayer();
            final Rect to = new Rect();
            // to is the drag view's rect from getDescendantRect, and from is its measured size at
            // its window position. _scale is from.width() / to.width(): for example, 150 / 100
            // gives 1.5. A zero-width to yields Infinity or NaN rather than an exception.
            dragLayer.getDescendantRect(dragObject.dragView, to);

            final int[] loc = new int[2];
            dragObject.dragView.getLocationInWindow(loc);
            final Rect from = new Rect(loc[0],
                    loc[1],
                    loc[0] + dragObject.dragView.getMeasuredWidth(),
                    loc[1] + dragObject.dragView.getMeasuredHeight());

            final float _scale = (float) from.width() / to.width();
            if (crossFireEdit != null) crossFireEdit.onDropAnimationStart();

            // finishDrop runs first, then crossFireEdit.onDragEnd if one is set, then
            // spring-loaded mode is exited with no delay.
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    finishDrop(dragObject);
                    if (AbstractRecycleView.this.crossFireEdit != null)
                        AbstractRecycleView.this.crossFireEdit.onDragEnd();
                    AbstractRecycleView.this.launcher.exitSpringLoadedDragModeDelayed(true, 0, null);
                }
            };

            dragLayer.animateView(dragObject.dragView, to, from, _scale, 1f, 1f, 0.1f, 0.1f,
                    dropAnimDuration, new DecelerateInterpolator(2), new LinearInterpolator(),
                    onCompleteRunnable, 0, null);
        }
    }

    abstract void finishDrop(DragObject dragObject);

    @Override
    public void onDragEnd() {
        dropAccepted = false;
    }

    protected String getAccessibilityDropConfirmation() {
        return null;

    }

    @Override
    public void onClick(View v) {
        // Routes a click to the accessibility delegate as a drop with null item info and
        // getAccessibilityDropConfirmation(), which is null unless overridden.
        LauncherRuntime.getInstance().getAccessibilityDelegate().handleAccessibleDrop(this, null, getAccessibilityDropConfirmation());
    }

    public void setCrossFireEdit(CrossFireEdit crossFireEdit) {
        this.crossFireEdit = crossFireEdit;
    }

    public void setDragCallBack(RecycleDropCallBack dragCallBack) {
        this.dragCallBack = dragCallBack;
    }

    /**
     * Needed before any drop is animated; onDrop and getDropBounds both test it.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

}

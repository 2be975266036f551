/*
 * Acts as a launcher drop target over a list of thumbnails laid out by a LinearLayoutManager. As a
 * drag moves, updateDropIndex converts the drag point into this view's coordinates and
 * findDropPosition hit-tests it against the visible children. The resulting adapter position, or
 * -1, goes to dragCallBack, and enter, exit and completed drops are forwarded to the same
 * callback. Hit-testing is off in sort-out mode or when the Nougat shortcut mode is on, and
 * AbstractRecycleView.isSupportedItem decides which items are accepted.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget.DragObject;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.util.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

public class DropControlRecycleViewTarget extends AbstractRecycleView {

    protected static final String TAG = DropControlRecycleViewTarget.class.getSimpleName();
    /**
     * Widens each child's hit area on the left and right, so points just outside a child's edges
     * still match.
     */
    private int gapDelta;
    /**
     * Shrinks the hit area from the top and bottom; initDeltas sets it to 0.
     */
    private int insideDelta;

    public DropControlRecycleViewTarget(Context context) {
        this(context, null);
    }

    public DropControlRecycleViewTarget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropControlRecycleViewTarget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDeltas(context);
    }

    /**
     * Returns the adapter position of the first visible child whose adjusted bounds contain the
     * point. It returns -1 when the mode disallows hit-testing, the point is negative, there are
     * no children or no child matches. Child indices start at 0 and are offset by the first
     * visible position, so first visible 3 and a hit on child index 2 give 5.
     */
    public int findDropPosition(float x, float y) {
        int locationPos = -1;
        if (launcher == null || (!launcher.isSortOutAppMode() && !launcher.isNougatShortcutOn())) {
            if (x < 0 || y < 0) {
                DebugLog.info(TAG, "->>invalid drag action!");
            } else {
                // The cast requires a LinearLayoutManager; any other manager type fails here.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (layoutManager != null) {
                    if (layoutManager.getChildCount() <= 0) {
                        return locationPos;
                    }
                    boolean match = false;
                    int firstDragPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastDragPosition = layoutManager.findLastVisibleItemPosition();
                    if (lastDragPosition >= firstDragPosition) {
                        for (int pos = 0; pos <= lastDragPosition - firstDragPosition; ++pos) {
                            View dragView = layoutManager.getChildAt(pos);
                            if (dragView != null) {
                                int adjustGapDelta = gapDelta;
                                int adjustInsideDelta = insideDelta;
                                // Horizontal edges grow by gapDelta while the vertical edges move
                                // inwards by insideDelta.
                                int left = dragView.getLeft() - adjustGapDelta;
                                int right = dragView.getRight() + adjustGapDelta;
                                int bottom = dragView.getBottom() - adjustInsideDelta;
                                int top = dragView.getTop() + adjustInsideDelta;
                                RectF rectF = new RectF(left, top, right, bottom);
                                DebugLog.info(TAG, "::drag rectF =", rectF.toString() + ",x =", x, ", y =", y, ",adjustGapDelta =", adjustGapDelta, ",adjustInsideDelta =", adjustInsideDelta);
                                if (LauncherUtils.isPointInRect(x, y, rectF)) {
                                    locationPos = pos + firstDragPosition;
                                    match = true;
                                    DebugLog.info(TAG, "::drag view on the cross area of the match position =", locationPos);
                                    break;
                                }
                            }
                        }
                    }
                    if (!match) {
                        locationPos = -1;
                    }
                }
            }
        }
        return locationPos;
    }

    public void initDeltas(Context context) {
        // Half a dp, converted by DisplayUtils, horizontally and nothing vertically.
        gapDelta = DisplayUtils.dpToPx(context, 0.5f);
        insideDelta = 0;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        super.onDragEnter(dragObject);
        // The base class runs first, then the callback is told that a drag entered the thumbnails.
        if (dragCallBack != null) {
            dragCallBack.enterThumb(dragObject);
        }
    }

    /**
     * Only AbstractRecycleView.isSupportedItem decides what may be dropped here; the source is not
     * checked.
     */
    @Override
    boolean acceptsDrop(DragSource source, Object info) {
        return AbstractRecycleView.isSupportedItem(info);
    }

    @Override
    public void updateDropIndex(DragObject dragObject) {
        super.updateDropIndex(dragObject);
        // A -1 position is passed on unchanged to checkThumbOverSelfPos. The drag point is in the
        // drag layer; the thumbnails' bounds are in this view.
        int[] loc = new int[2];
        // Without a launcher, loc stays {0, 0} and the drag point is used as is. A drag x of 500
        // with this view at x 120 in the drag layer tests x 380.
        if (launcher != null) {
            launcher.getDragLayer().getLocationInDragLayer(this, loc);
        }
        int dropPosition = findDropPosition(dragObject.x - loc[0], dragObject.y - loc[1]);
        if (dragCallBack != null) {
            dragCallBack.checkThumbOverSelfPos(dropPosition, dragObject);
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        super.onDragExit(dragObject);
        if (dragCallBack != null) {
            dragCallBack.exitThumb(dragObject);
        }
    }

    @Override
    public void onDrop(DragObject dragObject) {
        super.onDrop(dragObject);
    }

    @Override
    void finishDrop(DragObject dragObject) {
        // Without a dragCallBack the drop completes with no effect here.
        if (dragCallBack != null) {
            dragCallBack.dropCompleted(dragObject);
        }
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
    }

    @Override
    protected String getAccessibilityDropConfirmation() {
        // The confirmation text comes from the drag_to_hide string resource.
        return getResources().getString(R.string.drag_to_hide);
    }
}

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
    private int gapDelta;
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
     * Returns the adapter position of the visible child under (x, y). It returns -1 when the
     * launcher exists and is in sort-out or Nougat-shortcut mode, when the point is negative, when
     * nothing is laid out, or when no child is hit. Child index pos maps to adapter position
     * firstDragPosition + pos.
     */
    public int findDropPosition(float x, float y) {
        int locationPos = -1;
        if (launcher == null || (!launcher.isSortOutAppMode() && !launcher.isNougatShortcutOn())) {
            if (x < 0 || y < 0) {
                DebugLog.info(TAG, "->>invalid drag action!");
            } else {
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
                                // Each hit rect is widened by gapDelta on both sides so a point on
                                // the seam between neighbours still hits. With gapDelta 1, a child
                                // spanning 100 to 200 accepts x from 99 to 201. Where widened
                                // rects overlap, the earlier child wins, because the loop stops at
                                // the first match.
                                int left = dragView.getLeft() - adjustGapDelta;
                                int right = dragView.getRight() + adjustGapDelta;
                                // insideDelta shrinks the rect vertically. It is 0, so the full
                                // height counts.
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
        gapDelta = DisplayUtils.dpToPx(context, 0.5f);
        insideDelta = 0;
    }

    @Override
    public void a(DragObject dragObject) {
        super.a(dragObject);
        if (dropHandler != null) {
            dropHandler.exitThumb(dragObject);
        }
    }

    @Override
    boolean supportsDrop(DragSource source, Object info) {
        // The drag source isn't considered; only the info type decides.
        return AbstractRecycleView.supportsInfo(info);
    }

    @Override
    public void b(DragObject dragObject) {
        super.b(dragObject);
        // A -1 position is passed on unchanged to checkThumbOverSelfPos.
        int dropPosition = findDropPosition(dragObject.a, dragObject.b);
        if (dropHandler != null) {
            dropHandler.checkThumbOverSelfPos(dropPosition, dragObject);
        }
    }

    @Override
    public void c(DragObject dragObject) {
        super.c(dragObject);
        if (dropHandler != null) {
            dropHandler.exitThumb(dragObject);
        }
    }

    @Override
    public void e(DragObject dragObject) {
        super.e(dragObject);
    }

    @Override
    void completeDrop(DragObject dragObject) {
        // Without a dropHandler the drop completes with no effect here.
        if (dropHandler != null) {
            dropHandler.dropCompleted(dragObject);
        }
    }

    @Override
    public void f_() {
        super.f_();
    }

    @Override
    protected String getAccessibilityDropConfirmation() {
        return getResources().getString(R.string.drag_to_hide);
    }
}

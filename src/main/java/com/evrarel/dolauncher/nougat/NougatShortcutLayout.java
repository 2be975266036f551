/*
 * A LinearLayout that serves as a launcher drag source: it records where touches land and finishes
 * drops that began from it. Intercepted down and move events update one shared point that callers
 * read through getLastTouchPoint. When a drop completes, it gets the launcher from the application
 * singleton, usually leaves spring-loaded mode, unlocks orientation, and for non-fling drops onto
 * the workspace checks the current screen for room. It allows drops onto itself but reports
 * dragging, drop targeting and flinging as disabled.
 */
package com.evrarel.dolauncher.nougat;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeleteDropTarget;
import com.android.launcher3.DragSource;
import com.android.launcher3.DropTarget;
import com.android.launcher3.Folder;
import com.android.launcher3.Launcher;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Workspace;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.frame.util.DebugLog;

public class NougatShortcutLayout extends LinearLayout implements DragSource {

    private static final String TAG = NougatShortcutLayout.class.getSimpleName();

    private final Point lastTouchPoint = new Point();

    public NougatShortcutLayout(Context context) {
        super(context);
    }

    public NougatShortcutLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public NougatShortcutLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success) {
        Launcher launcher = LauncherApplication.getInstance().getLauncher();

        // With no launcher, nothing runs, so dragObject.deferDragViewCleanup is left unchanged.
        if (launcher != null) {
            // Because && binds tighter than ||, spring-loaded mode stays on only for a failed
            // fling onto the workspace, a DeleteDropTarget or a Folder; any success or non-fling
            // drop exits after a 300 ms delay.
            if (success || !isFlingToDelete || target != launcher.getWorkspace()
                    && !(target instanceof DeleteDropTarget) && !(target instanceof Folder)) {
                launcher.exitSpringLoadedDragModeDelayed(true, 300, null);
            }
            launcher.unlockScreenOrientation(false);

            boolean showOutOfSpaceMessage = false;
            // A fling-to-delete skips the space check and keeps dragObject.deferDragViewCleanup.
            boolean foundTarget = isFlingToDelete;
            if (!foundTarget) {
                if (target instanceof Workspace) {
                    final int currentScreen = launcher.getCurrentWorkspaceScreen();
                    // A null child, meaning no cell layout at that screen index, skips the space
                    // check, so no message is shown.
                    final CellLayout layout = (CellLayout) ((Workspace) target).getChildAt(currentScreen);
                    // Assumes dragObject.dragInfo is an ItemInfo whenever the target is a Workspace.
                    final ItemInfo info = (ItemInfo) dragObject.dragInfo;
                    if (layout != null) {
                        // findVacantCell returning false means no free span of spanX by spanY
                        // exists; the found cell written into the temporary array is not used.
                        showOutOfSpaceMessage = !layout.findVacantCell(info.spanX, info.spanY, new int[2]);
                    }
                }

                // Warn about missing space unless the Nougat shortcut mode is on.
                if (showOutOfSpaceMessage && !launcher.isNougatShortcutOn()) {
                    launcher.showOutOfSpaceMessage(false);
                }

                // Cleared for every non-fling drop, whether or not the space check ran.
                dragObject.deferDragViewCleanup = false;
            }
        }
    }

    @Override
    public boolean isDropAllowed() {
        return true;
    }

    @Override
    public boolean isDragAllowed() {
        return false;
    }

    @Override
    public void onFlingToDeleteCompleted() {

    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1.0f;
    }

    @Override
    public boolean isDropTargetEnabled() {
        return false;
    }

    @Override
    public boolean isFlingEnabled() {
        return false;
    }


    /**
     * Returns the live field rather than a copy, so callers see later touch updates; each call
     * also logs the point.
     */
    public Point getLastTouchPoint() {
        DebugLog.info(TAG, "::NougatShortcutLayout->getLastTouchPoint{", lastTouchPoint.toString(), "}");
        return lastTouchPoint;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Coordinates are truncated to ints; up and cancel events leave the last point
                // unchanged.
                lastTouchPoint.set((int) ev.getX(), (int) ev.getY());
                break;
        }
        // Recording the point never alters interception, which stays with LinearLayout.
        return super.onInterceptTouchEvent(ev);
    }

}

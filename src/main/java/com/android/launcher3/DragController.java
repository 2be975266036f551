/*
 * Runs one drag at a time. startDrag records the grab offset, adds a DragView to the drag layer,
 * and tells listeners and drop targets that a drag has begun. Each move repositions the view,
 * finds the last-added enabled target under the finger, sends it exit, enter, over and drop-index
 * calls, and arms an edge scroll. A release either drops on the target under the finger or
 * cancels, and endDrag then removes the view and notifies everyone. dragObject is the shared state
 * and is non-null exactly while a drag runs.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Runs a drag: the drag view follows the finger over the drag layer, the drop targets under it
 * are told, and the one under the finger at the end gets the drop. Held near the left or right
 * edge, the drag turns the workspace's page.
 */
public class DragController {
    /** Told when a drag starts and ends. */
    public interface DragListener {
        void onDragStart(DragSource source, Object info, int dragAction);

        void onDragEnd();
    }

    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COPY = 1;
    /**
     * Milliseconds the finger must stay in an edge band before the first page turn, and also the
     * gap between later turns.
     */
    static final int SCROLL_DELAY = 500;

    private final Launcher launcher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Searched from the end, so a target added later wins where bounds overlap.
     */
    private final ArrayList<DropTarget> dropTargets = new ArrayList<>();
    private final ArrayList<DragListener> listeners = new ArrayList<>();
    private final Rect hitRect = new Rect();
    private DropTarget.DragObject dragObject;
    private DropTarget lastDropTarget;
    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    private int scrollDirection;
    /** The page that the sort-out box shows, and who hears when a drag from the box ends. */
    private int boxPage;
    private SortOutBoxLayout.OnDropFinishedListener onDropFinished;
    private View dragSourceView;
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            Workspace workspace = launcher.getWorkspace();
            if (dragObject == null || workspace == null) {
                return;
            }
            // Over the sort-out box, the box's own pages turn instead, counted from boxPage, which
            // only setCurrentPage and notifyPageScrolled update.
            if (lastDropTarget instanceof SortOutBoxLayout) {
                SortOutBoxLayout box = (SortOutBoxLayout) lastDropTarget;
                int page = boxPage + scrollDirection;
                if (page >= 0 && page < box.pageCount) {
                    box.scrollToPage(page, 0, false);
                    // Reposting keeps turning one page per delay while the finger stays at the
                    // edge; past the last page the loop stops.
                    handler.postDelayed(this, SCROLL_DELAY);
                }
                return;
            }
            int page = workspace.getCurrentPage() + scrollDirection;
            // Pages before getFirstDropPage are never turned to.
            if (page >= workspace.getFirstDropPage() && page < workspace.getPageCount()) {
                workspace.snapToPage(page);
                handler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    public DragController(Launcher launcher) {
        this.launcher = launcher;
    }

    public Launcher getLauncher() {
        return launcher;
    }

    public Workspace getWorkspace() {
        return launcher.getWorkspace();
    }

    public boolean isDragging() {
        return dragObject != null;
    }

    public void addDropTarget(DropTarget target) {
        if (!dropTargets.contains(target)) {
            dropTargets.add(target);
        }
    }

    public void removeDropTarget(DropTarget target) {
        dropTargets.remove(target);
    }

    /** A listener added during a drag hears of it at once. */
    public void addDragListener(DragListener listener) {
        listeners.add(listener);
        // The start is always reported as a move, whatever action the running drag was started
        // with.
        if (dragObject != null) {
            listener.onDragStart(dragObject.dragSource, dragObject.dragInfo, DRAG_ACTION_MOVE);
        }
    }

    public void removeDragListener(DragListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts dragging a picture of v, which the finger holds at the last touch down. dragInfo
     * is the dragged item.
     */
    public void startDrag(View v, Bitmap bitmap, DragSource source, Object dragInfo, int dragAction) {
        int[] loc = new int[2];
        launcher.getDragLayer().getLocationInDragLayer(v, loc);
        // If the last press lies outside v, the grab point falls back to v's centre: v at (100,
        // 200) sized 80x80 with a press at (10, 10) gives (140, 240).
        if (downX < loc[0] || downX > loc[0] + v.getWidth() || downY < loc[1] || downY > loc[1] + v.getHeight()) {
            downX = loc[0] + v.getWidth() / 2;
            downY = loc[1] + v.getHeight() / 2;
        }
        DropTarget.DragObject d = new DropTarget.DragObject();
        d.dragSource = source;
        d.dragInfo = dragInfo;
        d.x = lastX = downX;
        d.y = lastY = downY;
        // These offsets keep the touched spot of the picture under the finger, since handleMove
        // places the view at the finger minus them.
        d.xOffset = downX - loc[0];
        d.yOffset = downY - loc[1];
        d.dragView = new DragView(launcher, bitmap);
        launcher.getDragLayer().addView(d.dragView, bitmap.getWidth(), bitmap.getHeight());
        d.dragView.move(loc[0], loc[1]);
        dragObject = d;
        // Iterating over copies lets callbacks add or remove listeners and targets without
        // breaking the loop.
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragStart(source, dragInfo, dragAction);
        }
        for (DropTarget target : new ArrayList<>(dropTargets)) {
            target.onDragSessionStart();
        }
        // An initial move finds the target under the press and arms the edge scroll before the
        // finger moves.
        handleMove(downX, downY);
    }

    /** Starts dragging v from where it is; onDropFinished hears of v when the drag ends. */
    public void startDrag(View v, DragSource source, SortOutBoxLayout.OnDropFinishedListener onDropFinished, Object dragInfo) {
        startDrag(v, Workspace.createDragBitmap(v), source, dragInfo, DRAG_ACTION_MOVE);
        // Set after the inner startDrag returns. endDrag clears it after one call, so a later drag
        // that has no listener doesn't reuse it.
        this.onDropFinished = onDropFinished;
        dragSourceView = v;
    }

    /** A target has put view in place of the dropped drag view: it shows, then onComplete runs. */
    public void dropView(DragView dragView, View view, View target, Runnable onComplete, boolean visible) {
        // Only the view's visibility and the callback are handled here; dragView and target are
        // not used.
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (onComplete != null) {
            onComplete.run();
        }
    }

    /** The sort-out box shows this page: an edge scroll over it turns from there. */
    public void setCurrentPage(int page) {
        boxPage = page;
    }

    public void notifyPageScrolled(int page) {
        setCurrentPage(page);
        notifyScrollChanged(page);
    }

    /** What lies under the drag moved: its target finds the drop place again. */
    public void notifyScrollChanged(int scrollX) {
        if (dragObject != null && lastDropTarget != null) {
            // A page scroll moves what lies under a still finger, so the target recomputes its
            // drop place without a move event.
            lastDropTarget.updateDropIndex(dragObject);
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press is kept as the grab point for a drag that a long press starts later.
            downX = (int) ev.getX();
            downY = (int) ev.getY();
        } else if (isDragging() && ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
            // A drag begun by a long-press, with no move yet: the child had this up, so it ends here.
            return onTouchEvent(ev);
        }
        // Once a drag runs, every further event is intercepted and routed to onTouchEvent.
        return isDragging();
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                handleMove(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied first, so the drop uses the target under the
                // release point.
                handleMove(x, y);
                if (launcher.isNougatShortcutOn()) {
                    // Let go where it began: the shortcut box stays, and nothing is dropped.
                    cancelDrag();
                } else {
                    drop(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                break;
        }
        return true;
    }

    private void handleMove(int x, int y) {
        DropTarget.DragObject d = dragObject;
        // delta is the step since the previous event, and it is handed to onDragOver.
        PointF delta = new PointF(x - lastX, y - lastY);
        lastX = d.x = x;
        lastY = d.y = y;
        d.dragView.move(x - d.xOffset, y - d.yOffset);
        // While isNougatShortcutOn is true, every move farther than the touch slop from the press
        // is reported to the launcher.
        if (launcher.isNougatShortcutOn()
                && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(launcher).getScaledTouchSlop()) {
            launcher.onNougatDragMoved();
        }
        DropTarget target = findDropTarget(x, y);
        if (target != lastDropTarget) {
            // The old target always hears exit before the new one hears enter.
            if (lastDropTarget != null) {
                lastDropTarget.onDragExit(d);
            }
            if (target != null) {
                target.onDragEnter(d);
            }
            lastDropTarget = target;
        }
        if (target != null) {
            target.onDragOver(d, delta);
            target.updateDropIndex(d);
        }
        checkEdgeScroll(x);
    }

    private void checkEdgeScroll(int x) {
        Workspace workspace = launcher.getWorkspace();
        int width = launcher.getDragLayer().getWidth();
        // Each edge band is a tenth of the width: at 1080 px, x below 108 scrolls back and x above
        // 972 scrolls forward.
        int edge = width / 10;
        int direction = 0;
        if (workspace != null && workspace.getVisibility() == View.VISIBLE && width > 0) {
            if (x < edge) {
                direction = -1;
            } else if (x > width - edge) {
                direction = 1;
            }
        }
        // Only a change of direction rearms the timer, so small moves inside a band don't restart
        // the delay, while leaving the band cancels it.
        if (direction != scrollDirection) {
            handler.removeCallbacks(scrollRunnable);
            scrollDirection = direction;
            if (direction != 0) {
                handler.postDelayed(scrollRunnable, SCROLL_DELAY);
            }
        }
    }

    private DropTarget findDropTarget(int x, int y) {
        for (int i = dropTargets.size() - 1; i >= 0; i--) {
            DropTarget target = dropTargets.get(i);
            // Disabled targets, and target views not shown on screen, are skipped.
            if (!target.isDropEnabled() || (target instanceof View && !((View) target).isShown())) {
                continue;
            }
            target.getDropBounds(hitRect);
            if (hitRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }

    private void drop(int x, int y) {
        DropTarget.DragObject d = dragObject;
        DropTarget target = findDropTarget(x, y);
        boolean accepted = false;
        // Set before onDragExit, so the target sees a finished drag during its exit.
        d.dragComplete = true;
        if (target != null) {
            target.onDragExit(d);
            if (target.acceptDrop(d)) {
                target.onDrop(d);
                accepted = true;
            }
        }
        lastDropTarget = null;
        // target may be null here; success needs both acceptance and that no callback has set
        // cancelled.
        d.dragSource.onDropCompleted((View) target, d, false, accepted && !d.cancelled);
        endDrag();
    }

    public void cancelDrag() {
        DropTarget.DragObject d = dragObject;
        if (d == null) {
            return;
        }
        // Both flags are set before any callback runs, so targets and the source see a cancelled,
        // finished drag.
        d.cancelled = true;
        d.dragComplete = true;
        if (lastDropTarget != null) {
            lastDropTarget.onDragExit(d);
            lastDropTarget = null;
        }
        d.dragSource.onDropCompleted(null, d, false, false);
        d.dragSource.onDragCancelled();
        endDrag();
    }

    private void endDrag() {
        DropTarget.DragObject d = dragObject;
        // Cleared first, so isDragging is false during the callbacks below and a nested cancelDrag
        // returns at once.
        dragObject = null;
        handler.removeCallbacks(scrollRunnable);
        scrollDirection = 0;
        // With deferDragViewCleanup set, the drag view stays in the drag layer for whoever set the
        // flag to remove.
        if (!d.deferDragViewCleanup) {
            launcher.getDragLayer().removeView(d.dragView);
        }
        for (DropTarget target : new ArrayList<>(dropTargets)) {
            target.onDropSessionEnd();
        }
        for (DragListener listener : new ArrayList<>(listeners)) {
            listener.onDragEnd();
        }
        if (onDropFinished != null) {
            // Cleared before the call, so the listener may start a new drag with its own listener.
            SortOutBoxLayout.OnDropFinishedListener finished = onDropFinished;
            onDropFinished = null;
            finished.onDropFinished(dragSourceView);
        }
    }
}

package com.android.launcher3;

import android.graphics.PointF;
import android.graphics.Rect;

/**
 * A place that items can be dragged over and dropped on.
 */
public interface DropTarget {
    /** A drag in progress: where it is, what is dragged and from where. */
    class DragObject {
        /** The touch point, in drag layer coordinates. */
        public int x;
        public int y;
        /** The touch point within the drag view. */
        public int xOffset;
        public int yOffset;
        /** Set once the drop is over, before onDragExit. */
        public boolean dragComplete;
        public DragView dragView;
        public Object dragInfo;
        public DragSource dragSource;
        /** A target that animates the drag view itself sets this so the drag layer leaves it. */
        public boolean deferDragViewCleanup;
        /** Set by a target that leaves the item at its source (info, uninstall), or on cancel. */
        public boolean cancelled;
    }

    boolean isDropEnabled();

    /** The area of this target, in drag layer coordinates. */
    void getDropBounds(Rect bounds);

    boolean acceptDrop(DragObject dragObject);

    void onDrop(DragObject dragObject);

    void onDragEnter(DragObject dragObject);

    /** The drag moved over this target by delta. */
    void onDragOver(DragObject dragObject, PointF delta);

    void onDragExit(DragObject dragObject);

    /** Targets that place items in a row recompute the drop position here, on every move. */
    default void updateDropIndex(DragObject dragObject) {
    }

    default void onDragSessionStart() {
    }

    default void onDropSessionEnd() {
    }
}

package com.android.launcher3;

import android.view.View;

/**
 * Where a drag starts. isDropTargetEnabled says whether its items may go to the delete,
 * uninstall and info targets.
 */
public interface DragSource {
    /** The drop is over: target got it when success is true. */
    void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete, boolean success);

    boolean isDropAllowed();

    boolean isDragAllowed();

    boolean isDropTargetEnabled();

    boolean isFlingEnabled();

    default void onFlingToDeleteCompleted() {
    }

    /** The drag ended without a drop. */
    default void onDragCancelled() {
    }

    /** The size of the source's icons relative to the workspace's. */
    float getIntrinsicIconScaleFactor();
}

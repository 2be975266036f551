package com.android.launcher3;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A labelled drop target of the drop target bar. It shows while a drag that it supports runs,
 * and tints itself and the drag view while the drag is over it.
 */
public abstract class ButtonDropTarget extends TextView implements DropTarget, DragController.DragListener {
    protected Launcher launcher;
    private boolean active;
    private int hoverColor;
    private int normalColor;

    public ButtonDropTarget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Launcher launcher, int hoverColorRes) {
        this.launcher = launcher;
        hoverColor = getResources().getColor(hoverColorRes);
        normalColor = getCurrentTextColor();
    }

    /** Whether this target takes an item of source. */
    protected abstract boolean supportsDrop(DragSource source, Object info);

    /** Acts on the dropped item. */
    protected abstract void completeDrop(DragObject d);

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        active = supportsDrop(source, info);
        setVisibility(active ? VISIBLE : GONE);
    }

    @Override
    public void onDragEnd() {
        active = false;
        setTextColor(normalColor);
    }

    @Override
    public boolean isDropEnabled() {
        return active;
    }

    @Override
    public void getDropBounds(Rect bounds) {
        launcher.getDragLayer().getDescendantRect(this, bounds);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        return supportsDrop(d.dragSource, d.dragInfo);
    }

    @Override
    public void onDrop(DragObject d) {
        completeDrop(d);
    }

    @Override
    public void onDragEnter(DragObject d) {
        setTextColor(hoverColor);
        d.dragView.setColor(hoverColor);
    }

    @Override
    public void onDragOver(DragObject d, PointF delta) {
    }

    @Override
    public void onDragExit(DragObject d) {
        setTextColor(normalColor);
        d.dragView.setColor(0);
    }
}

package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evrarel.dolauncher.pallet.PalletBox;

/**
 * The root of the Launcher's views. While a drag runs it takes the touches and hands them to
 * the drag controller; it also closes an open folder or the quick-settings panel on a tap
 * outside it, and shows the panel on a downward swipe over a page of the workspace.
 */
public class DragLayer extends FrameLayout {
    private Launcher launcher;
    private DragController dragController;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean palletSwipe;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && launcher != null) {
            PalletBox palletBox = launcher.getPalletBox();
            if (launcher.isPalletBoxOn() && !isEventOverView(palletBox, ev)) {
                palletBox.hide();
                return true;
            }
            Folder folder = launcher.getWorkspace().getOpenFolder();
            if (folder != null && !isEventOverView(folder, ev)) {
                launcher.closeFolder();
                return true;
            }
            downX = ev.getX();
            downY = ev.getY();
            palletSwipe = folder == null && !launcher.isPalletBoxOn() && launcher.getWorkspace().isCurrentScreenValid()
                    && isEventOverView(launcher.getWorkspace(), ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && palletSwipe && !dragController.isDragging()
                && ev.getY() - downY > touchSlop && ev.getY() - downY > Math.abs(ev.getX() - downX)) {
            palletSwipe = false;
            launcher.getPalletBox().show();
            return true;
        }
        return dragController != null && dragController.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return dragController != null && dragController.onTouchEvent(ev);
    }

    private boolean isEventOverView(View view, MotionEvent ev) {
        Rect rect = new Rect();
        getDescendantRect(view, rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    /** Writes the position of a descendant's top left corner in this layer. */
    public void getLocationInDragLayer(View descendant, int[] loc) {
        float x = 0;
        float y = 0;
        View view = descendant;
        while (view != this) {
            x += view.getLeft() + view.getTranslationX();
            y += view.getTop() + view.getTranslationY();
            ViewParent parent = view.getParent();
            if (!(parent instanceof View)) {
                break;
            }
            view = (View) parent;
            x -= view.getScrollX();
            y -= view.getScrollY();
        }
        loc[0] = Math.round(x);
        loc[1] = Math.round(y);
    }

    /** Writes the descendant's bounds in this layer's coordinates. */
    public void getDescendantRect(View descendant, Rect rect) {
        int[] loc = new int[2];
        getLocationInDragLayer(descendant, loc);
        rect.set(loc[0], loc[1], loc[0] + descendant.getWidth(), loc[1] + descendant.getHeight());
    }
}

/*
 * Holds shortcut, app and folder icon views in one horizontal row of fixed-width cells, five per
 * page, and places each child purely by its left margin. The box is both drag source and drop
 * target for the DragController: a long click removes a child, records it in dragView and
 * dragStartIndex, and starts a workspace drag; updateDropIndex turns the drag point into a slot in
 * dropIndex; onDrop inserts the view there; onDropCompleted puts a failed drag back at its start
 * slot. Every insert or removal calls shiftChildren, which animates neighbours to new margins
 * through animateChildToPosition and keeps one running animator per child in the animators map. A
 * tip view fills the box while it is empty, and setup must be called before any drag callback,
 * since several paths dereference dragController without a check.
 */
package com.android.launcher3;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.layout.WorkspaceHelper;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.HashMap;

public class SortOutBoxLayout extends SmoothView implements View.OnClickListener, View.OnLongClickListener, SmoothView.SmoothViewCallback, DropTarget, DragSource {
    
    private static final String TAG = SortOutBoxLayout.class.getSimpleName();

    private Launcher launcher;
    /**
     * how many items each page
     */
    private int itemsPerPage;
    /**
     * cell width
     */
    private int cellWidth;
    /**
     * cell height
     */
    private int cellHeight;

    /**
     * the cell top margin
     */
    private int cellTopMargin;
    /**
     * the side padding of the tip view
     */
    private int sidePadding;
    /**
     * the text width
     */
    private int textWidth;

    /**
     * Set only by setup and null until then; the page and scroll callbacks check it, but
     * getDropBounds, updateDropIndex, onLongClick and onDropCompleted use it directly.
     */
    private DragController dragController;
    /**
     * Child removed from the box by a long click and still being dragged; onDropCompleted and
     * every click clear it, so a later failed drop cannot reinsert a stale view.
     */
    private View dragView;
    /**
     * Full-width tip shown while the box has no icons; every path that drops a view into the box
     * removes it first.
     */
    private View tipView;
    /**
     * Slot from 0 to the child count, written by updateDropIndex on each drag update and read by
     * onDrop.
     */
    private int dropIndex;
    /**
     * Position the dragged child had before removal, used to restore it on a failed drop; -1 after
     * a click or a finished drop.
     */
    private int dragStartIndex;
    /**
     * Keyed by the child's layout params, so a second shift of the same child cancels the first
     * animation instead of running two at once.
     */
    private HashMap<ViewGroup.MarginLayoutParams, Animator> animators = new HashMap<>();


    public SortOutBoxLayout(Context context) {
        this(context, null);
    }

    public SortOutBoxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * When no launcher is available the constructor returns early and all sizes stay zero;
     * onMeasure then skips child sizing.
     */
    public SortOutBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LauncherApplication app = LauncherApplication.getInstance();
        if(app == null || app.getLauncher() == null) {
            return;
        }
        launcher = app.getLauncher();
        DeviceProfile dp = launcher.getDeviceProfile();

        itemsPerPage = 5;
        cellWidth = DeviceProfile.computeCellWidth(dp.screenWidth, itemsPerPage);
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.sort_out_layout_height);
        cellTopMargin = context.getResources().getDimensionPixelSize(R.dimen.sort_out_layout_margin_top);

        pageWidth = dp.screenWidth;
        sidePadding = DisplayUtils.dpToPx(launcher, 15.0f);
        // Tip text spans the screen minus side padding on both sides, e.g. a 1080 px screen with
        // 45 px padding gives 990 px.
        textWidth = LauncherUtils.getScreenWidth(launcher) - (2 * sidePadding);

        setSmoothViewCallback(this);
    }

    /**
     * Returning false stops the smooth-scroll base class from flinging this strip.
     */
    @Override
    public boolean isFlingEnabled() {
        return false;
    }

    /**
     * Starts from the box's top-left in drag-layer coordinates but sets right and bottom to the
     * full screen size, so the drop area reaches the screen's right and bottom edges.
     */
    @Override
    public void getDropBounds(Rect bounds) {
        dragController.getLauncher().getDragLayer().getDescendantRect(SortOutBoxLayout.this, bounds);
        int screenWidth = LauncherApplication.getInstance().getScreenInfo().getScreenWidth();
        int screenHeight = LauncherApplication.getInstance().getScreenInfo().getScreenHeight();
        bounds.set(bounds.left, bounds.top, screenWidth, screenHeight);
    }

    /**
     * Views from another source are either built fresh from the folder's ShortcutInfo or taken
     * from the workspace drag info together with their CellLayout, so placeView can detach them
     * there; views dragged out of this box are reinserted at dropIndex.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        if (dragObject.dragSource != SortOutBoxLayout.this) {
            if (dragController != null) {
                View view = null;
                CellLayout cellLayout = null;
                if (dragObject.dragSource instanceof Folder) {
                    ShortcutInfo info = (ShortcutInfo) dragObject.dragInfo;
                    view = dragController.getLauncher().createShortcut(SortOutBoxLayout.this, info);
                } else {
                    CellLayout.DragInfo dragInfo = dragController.getWorkspace().getDragInfo();
                    if (dragInfo != null) {
                        cellLayout = dragController.getWorkspace().getScreenWithId(dragInfo.screenId);
                        view = dragInfo.view;
                    }
                }

                if(view != null) {
                    // the view comes from another drag source, add it here
                    if (tipView != null) {
                        SortOutBoxLayout.this.removeView(tipView);
                        tipView = null;
                    }
                    // Clamping turns a slot past the last child into an append.
                    placeView(cellLayout, view, Math.min(dropIndex, getChildCount()));
                    dragController.dropView(dragObject.dragView, view, SortOutBoxLayout.this, null, true);
                }
            }

            return;
        }

        // the view was dragged out of this box, insert it again at the drop index
        if (dragObject.dragInfo instanceof AppInfo) {
            if (dropIndex >= 0 && dragView != null) {
                insertView(dragView, dropIndex);
                dragController.dropView(dragObject.dragView, dragView, SortOutBoxLayout.this, null, true);
                if(tipView != null) {
                    SortOutBoxLayout.this.removeView(tipView);
                    tipView = null;
                }
            }

            return;
        }

        if (dropIndex >= 0 && dragView != null) {
            insertView(dragView, dropIndex);
            dragController.dropView(dragObject.dragView, dragView, SortOutBoxLayout.this, null, true);
            if(tipView != null) {
                SortOutBoxLayout.this.removeView(tipView);
                tipView = null;
            }
        }

    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        return true;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
    }

    @Override
    public void onDragOver(DragObject dragObject, PointF delta) {
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        // Leaving the box scrolls back to its last page and tells the controller that page is
        // current.
        scrollToLastPageIfOutOfRange();
        if(dragController != null) {
            dragController.setCurrentPage(pageCount - 1);
        }

    }

    /**
     * A failed drag that started here reinserts dragView at dragStartIndex; any open folder then
     * refreshes its contents, and the drag state is cleared whether or not the drop succeeded.
     */
    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete, boolean success) {
        // put it back if the drop is not success
        if (!success && dragObject.dragSource == SortOutBoxLayout.this) {
            if (dragStartIndex >= 0 && dragView != null) {
                insertView(dragView, dragStartIndex);
                dragController.dropView(dragObject.dragView, dragView, SortOutBoxLayout.this, null, true);
            }
        }

        // refresh the open folder
        if (dragController.getWorkspace().getOpenFolder() != null) {
            Folder f = dragController.getWorkspace().getOpenFolder();
            f.refreshFolderInfo(f.getInfo());
        }

        dragStartIndex = -1;
        dragView = null;
    }

    @Override
    public void onDropSessionEnd() {
    }

    @Override
    public void onDragSessionStart() {
    }

    @Override
    public boolean isDragAllowed() {
        return false;
    }

    @Override
    public boolean isDropAllowed() {
        return false;
    }

    @Override
    public boolean isDropTargetEnabled() {
        return false;
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1.0f;
    }


    public View getTipView() {
        return tipView;
    }

    /**
     * Safe to call when no tip exists; clearing the field also stops a pending delayed add from
     * addTipView.
     */
    public void removeTipView() {
        if(tipView != null) {
            SortOutBoxLayout.this.removeView(tipView);
            tipView = null;
        }
    }

    public void setup(DragController dragController) {
        this.dragController = dragController;
    }

    /**
     * Short rows are centred: with width 1080, cellWidth 200 and 3 children the offset is (1080 -
     * 600) / 2 = 240, so index 2 sits at 640. With five or more children the offset is 0, so index
     * 7 lands at 1400, on the second page. The screen width stands in before the first layout,
     * when getWidth is 0.
     */
    private int computeLeftMargin(int totalChildCount, int targetIndex) {
        int ret = 0;
        if(totalChildCount < itemsPerPage) {
            ret = (getWidth() > 0 ? getWidth() : LauncherApplication.getInstance().getScreenInfo().getScreenWidth()) - (cellWidth * totalChildCount);
            ret /= 2;
        }

        return ret + (cellWidth * targetIndex);
    }

    /**
     * tipView is assigned at once, so getTipView is non-null during the delay. The delayed add
     * runs after 150 ms only if tipView is still this instance; removeTipView or a newer
     * addTipView in between cancels it.
     */
    public void addTipView(boolean delayed) {
        tipView = View.inflate(SortOutBoxLayout.this.getContext(), R.layout.view_batch_move_tip, null);
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lp.leftMargin = sidePadding;
        lp.rightMargin = sidePadding;
        lp.topMargin = 0;
        if(delayed) {
            final View tip = tipView;
            SortOutBoxLayout.this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(tipView == tip) {
                        SortOutBoxLayout.this.addView(tip, lp);
                    }
                }
            }, 150);

        } else {
            SortOutBoxLayout.this.addView(tipView, lp);
        }
    }

    /**
     * A view without layout params goes through placeView, which builds fresh ones. Otherwise
     * neighbours are shifted first, and the view's margin is computed for the new total of cnt + 1
     * so it matches the shifted row.
     */
    private void insertView(View view, int index) {
        int cnt = getChildCount();
        int targetIndex = Math.min(cnt, index);

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if(lp == null) {
            placeView(null, view, targetIndex);
            return;
        }

        shiftChildren(cnt, targetIndex, true);
        lp.leftMargin = computeLeftMargin(cnt + 1, targetIndex);
        addView(view, targetIndex);
    }

    /**
     * Callers clamp index to the child count. The view loses any CellLayout and other parent
     * before addView, because Android rejects adding a child that already has a parent. It also
     * gets this box's click and long-click handlers, so it can be dragged out again.
     */
    public void placeView(CellLayout cellLayout, View view, int index) {
        if(view == null) {
            return;
        }

        if(cellLayout != null) {
            cellLayout.detachView(view);
            cellLayout.removeView(view);
        }

        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        int cnt = getChildCount();
        shiftChildren(cnt, index, true);
        lp.leftMargin = computeLeftMargin(cnt + 1, index);
        lp.topMargin = 0;

        view.setOnClickListener(SortOutBoxLayout.this);
        view.setOnLongClickListener(SortOutBoxLayout.this);

        ViewParent viewParent = view.getParent();
        if(viewParent instanceof ViewGroup) {
            if(viewParent != null) {
                ((ViewGroup)viewParent).removeView(view);
            }
        }

        addView(view, index, lp);

    }

    /**
     * Forwards page changes to the DragController when one is set.
     */
    @Override
    public void onPageChanged(int page) {
        if(dragController != null) {
            dragController.notifyPageScrolled(page);
        }
    }

    @Override
    public void onScrollChanged(int offset) {
        if(dragController != null) {
            dragController.notifyScrollChanged(offset);
        }
    }

    /**
     * A tap starts a DragController drag rather than a workspace drag; the callback then scrolls
     * to the last page and shows the tip with a delay if the box became empty. Both fields are
     * reset first, so onDropCompleted never reinserts a tapped view.
     */
    @Override
    public void onClick(View view) {
        dragStartIndex = -1;
        dragView = null;

        final Object tag = view.getTag();

        SortOutBoxLayout.OnDropFinishedListener callback;
        if(tag instanceof ShortcutInfo) {
            final ShortcutInfo shortcutInfo2 = (ShortcutInfo) tag;

            callback = new SortOutBoxLayout.OnDropFinishedListener() {

                @Override
                public void onDropFinished(final View dropView) {
                    scrollToLastPageIfOutOfRange();
                    if(dragController != null) {
                        dragController.setCurrentPage(pageCount - 1);

                        if(getChildCount() == 0) {
                            if(getTipView() == null) {
                                addTipView(true);
                            }
                        }
                    }

                    // For shortcuts, the dropped view is made visible on the open folder's next
                    // message-loop turn, after the folder has handled the drop.
                    if(dragController.getWorkspace().getOpenFolder() != null) {
                        dragController.getWorkspace().getOpenFolder().post(new Runnable() {
                            @Override
                            public void run() {
                                if(dropView != null) {
                                    dropView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            };

            if(dragController != null) {
                dragController.startDrag(view, this, callback, shortcutInfo2);
            }
        } else if(tag instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) tag;
            callback = new SortOutBoxLayout.OnDropFinishedListener() {
                @Override
                public void onDropFinished(final View dropView) {
                    scrollToLastPageIfOutOfRange();
                    if(dragController != null) {
                        dragController.setCurrentPage(pageCount - 1);

                        if(getChildCount() == 0) {
                            if(getTipView() == null) {
                                addTipView(true);
                            }
                        }
                    }
                }
            };

            if(dragController != null) {
                dragController.startDrag(view, this, callback, appInfo);
            }
        }

    }

    /**
     * Outside touch mode the event is consumed without a drag. For shortcuts and apps the child's
     * index is recorded before it is removed, and the remaining children close the gap. A shortcut
     * is also given to any open folder as external drag info.
     */
    @Override
    public boolean onLongClick(View view) {
        dragStartIndex = -1;
        dragView = null;

        if(!view.isInTouchMode()) {
            return true;
        }

        Object tag = view.getTag();
        if(tag instanceof ShortcutInfo) {
            final ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
            dragView = view;
            dragStartIndex = indexOfChild(dragView);

            if(dragController.getWorkspace().getOpenFolder() != null) {
                dragController.getWorkspace().getOpenFolder().setExternalDragInfo(shortcutInfo);
            }

            dragController.getWorkspace().startDrag(view, this, false);
            removeView(dragView);
            // Count is taken after removal, and insert is false, so each child from the old index
            // on moves to its own, now lower, slot.
            shiftChildren(getChildCount(), dragStartIndex, false);
        } else if(tag instanceof AppInfo) {
            dragView = view;
            dragStartIndex = indexOfChild(dragView);

            dragController.getWorkspace().startDrag(view, this, false);
            removeView(dragView);
            shiftChildren(getChildCount(), dragStartIndex, false);
        }

        // When the workspace's last screen is not empty, this makes sure a valid current screen
        // exists and passes its container id to ScreenLayoutHelper.
        if(launcher.getWorkspace() != null && !WorkspaceHelper.isLastScreenEmpty(launcher)) {
            if(!launcher.getWorkspace().isCurrentScreenValid()) {
                // add new screen
                launcher.getWorkspace().addScreenIfNeeded();
            }
            // current screen
            long containerId = launcher.getWorkspace().getCurrentContainerId();
            // set to item add helper
            ScreenLayoutHelper.getInstance().setContainerId(containerId);
        }

        return true;
    }


    /**
     * The page count is updated before the launcher check so scrolling stays consistent. Icons and
     * folder icons get cell sizes below the top margin; other text views, such as the tip, get
     * textWidth at the top. Any other child is left unmeasured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int cnt = getChildCount();
        updatePageCount(cnt);

        if(launcher == null) {
            return;
        }

        DeviceProfile dp = launcher.getDeviceProfile();

        for(int i = 0; i < cnt; i ++) {
            View child = getChildAt(i);
            // BubbleTextView is tested first, so a view that matches both it and TextView gets the
            // cell size, not the text width.
            if(child instanceof BubbleTextView) {
                if(child.getVisibility() == GONE) {
                    continue;
                }
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                lp.width = cellWidth;
                lp.height = cellHeight;
                lp.topMargin = cellTopMargin;

                int padding = (int)(dp.iconPadding / 2f);
                child.setPadding(padding, 0, padding, 0);

                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            } else if(child instanceof TextView) {
                if(child.getVisibility() == GONE) {
                    continue;
                }
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                lp.width = textWidth;
                lp.height = cellHeight;
                lp.topMargin = 0;

                int padding = (int)(dp.iconPadding / 2f);
                child.setPadding(padding, 0, padding, 0);

                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            } else if (child instanceof FolderIcon) {
                if (child.getVisibility() == GONE) {
                    continue;
                }
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                lp.width = cellWidth;
                lp.height = cellHeight;
                lp.topMargin = cellTopMargin;

                int padding = (int)(dp.iconPadding / 2f);
                child.setPadding(padding, 0, padding, 0);

                child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }

        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width covers every page, e.g. 11 children give 3 pages of pageWidth each.
        setMeasuredDimension(pageWidth * pageCount, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed from their layout params alone, not their measured size, so the left
        // margins set by computeLeftMargin and the animations fully decide positions.
        int cnt = getChildCount();
        updatePageCount(cnt);

        for(int i = 0; i < cnt; i ++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
            }
        }

        if(dragController != null) {
            // With a single page the drag controller is told page 0; otherwise it is given
            // the last page.
            dragController.setCurrentPage(pageCount < 2 ? 0 : pageCount - 1);
            dragController.notifyPageScrolled(currentPage);
        }
    }

    /**
     * Maps x to a slot by whole cells from the first slot (a short row is centred), clamped to the
     * child count so a drop past the last child appends, and never below 0, so an empty box yields 0.
     */
    private int getDropIndex(int x, int y) {
        int cnt = getChildCount();
        // With 3 children, width 1080 and cellWidth 200, x = 700 gives (700 - 240) / 200 = 2. x =
        // 100 gives -140 / 200, which integer division truncates to 0. x = 1000 gives 3, which
        // equals the count and appends.
        int targetIndex = (x - computeLeftMargin(cnt, 0)) / cellWidth;
        if(targetIndex > cnt) {
            targetIndex = cnt;
        }

        return Math.max(0, targetIndex);
    }

    /**
     * The drag point is computed in drag-layer terms and mapped into this view's coordinates
     * before it becomes a slot.
     */
    @Override
    public void updateDropIndex(DragObject dragObject) {
        float[] coordinate = new float[2];
        float[] dxy = Workspace.getDragPoint(dragController.getLauncher(), dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset, dragObject.dragView, coordinate);
        // map the drag point into this box to compute the index
        Workspace.mapPointToView(SortOutBoxLayout.this, dxy, null);
        dropIndex = getDropIndex((int)dxy[0], (int)dxy[1]);
    }

    /**
     * Returns false only for a null child, which shiftChildren hits one past the last child; the
     * caller then stops growing the stagger delay.
     */
    private boolean animateChildToPosition(final View child, int targetPosition, int row, int duration, int delay) {
        if(child == null) {
            return false;
        }

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        if(lp.leftMargin == targetPosition) {
            return true;
        }

        // The start is read before a running animation is cancelled, so the new animation starts
        // from the child's current on-screen margin.
        final int startMargin = lp.leftMargin;
        final int finalMargin = targetPosition;

        final Animator anim = animators.get(lp);
        if(anim != null) {
            anim.cancel();
            animators.remove(lp);
        }

        DebugLog.debug(TAG, ":dev->", getClass().getSimpleName(), " animateChildToPosition");

        ValueAnimator va = AnimatorFactory.createProgressAnimator(child, new float[]{0f, 1f});
        va.setDuration(duration);
        va.setStartDelay(delay);
        animators.put(lp, va);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Linear blend: start 240, final 440 and progress 0.5 give 340. The child is laid
                // out directly each frame, without a layout pass.
                lp.leftMargin = (int) (startMargin * (1f - progress) + finalMargin * progress);
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
            }
        });

        va.addListener(new AnimatorListenerAdapter() {
            boolean cancelled = false;
            @Override
            public void onAnimationEnd(Animator animation) {
                // After a natural finish a real layout pass confirms the position; a cancel has
                // already snapped to the final margin.
                if(!cancelled) {
                    child.requestLayout();
                }

                if(animators.containsKey(lp)) {
                    animators.remove(lp);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                lp.leftMargin = finalMargin;
                child.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
            }
        });
        va.start();

        return true;
    }

    /**
     * Each moving child starts a little later than the last: delays run 0, 30, 57, 81, 102 ms as
     * the interval shrinks by 10 percent. Only children that exist advance the delay.
     */
    public void shiftChildren(int count, int index, boolean insert) {
        int delay = 0;
        float delayInterval = 30.0f;
        int duration = 150;

        // with less than a page of items every child moves, otherwise only those from the index on
        int i;
        // Below a full page the centring offset depends on the count, so every child is
        // recomputed; otherwise only those from the index on move.
        if(count < itemsPerPage) {
            i = 0;
        } else {
            i = index;
        }
        if(insert) {
            // On insert the loop includes one slot past the last child, and margins are computed
            // for the new count. E.g. inserting at 1 among 3 children moves child 1 to slot 2 and
            // child 2 to slot 3, and the null at i = 3 is skipped.
            count ++;
        }


        for(; i < count; i++) {
            int targetIndex = (insert && i >= index) ? i + 1 : i;
            View v  = getChildAt(i);
            Integer row = 0;

            if(animateChildToPosition(v, computeLeftMargin(count, targetIndex), row, duration, delay)) {
                delay = (int) (delay + delayInterval);
                delayInterval = (float) (delayInterval * 0.9);
            }
        }
    }

    /**
     * Ceiling division with at least one page: 0 items give 1 page, 11 give 3. baseScrollX becomes
     * the x offset of the last page and is recomputed only when the count changes.
     */
    private void updatePageCount(int itemCount) {
        int count = itemCount / itemsPerPage;
        count += (itemCount % itemsPerPage) > 0 ? 1 : 0;

        count = Math.max(1, count);

        if(count != pageCount) {
            pageCount = count;
            baseScrollX = pageWidth * (pageCount - 1);

            if(baseScrollX < 0) {
                baseScrollX = 0;
            }
        }
    }

    /**
     * Passed to DragController.startDrag from onClick and called with the view that received the
     * drop.
     */
    public interface OnDropFinishedListener {
        public void onDropFinished(View dropView);
    }

}

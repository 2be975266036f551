package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.dolauncher.layout.ScreenLayoutHelper;

/**
 * A page of cells. Each child view sits at a cell (LayoutParams) and takes spanX x spanY of
 * them; the layout keeps which cells are taken. A child marked fullScreen fills the page (the
 * left screen's content).
 */
public class CellLayout extends ViewGroup {
    /** What a drag from this page took with it. */
    public static class DragInfo {
        public View view;
        public ItemInfo info;
        public long screenId;
        public long container;
        public int cellX;
        public int cellY;
        public int spanX;
        public int spanY;

        public DragInfo(View view, ItemInfo info) {
            this.view = view;
            this.info = info;
            screenId = info.screenId;
            container = info.container;
            cellX = info.cellX;
            cellY = info.cellY;
            spanX = info.spanX;
            spanY = info.spanY;
        }
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int cellX;
        public int cellY;
        public int cellHSpan = 1;
        public int cellVSpan = 1;
        public boolean fullScreen;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            this.cellHSpan = cellHSpan;
            this.cellVSpan = cellVSpan;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private int countX = 4;
    private int countY = 4;
    private int cellWidth;
    private int cellHeight;
    private boolean[][] occupied = new boolean[countX][countY];
    private final Rect dragOutline = new Rect();
    private final Paint outlinePaint = new Paint();

    public CellLayout(Context context) {
        this(context, null);
    }

    public CellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        outlinePaint.setColor(0x40FFFFFF);
        if (context instanceof Launcher) {
            setGridSize(ScreenLayoutHelper.getInstance().loadCurrentGrid((Launcher) context), context);
        }
    }

    /** Takes a grid of grid.x columns and grid.y rows; the children keep their cells. */
    public void setGridSize(Point grid, Context context) {
        countX = Math.max(1, grid.x);
        countY = Math.max(1, grid.y);
        occupied = new boolean[countX][countY];
        for (int i = 0; i < getChildCount(); i++) {
            markCellsForView(getChildAt(i), true);
        }
        requestLayout();
    }

    /** Sizes the cells so that a grid of grid.x by grid.y fills this page. */
    public void updateCellSize(Point grid, Context context) {
        cellWidth = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / Math.max(1, grid.x);
        cellHeight = (getMeasuredHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, grid.y);
    }

    /** Whether items may be dropped here (home screen pages; not the drawer or previews). */
    public boolean acceptsDrops() {
        return true;
    }

    public int getCountX() {
        return countX;
    }

    public int getCountY() {
        return countY;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /** The view of the items on this page: the layout itself. */
    public ViewGroup getShortcutsAndWidgets() {
        return this;
    }

    /** The child that covers the cell, or null. */
    public View getChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (!lp.fullScreen && x >= lp.cellX && x < lp.cellX + lp.cellHSpan && y >= lp.cellY
                    && y < lp.cellY + lp.cellVSpan) {
                return child;
            }
        }
        return null;
    }

    /**
     * Adds the child at its cell; false, and nothing added, when the cell lies outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams params, boolean markCells) {
        if (!params.fullScreen && (params.cellX < 0 || params.cellY < 0
                || params.cellX + params.cellHSpan > countX || params.cellY + params.cellVSpan > countY)) {
            return false;
        }
        if (childId != View.NO_ID) {
            child.setId(childId);
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        addView(child, index, params);
        if (!markCells) {
            markCellsForView(child, false);
        }
        return true;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        markCellsForView(child, true);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        markCellsForView(child, false);
        for (int i = 0; i < getChildCount(); i++) {
            markCellsForView(getChildAt(i), true);
        }
    }

    /** Gives up the view's cells while it stays a child (it is being dragged away). */
    public void detachView(View child) {
        markCellsForView(child, false);
    }

    /** Takes the view's cells again (a drag of it failed). */
    public void attachView(View child) {
        markCellsForView(child, true);
    }

    private void markCellsForView(View child, boolean value) {
        if (!(child.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (!lp.fullScreen) {
            markCellsOccupied(lp.cellX, lp.cellY, lp.cellHSpan, lp.cellVSpan, value);
        }
    }

    public void markCellsOccupied(int cellX, int cellY, int spanX, int spanY, boolean value) {
        for (int x = Math.max(0, cellX); x < cellX + spanX && x < countX; x++) {
            for (int y = Math.max(0, cellY); y < cellY + spanY && y < countY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    /** Whether every cell of the block is inside the grid and free. */
    public boolean isRegionVacant(int cellX, int cellY, int spanX, int spanY) {
        if (cellX < 0 || cellY < 0 || cellX + spanX > countX || cellY + spanY > countY) {
            return false;
        }
        return Utilities.isRegionFree(occupied, cellX, cellY, spanX, spanY);
    }

    /** Finds the first free spanX x spanY block, row by row, and writes its cell. */
    public boolean findVacantCell(int spanX, int spanY, int[] cellXY) {
        return Utilities.findVacantCell(cellXY, spanX, spanY, countX, countY, occupied);
    }

    /** The cell under a point given in this layout's coordinates, clamped to the grid. */
    public void pointToCellExact(int x, int y, int[] result) {
        int cx = cellWidth > 0 ? (x - getPaddingLeft()) / cellWidth : 0;
        int cy = cellHeight > 0 ? (y - getPaddingTop()) / cellHeight : 0;
        result[0] = Math.max(0, Math.min(countX - 1, cx));
        result[1] = Math.max(0, Math.min(countY - 1, cy));
    }

    /** Shows where a dragged item would land; an empty rect hides it. */
    public void setDragOutline(int cellX, int cellY, int spanX, int spanY) {
        if (spanX <= 0) {
            dragOutline.setEmpty();
        } else {
            int left = getPaddingLeft() + cellX * cellWidth;
            int top = getPaddingTop() + cellY * cellHeight;
            dragOutline.set(left, top, left + spanX * cellWidth, top + spanY * cellHeight);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        updateCellSize(new Point(countX, countY), getContext());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = lp.fullScreen ? width : lp.cellHSpan * cellWidth;
            int h = lp.fullScreen ? height : lp.cellVSpan * cellHeight;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int left = lp.fullScreen ? 0 : getPaddingLeft() + lp.cellX * cellWidth;
            int top = lp.fullScreen ? 0 : getPaddingTop() + lp.cellY * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!dragOutline.isEmpty()) {
            canvas.drawRect(dragOutline, outlinePaint);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(new ViewGroup.LayoutParams(getContext(), attrs));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, 1, 1);
    }
}

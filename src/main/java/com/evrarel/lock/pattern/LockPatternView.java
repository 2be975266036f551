/*
 * Draws a 3 by 3 grid of dots and turns one touch stroke across them into an ordered list of
 * Cells. onTouchEvent collects dots through detectAndAdd, which also fills in a dot jumped over,
 * and reports to the OnPatternListener. onDraw paints from the same list, the display mode and the
 * last touch point. The pattern stays after the finger lifts until clearPattern, resetPatternState
 * or the next touch-down empties it; a wrong one is cleared after CLEAR_DELAY by a posted
 * Runnable.
 */
package com.evrarel.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots that the user joins with one stroke to draw a pattern. While a new pattern
 * is chosen the stroke is drawn; on unlock only the touched dots light, and the path shows again
 * when the pattern is marked wrong.
 */
public class LockPatternView extends View {

    /** How long a wrong pattern stays on screen before postClearPattern clears it. */
    private static final long CLEAR_DELAY = 1000L;

    /**
     * A grid position, with row and column each 0 to 2; equality is by value, so pattern.contains
     * works with freshly built Cells.
     */
    public static final class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8, one value per dot, and agrees with equals.
            return row * 3 + column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    /**
     * The view calls onPatternStart(pattern) at the first dot, onPatternCellAdded at each dot,
     * onPatternDetected when the finger lifts, onPatternCleared when the pattern is cleared and
     * onPatternReset when the stroke is cancelled.
     */
    public interface OnPatternListener {

        default void onPatternStart() {
        }

        /**
         * By default forwards to the no-argument form, so a listener may override whichever it
         * needs.
         */
        default void onPatternStart(List<Cell> pattern) {
            onPatternStart();
        }

        default void onPatternCellAdded(List<Cell> pattern) {
        }

        void onPatternDetected(List<Cell> pattern);

        void onPatternCleared();

        default void onPatternReset() {
        }
    }

    /**
     * The dots in the order they were joined; at most nine, since detectAndAdd skips any dot
     * already present.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inChooseMode;
    private boolean tactileFeedbackEnabled;
    private boolean inProgress;
    private float touchX;
    private float touchY;

    /**
     * The same instance is posted and removed, so only one delayed clear is pending at a time.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInChooseMode(boolean inChooseMode) {
        this.inChooseMode = inChooseMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /** Marks the drawn pattern wrong and clears it a moment later. */
    public void showWrongPattern() {
        setDisplayMode(DisplayMode.Wrong);
        postClearPattern();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    /** Forgets the drawn dots and the display mode without telling the listener. */
    public void resetPatternState() {
        // Cancelling the pending clear first stops a delayed clear from wiping a pattern begun
        // after it was posted.
        removeCallbacks(clearRunnable);
        pattern.clear();
        inProgress = false;
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public void clearPattern() {
        resetPatternState();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void clearPatternDelayed(long delay) {
        // A new delay replaces an earlier one rather than adding a second clear.
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delay);
    }

    public void postClearPattern() {
        clearPatternDelayed(CLEAR_DELAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is square: its side is the smaller of width and height, or the width when the
        // height is unspecified, as in a scrolling parent.
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // One third of the width inside the horizontal padding; rows use the same size because the
        // view is measured square. With width 300 and no padding each cell is 100, and dots centre
        // at 50, 150 and 250.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellSize();
    }

    /** The dot within reach of (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // A touch counts within 35 percent of a cell from a centre: 35 px for 100 px cells, which
        // leaves a 30 px gap between neighbouring dots' zones.
        float radius = cellSize() * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        pattern.add(cell);
        // FLAG_IGNORE_VIEW_SETTING makes the buzz depend only on tactileFeedbackEnabled, not on
        // the view's own haptic flag.
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (listener != null) {
            // The start callback fires once, on the first dot, before that dot's cell-added
            // callback.
            if (pattern.size() == 1) {
                listener.onPatternStart(pattern);
            }
            listener.onPatternCellAdded(pattern);
        }
    }

    /** Adds the dot under (x, y) and, when the stroke jumps over one, the dot passed over. */
    private void detectAndAdd(float x, float y) {
        Cell cell = hitCell(x, y);
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // When both steps are even, the middle dot lies on the line: (0,0) to (2,2) adds (1,1)
            // first, and (0,0) to (0,2) adds (0,1); (0,0) to (1,2) adds nothing. A middle dot
            // already used is not added again.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = new Cell(last.row + dRow / 2, last.column + dColumn / 2);
                if (!pattern.contains(middle)) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here lets the touch go to other views; once input is accepted, true is
        // returned for every event, so the moves and the lift arrive.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts from empty and cancels any pending wrong-pattern clear.
                resetPatternState();
                inProgress = true;
                detectAndAdd(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                detectAndAdd(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    // The listener gets a copy, so later changes to the view's list do not alter
                    // what it holds.
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPatternState();
                if (listener != null) {
                    listener.onPatternReset();
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        int color = getResources().getColor(wrong ? R.color.lock_pattern_wrong : R.color.lock_pattern_correct, null);
        float cell = cellSize();

        if (inChooseMode || wrong) {
            pathPaint.setColor(color);
            pathPaint.setStrokeWidth(cell * 0.06f);
            for (int i = 1; i < pattern.size(); i++) {
                Cell a = pattern.get(i - 1);
                Cell b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), pathPaint);
            }
            // The trailing line is drawn only during a stroke, from the last joined dot to the
            // last touch point.
            if (inProgress && !pattern.isEmpty()) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean drawn = pattern.contains(new Cell(row, column));
                dotPaint.setColor(drawn ? color : getResources().getColor(R.color.lock_pattern_dot, null));
                // Joined dots have twice the radius of plain ones, 16 against 8 percent of a cell,
                // and take the mode's colour.
                canvas.drawCircle(centerX(column), centerY(row), cell * (drawn ? 0.16f : 0.08f), dotPaint);
            }
        }
    }
}

/*
 * Draws a vertical strip of section labels and turns touches on it into section callbacks.
 * updateSections fills the entry list and the set of labels painted in the freeze colour, then
 * asks for a redraw. onDraw picks one of three layouts by entry count. dispatchTouchEvent maps the
 * touch height to an entry index and reports it to the registered LetterChangeListener until
 * release or cancel. Entries are dropped when the view leaves the window.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.util.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>侧边索引栏</p>
 */
public class SideBar extends View {
    /**
     * Shared by all label draws; each helper resets it after drawing, so onDraw must set the
     * colour again before every label.
     */
    private final Paint paint = new Paint();

    /**
     * One entry per section label, in display and touch order; an index into this list is what
     * touches report.
     */
    private final ArrayList<SectionEntry> entries = new ArrayList<>();
    private LetterChangeListener listener;
    /**
     * Labels painted in the freeze colour instead of white; null until updateSections receives a
     * non-empty list.
     */
    private List<String> frozenSections;
    /**
     * Label size and vertical inset in pixels, converted from 10 dp and 8 dp in initView.
     */
    private int textSize;
    private int paddingVertical;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
    }

    private void initView(Context context) {
        setBackgroundResource(R.drawable.sidebar_bg);
        textSize = DisplayUtils.dpToPx(context, 10.0F);
        paddingVertical = DisplayUtils.dpToPx(context, 8.0F);
    }

    /**
     * Draws the label horizontally centred with its baseline at centerY; a null or empty label
     * draws nothing.
     */
    private void drawCenteredLabel(Canvas canvas, int centerY, int width, String label, Paint paint) {
        if (!TextUtils.isEmpty(label)) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            final float x = width / 2 - paint.measureText(label) / 2;
            canvas.drawText(label, x, centerY, paint);
            paint.reset();
        }
    }

    /**
     * Used for exactly two entries: the baseline sits one cell below top for index 0 and two cells
     * below for any other index, splitting the padded height into thirds.
     */
    private void drawEdgeLabel(Canvas canvas, int top, int width, int hCell, int index, String label, Paint paint) {
        if (!TextUtils.isEmpty(label)) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float centerY;
            if (index == 0) {
                centerY = top + hCell;
            } else {
                centerY = hCell * 2 + top;
            }
            final float x = width / 2 - paint.measureText(label) / 2;
            canvas.drawText(label, x, centerY, paint);
            paint.reset();
        }
    }

    /**
     * Used for three or more entries: each baseline is paddingTop plus index cells, so the first
     * label sits at paddingTop and the last at paddingTop plus (n-1) cells.
     */
    private void drawSpacedLabel(Canvas canvas, int paddingTop, int width, int hCell, int index, int sectionSize, String draw, Paint paint) {
        if (!TextUtils.isEmpty(draw)) {
            paint.setAntiAlias(true);
            paint.setTextSize(textSize);
            float centerY;
            if (index == 0) {
                centerY = paddingTop;
            } else if (index == sectionSize - 1) {
                centerY = paddingTop + hCell * index;
            } else {
                centerY = paddingTop + hCell * index;
            }
            final float x = width / 2 - paint.measureText(draw) / 2;
            canvas.drawText(draw, x, centerY, paint);
            paint.reset();
        }
    }

    /**
     * Entries are replaced only when sections is non-empty, so an empty or null list keeps the old
     * labels. The frozen list is stored and a redraw requested only when it is non-empty;
     * otherwise the method returns early and any new entries show at the next redraw.
     */
    public void updateSections(List<String> frozenSections, ArrayList<String> sections) {
        DebugLog.info(getClass().getSimpleName(), "->update section");
        if (!com.evrarel.dolauncher.data.LauncherUtils.isEmpty(sections)) {
            final int size = sections.size();
            entries.clear();
            for (int i = 0; i < size; i++) {
                final String section = sections.get(i);
                final SectionEntry entry = new SectionEntry(section, false);
                entries.add(entry);
            }
        }
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(frozenSections)) {
            DebugLog.info(getClass().getSimpleName(), "->update section failed.");
            return;
        }
        this.frozenSections = frozenSections;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float dy = event.getY();
        final int size = entries.size();
        final int hTotal = getHeight();
        // Events outside the view, other than release or cancel, are consumed with no effect.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
                && !LauncherUtils.isPointInView(event.getRawX(), event.getRawY(), this)) return true;
        // The touch height is taken as a fraction of the full view height and scaled by the entry
        // count, e.g. height 400 with 4 entries and a touch at y 150 gives 0.375 × 4 = 1.5,
        // floored to section 1.
        final float y = dy / hTotal;
        final int section = (int) Math.round(Math.floor(y * size));
        switch (action) {
            // Release and cancel are reported even outside the view, so the listener can always
            // end its selection.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (listener != null) {
                    listener.onTouchReleased();
                }
                break;
            default:
                touching = true;
                // An index outside 0..size-1 returns false so the event is not consumed; with no
                // entries every index is out of range.
                if (section >= 0 && section < size) {
                    if (listener != null) {
                        final SectionEntry entry = com.evrarel.dolauncher.data.LauncherUtils.isEmpty(entries) ? null : entries.get(section);
                        final String label = entry != null ? entry.label : null;
                        listener.onTouchingLetterChanged(y, section, label);
                    }
                    // Remembers the last touched index; it starts at -1 before any touch.
                    selectedIndex = section;
                    invalidate();
                } else {
                    return false;
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Entries are cleared on detach, so a reattached bar draws no labels until updateSections
        // runs again.
        clearEntries();
    }

    int selectedIndex = -1;
    boolean touching = false;
    /**
     * Set while onDraw runs; a nested onDraw during that time skips the label drawing.
     */
    boolean drawing = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawing) {
            drawing = true;
            if (!com.evrarel.dolauncher.data.LauncherUtils.isEmpty(entries)) {
                // Height available for label baselines: the view height less padding at both ends
                // and one text height.
                final int hTotal = getHeight() - paddingVertical * 2 - textSize;
                final int width = getWidth();
                final int sectionSize = entries.size();
                // A single entry is centred on the view's vertical midpoint.
                if (sectionSize == 1) {
                    final String label = entries.get(0).label;
                    if (frozenSections != null && frozenSections.contains(label)) {
                        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.func_freeze_blue, null));
                    } else {
                        paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    }
                    drawCenteredLabel(canvas, getHeight() / 2, width, label, paint);
                } else if (sectionSize == 2) {
                    // Two entries split the padded height into thirds, starting below the top
                    // padding plus one text height; e.g. height 200 px, padding 16 and text 20
                    // give hTotal 148, hCell 49, top 36, baselines at 85 and 134.
                    final int hCell = hTotal / 3;
                    int y = paddingVertical + textSize;
                    for (int i = 0; i < sectionSize; i++) {
                        final String label = entries.get(i).label;

                        if (frozenSections != null && frozenSections.contains(label)) {
                            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.func_freeze_blue, null));
                        } else {
                            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        }
                        drawEdgeLabel(canvas, y, width, hCell, i, label, paint);
                    }
                } else {
                    // Three or more entries are spaced evenly from twice the padding, so the last
                    // baseline lands at most one text height above the bottom; e.g. height 200 px,
                    // padding 16, text 20 and five entries give hCell 37 and baselines 32, 69,
                    // 106, 143, 180.
                    final int hCell = hTotal / (sectionSize - 1);
                    int pTop = paddingVertical * 2;
                    for (int index = 0; index < sectionSize; index++) {
                        final String label = entries.get(index).label;
                        if (frozenSections != null && frozenSections.contains(label)) {
                            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.func_freeze_blue, null));
                        } else {
                            paint.setColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        }
                        drawSpacedLabel(canvas, pTop, width, hCell, index, sectionSize, entries.get(index).label, paint);
                    }
                }
            }
        }
        drawing = false;
    }

    public void setOnTouchingLetterChangedCallBack(LetterChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives touches: y is the touch height as a fraction of the view height, index the entry
     * under it and label that entry's text.
     */
    public interface LetterChangeListener {
        void onTouchingLetterChanged(float y, int index, String label);

        void onTouchReleased();
    }

    /**
     * A section label with a flag; updateSections always creates entries with enabled set to
     * false.
     */
    public class SectionEntry {
        public boolean enabled;
        public String label;

        public SectionEntry(String label, boolean isEnabled) {
            this.enabled = isEnabled;
            this.label = label;
        }
    }
}

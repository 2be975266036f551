/*
 * Lays its children out as equal-width pages in one horizontal row and moves between them by
 * scrolling itself. A horizontal drag past the touch slop is taken from the children and scrolled
 * by hand. On release, snapToDestination picks a page from the scroll position and fling velocity,
 * and snapToPage animates there through a Scroller and a self-reposting frame callback. Each
 * change of currentPage calls the PageSwitchListener and then the onPageSwitched hook for
 * subclasses.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-size pages side by side, scrolled horizontally: a swipe moves to the next or the
 * previous page and snaps to it.
 */
public class PagedView extends ViewGroup {
    /** Told when another page becomes the current one. */
    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    protected static final int PAGE_SNAP_DURATION = 350;
    /**
     * Fling threshold in dp per second; the constructor turns it into pixels, e.g. 500 at density
     * 2 gives 1000 px/s.
     */
    private static final int FLING_VELOCITY_DP = 500;

    /**
     * Set to the target page as soon as a snap starts, not when its scroll animation ends.
     */
    protected int currentPage;
    protected View.OnLongClickListener longClickListener;
    private PageSwitchListener pageSwitchListener;
    private final Scroller scroller;
    private final int touchSlop;
    private final int flingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True while a horizontal drag is handled here; also set on touch-down while a snap is still
     * animating, so that touch takes over the scroll.
     */
    private boolean scrolling;

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingVelocity = (int) (FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
        setHapticFeedbackEnabled(false);
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        pageSwitchListener = listener;
    }

    /**
     * Does not call super, so this view itself gets no long-click listener; existing pages get it
     * here and later pages in onViewAdded.
     */
    @Override
    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
        for (int i = 0; i < getPageCount(); i++) {
            getPageAt(i).setOnLongClickListener(listener);
        }
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Rounds the scroll offset to a page index and clamps it to the pages: width 1080 and scrollX
     * 1700 give 1.57, rounded to 2. Before measuring, width is 0 and currentPage is returned.
     */
    public int getPageNearestToCenterOfScreen() {
        int width = getPageWidth();
        if (width == 0) {
            return currentPage;
        }
        return Math.max(0, Math.min(getPageCount() - 1, Math.round(getScrollX() / (float) width)));
    }

    protected int getPageWidth() {
        return getMeasuredWidth();
    }

    /** Shows the page at once, without scrolling to it. */
    public void setCurrentPage(int page) {
        // Aborting makes a pending scrollStep stop at its next frame, so it can't pull the view
        // away from the page jumped to below.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (getPageCount() == 0) {
            return;
        }
        int oldPage = currentPage;
        currentPage = Math.max(0, Math.min(page, getPageCount() - 1));
        scrollTo(currentPage * getPageWidth(), 0);
        if (oldPage != currentPage) {
            notifyPageSwitch();
        }
        invalidate();
    }

    public void snapToPage(int page) {
        snapToPage(page, PAGE_SNAP_DURATION);
    }

    public void snapToPage(int page, int duration) {
        if (getPageCount() == 0) {
            return;
        }
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int oldPage = currentPage;
        currentPage = page;
        // Measured from where the view is now, which may be midway through a previous snap; that
        // snap is stopped next and the new one starts from the same point.
        int delta = page * getPageWidth() - getScrollX();
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
        if (duration <= 0 || delta == 0) {
            scrollTo(page * getPageWidth(), 0);
        } else {
            scroller.startScroll(getScrollX(), 0, delta, 0, duration);
            postOnAnimation(scrollStep);
        }
        if (oldPage != currentPage) {
            notifyPageSwitch();
        }
        invalidate();
    }

    private void notifyPageSwitch() {
        if (pageSwitchListener != null) {
            pageSwitchListener.onPageSwitch(getPageAt(currentPage), currentPage);
        }
        onPageSwitched(currentPage);
    }

    /** Hook for subclasses: the current page changed. */
    protected void onPageSwitched(int page) {
    }

    /** Writes the left and right edges of the last page. */
    protected void getLastPageBounds(int[] bounds) {
        // Needs at least one page: with none, getChildAt(-1) returns null.
        View last = getPageAt(getPageCount() - 1);
        bounds[0] = last.getLeft();
        bounds[1] = last.getRight();
    }

    /** Moves the scroll one frame further, until the page is reached. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
        }
    };

    public boolean isPageMoving() {
        return scrolling || !scroller.isFinished();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i starts i page widths to the right, e.g. the third page of a 1080-wide view at
            // 2160 plus the left padding.
            int left = i * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // After a size change the scroll is realigned to the current page, unless a snap is
        // animating.
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (longClickListener != null) {
            child.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Returns true, taking the rest of the gesture from the children, only once a move is past the
     * slop and more horizontal than vertical: with slop 16, dx 20 and dy 10 intercept, dx 20 and
     * dy 30 do not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                scrolling = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (!scrolling && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    scrolling = true;
                    lastX = ev.getX();
                    cancelLongPress();
                    // Cancels pending long presses, so an icon under the finger doesn't start a
                    // drag, and keeps ancestors from taking the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    // Velocity 0 means no fling: the view snaps to the page nearest the scroll
                    // position.
                    snapToDestination(0);
                }
                releaseVelocityTracker();
                scrolling = false;
                break;
        }
        return scrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(ev.getX() - downX) > touchSlop) {
                    scrolling = true;
                    lastX = ev.getX();
                }
                if (scrolling) {
                    // The scroll follows the finger but stays between the first and last page;
                    // moving the finger 30 px left from scrollX 1080 targets 1110.
                    int max = Math.max(0, (getPageCount() - 1) * getPageWidth());
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(max, target)), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    velocityTracker.computeCurrentVelocity(1000);
                    snapToDestination((int) velocityTracker.getXVelocity());
                }
                releaseVelocityTracker();
                scrolling = false;
                break;
        }
        return true;
    }

    private void snapToDestination(int velocityX) {
        int page = getPageNearestToCenterOfScreen();
        // A fling faster than the threshold moves at least one page in its direction: with
        // currentPage 1, nearest page 1 and velocity -1500 against 1000, the finger moved left and
        // page 2 is chosen, while +1500 gives page 0. snapToPage clamps results past either end.
        if (Math.abs(velocityX) > flingVelocity) {
            page = velocityX < 0 ? Math.max(page, currentPage + 1) : Math.min(page, currentPage - 1);
        }
        snapToPage(page);
    }

    private void trackVelocity(MotionEvent ev) {
        // Obtained on the first event and recycled on up or cancel, so each gesture starts with a
        // fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}

/*
 * A horizontal pager that drags and flings its contents one page at a time. Touches pass through
 * onInterceptTouchEvent, which decides when a drag starts, and onTouchEvent, which moves the
 * content with scrollBy and, on release, picks a neighbouring page and settles on it through
 * settleToPage and scrollToPage. scrollToPage drives a Scroller, which computeScroll steps every
 * frame through the overridden scrollTo. scrollTo keeps the visible scroll within zero to
 * baseScrollX and adds a damped overscroll beyond those edges. All of these share currentScrollX,
 * the requested position, which may lie outside that range while the visible scroll is clamped.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.evrarel.frame.util.DebugLog;

public class SmoothView extends ViewGroup {

    private final static String TAG = SmoothView.class.getSimpleName();

    protected int pageCount;

    protected int pageWidth;
    /**
     * X last given to super.scrollTo by an in-range scrollTo or by applyOverScroll.
     */
    protected int pendingScrollX;
    protected int currentPage;
    /**
     * Scroll X at the far edge; scrollTo treats zero to this value as the range that needs no
     * overscroll.
     */
    protected int baseScrollX;
    /**
     * Requested scroll position, kept even when it lies past an edge; scrollBy and scrollToPage
     * measure from it rather than from getScrollX.
     */
    protected int currentScrollX;

    protected SlideDirection slideDirection;

    private Scroller scroller;

    /**
     * 1 while a drag is in progress, 0 otherwise.
     */
    protected int isDragging = 0;
    protected float lastTouchX;
    protected float lastTouchY;
    private float downTouchX;
    private float downTouchY;
    protected float totalDragX;
    protected float totalDragY;
    /**
     * Fraction of a pixel not yet scrolled, carried to the next move so slow drags are not lost to
     * integer truncation.
     */
    protected float remainderX;
    protected float remainderY;

    private int touchSlop;
    /**
     * -1 means no pointer is being followed.
     */
    protected int activePointerId = -1;
    protected boolean allowOverScroll = true;
    /**
     * Lower bound on the velocity used to size a fling's settle duration, so slow flings do not
     * settle too slowly.
     */
    protected int velocityFloor;

    protected int flingVelocityThreshold;
    private int maxFlingVelocity;
    private int snapVelocityThreshold;
    private VelocityTracker velocityTracker;

    private SmoothViewCallback callback;

    enum SlideDirection {
        VERTICAL,
        HORIZONTAL,
        BOTH;
    }


    public SmoothView(Context context) {
        this(context, null);
    }

    public SmoothView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Clamps page to 0..pageCount-1 before scaling; with pageCount 0 the clamp yields -1, one page
     * width to the left.
     */
    private int pageToScrollX(int page) {
        final int clampedPage = Math.min(Math.max(page, 0), pageCount - 1);
        return clampedPage * pageWidth;
    }

    private void settleToPage(int tentativePage, int velocity) {
        final int delta = pageToScrollX(tentativePage) - currentScrollX;

        // No fling, so settle with a fixed duration
        if (Math.abs(velocity) < snapVelocityThreshold) {
            scrollToPage(tentativePage, 750, false);
            return;
        }

        // Derive the duration from the remaining distance and the fling velocity
        final int halfPageWidth = pageWidth / 2;
        // Since 2 * halfPageWidth is the page width rounded down to even, this is the remaining
        // distance as a share of a page, capped at 1.
        final float distanceRatio = Math.min(1f, 1.0f * Math.abs(delta) / (2 * halfPageWidth));
        final float distance = halfPageWidth + halfPageWidth * applySinEase(distanceRatio);

        velocity = Math.abs(velocity);
        // Example with pageWidth 1000, delta 1000 and velocity 2000 at density 1: the ratio is 1,
        // the sine term is about 0.233, distance is about 617, max(1500, 2000) = 2000, and
        // duration = 4 * round(308.3) = 1232 ms.
        final int duration = 4 * Math.round(1000 * Math.abs(distance / Math.max(velocityFloor, velocity)));
        scrollToPage(tentativePage, duration, false);
    }

    /**
     * The argument is centred on input 0.5, so for input in 0..1 the result is negative below 0.5
     * and positive above; this lets the settle distance range just under and just over half a
     * page.
     */
    float applySinEase(float input) {
        return (float) Math.sin((float) ((input - 0.5f) * 0.4712389167638204));
    }

    /**
     * Obtains a tracker lazily, so it works again after recycleVelocityTracker has set the field
     * to null.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void init() {
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        final float density = getResources().getDisplayMetrics().density;
        scroller = new Scroller(getContext());
        // The paging slop, not the general touch slop, is what startDragIfNeeded compares against.
        touchSlop = configuration.getScaledPagingTouchSlop();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        flingVelocityThreshold = (int) (500 * density);
        snapVelocityThreshold = (int) (250 * density);
        velocityFloor = (int) (1500 * density);
        pageCount = 0;
        pageWidth = 0;
        pendingScrollX = 0;
        currentPage = 0;
        baseScrollX = 0;
        slideDirection = SlideDirection.HORIZONTAL;
    }

    private void handlePointerUp(MotionEvent ev) {
        // Takes the index of the pointer going up from the action bits; getActionIndex would give
        // the same value.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // Pick a new pointer to pick up the slack.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newPointerIndex);
            lastTouchY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            // The down point moves to the new pointer, so the release's page choice measures its
            // delta from here rather than from the first finger.
            downTouchX = lastTouchX;
            downTouchY = lastTouchY;
            remainderX = 0;
            if (velocityTracker != null) velocityTracker.clear();
        }
    }

    private float easeOutCubic(float input) {
        // 1 + (x - 1)^3: 0 maps to 0, 0.5 to 0.875 and 1 to 1, while inputs above 1 keep growing,
        // such as 2 to 2.
        return 1 + ((input -= 1) * input * input);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void resetTouchState() {
        recycleVelocityTracker();
        isDragging = 0;
        activePointerId = -1;
    }

    protected void scrollToLastPageIfOutOfRange() {
        // Used after the page count shrinks, for example from 5 pages to 3 with currentPage 4,
        // which animates to page 2.
        if (currentPage > pageCount - 1 && currentPage > 0) {
            scrollToPage(pageCount - 1, 750, false);
        }
    }


    protected void scrollToPage(int page, int duration, boolean immediate) {
        // dx is taken from the requested position, so an animation that starts during an
        // overscroll also runs back across the overscrolled distance.
        final int dx = pageToScrollX(page) - currentScrollX;
        // Receives the caller's duration before it is overridden below.
        awakenScrollBars(duration);

        if (immediate) {
            duration = 0;
        } else if (duration == 0) {
            // A non-immediate call with duration 0 runs one millisecond per pixel, so dx 540 takes
            // 540 ms.
            duration = Math.abs(dx);
        }
        if (!scroller.isFinished()) {
            // Aborting leaves the old animation where it is, and the new scroll starts from
            // currentScrollX.
            scroller.abortAnimation();
        }
        scroller.startScroll(currentScrollX, 0, dx, 0, duration);
        if (immediate) {
            // With zero duration the Scroller reports its final X on the first
            // computeScrollOffset, so this call lands on the target now instead of on the next
            // frame.
            computeScroll();
        }
        invalidate();

        // The unclamped page is stored and reported, even when pageToScrollX used a clamped one;
        // currentPage changes when the animation starts, not when it ends.
        currentPage = page;

        if (callback != null) {
            callback.onPageChanged(currentPage);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * tentativeDx scales the touch slop; both callers pass 1.0, so the plain paging slop applies.
     */
    protected void startDragIfNeeded(MotionEvent ev, float tentativeDx) {
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) return;

        boolean didStartDrag = false;

        // With BOTH neither branch matches, so no drag starts here.
        if (slideDirection == SlideDirection.HORIZONTAL) {
            float x = ev.getX(pointerIndex);
            // The movement is truncated to whole pixels and compared with the scaled touch slop.
            didStartDrag = Math.abs((int)Math.abs(x - lastTouchX)) > Math.round(touchSlop * tentativeDx);
            if (didStartDrag) {
                isDragging = 1;
                totalDragX += Math.abs(lastTouchX - x);
                lastTouchX = x;
                remainderX = 0;
            }
        } else if (slideDirection == SlideDirection.VERTICAL) {
            float y = ev.getY(pointerIndex);
            didStartDrag = Math.abs((int)Math.abs(y - lastTouchY)) > Math.round(touchSlop * tentativeDx);
            if (didStartDrag) {
                isDragging = 1;
                totalDragY += Math.abs(lastTouchY - y);
                lastTouchY = y;
                remainderY = 0;
            }
        }
    }

    protected void applyOverScroll(float overScrollX) {
        // Overscroll expressed in pages; the sign tells which edge was passed.
        float majorPageRatio = (overScrollX / pageWidth);

        if (majorPageRatio == 0) {
            return;
        }

        float sign = majorPageRatio / Math.abs(majorPageRatio);
        // Eases the magnitude so resistance grows with distance; a ratio at or past 1 is then
        // capped to plus or minus 1 below.
        majorPageRatio = easeOutCubic(Math.abs(majorPageRatio)) * sign;
        float minorPageRatio = majorPageRatio;
        if (Math.abs(majorPageRatio) >= 1f) {
            minorPageRatio /= Math.abs(minorPageRatio);
        }

        // The displacement is at most a fifth of a page; example with pageWidth 1000 and
        // overScrollX -500: ratio -0.5 eases to -0.875, giving -175.
        int maxScroll = Math.round(minorPageRatio * 0.2f * pageWidth);

        if (overScrollX < 0) {
            pendingScrollX = maxScroll;
            super.scrollTo(pendingScrollX, getScrollY());
        } else {
            // Past the far edge the displacement is added to baseScrollX, so an overscroll of 2000
            // on a 1000 px page shows at baseScrollX + 200.
            pendingScrollX = maxScroll + baseScrollX;
            super.scrollTo(pendingScrollX, getScrollY());
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            if (getScrollX() != scroller.getCurrX()) {
                // Goes through the overridden scrollTo so edge clamping, overscroll and the scroll
                // callback also apply to animated scrolls.
                scrollTo(scroller.getCurrX(), 0);
            }
            // Keeps requesting frames until the Scroller reports it is finished.
            postInvalidate();
        }
    }

    /**
     * Returns whether the current layout is RTL or not.
     */
    public boolean isRtl() {
        return (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Velocity is recorded before the child check, so every intercepted event reaches the
        // tracker.
        trackVelocity(ev);
        if (getChildCount() <= 0) return super.onInterceptTouchEvent(ev);

        final int action = ev.getAction();

        // Once dragging, moves are taken at once without passing through the switch.
        if (action == MotionEvent.ACTION_MOVE && isDragging == 1) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId != -1) {
                    startDragIfNeeded(ev, 1.0f);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                downTouchX = lastTouchX = x;
                downTouchY = lastTouchY = y;
                totalDragX = 0;
                activePointerId = ev.getPointerId(0);
                remainderX = 0.0f;

                final int xDiff = Math.abs(scroller.getFinalX() - scroller.getCurrX());
                // A down during a settle that still has touchSlop / 3 px or more to go (integer
                // division, so 8 px for slop 24) counts as a drag, so the finger catches the
                // moving page.
                boolean finishedScrolling = scroller.isFinished() || (xDiff < (touchSlop / 3));

                if (finishedScrolling) {
                    isDragging = 0;
                } else {
                    isDragging = 1;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                // Drops the velocity history, so the next tracked event starts a new tracker.
                recycleVelocityTracker();
                break;
        }

        return isDragging == 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() <= 0) return super.onTouchEvent(ev);
        trackVelocity(ev);

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downTouchX = lastTouchX = ev.getX();
                downTouchY = lastTouchY = ev.getY();
                // Stops any settle so the content stays under the finger.
                if (!scroller.isFinished())
                    scroller.abortAnimation();
                activePointerId = ev.getPointerId(0);
                remainderX = 0.0f;
                totalDragX = 0;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging == 1) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    // The event is still consumed when the followed pointer is missing from it.
                    if (pointerIndex == -1) return true;

                    final float x = ev.getX(pointerIndex);
                    // Includes the carried fraction; example: lastTouchX 100, remainderX 0.4 and x
                    // 97.1 give deltaX 3.3, which scrolls 3 px and carries 0.3.
                    final float deltaX = lastTouchX + remainderX - x;

                    totalDragX += Math.abs(deltaX);

                    if (Math.abs(deltaX) > 1.0f) {
                        scrollBy((int) deltaX, 0);
                        lastTouchX = x;
                        remainderX = deltaX - (int) deltaX;
                    } else {
                        awakenScrollBars();
                    }
                } else if (activePointerId != -1) {
                    startDragIfNeeded(ev, 1.0f);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (isDragging == 1) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity in pixels per second, capped at the system maximum fling speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocityX = (int) velocityTracker.getXVelocity(activePointerId);

                    final int delta = (int) (x - downTouchX);
                    // The delta is measured from the down point, and a move past 40% of a page is
                    // enough to change page without a fling.
                    final boolean sufficientHorizontalMove = Math.abs(delta) > pageWidth * 0.4f;
                    totalDragX += Math.abs(lastTouchX + remainderX - x);
                    // A fast fling needs more than 25 px of total movement as well as speed, so
                    // quick taps with jitter do not count.
                    final boolean fastFling = (totalDragX > 25.0f) && (Math.abs(velocityX) > flingVelocityThreshold);
                    // Moving more than a third of a page and then flinging fast the other way
                    // cancels the move, and the pager stays on currentPage.
                    final boolean mostlyFling = Math.abs(delta) > pageWidth * 0.33f && (Math.signum(velocityX) != Math.signum(delta) && fastFling);
                    DebugLog.debug(TAG, getClass().getSimpleName(), " onTouch UP x: ", x);

                    final boolean isRtl = isRtl();
                    final boolean swipeLeft = isRtl ? (delta > 0) : (delta < 0);
                    final boolean swipeRight = isRtl ? (delta < 0) : (delta > 0);

                    final boolean flingLeft = isRtl ? (velocityX > 0) : (velocityX < 0);
                    final boolean flingRight = isRtl ? (velocityX < 0) : (velocityX > 0);

                    final int leftBoundary = Math.max(currentPage - 1, 0);
                    final int rightBoundary = Math.min(currentPage + 1, pageCount - 1);
                    final int tentativePage;

                    // Example in LTR with pageWidth 1000 on page 2: delta -450 at a slow velocity
                    // fails this test and passes the next, which picks page 3; delta -400 with
                    // velocity +2000 is a fast, opposing fling, so mostlyFling keeps page 2.
                    if ((sufficientHorizontalMove && swipeRight && !fastFling) || (fastFling && !flingLeft)) {
                        // Moving or flinging right in LTR shows the previous page, and rightward
                        // in RTL means the next one, which is why the directions are swapped
                        // above.
                        tentativePage = mostlyFling ? currentPage : leftBoundary;
                    } else if ((sufficientHorizontalMove && swipeLeft && !fastFling) || (fastFling && !flingRight)) {
                        tentativePage = mostlyFling ? currentPage : rightBoundary;
                    } else {
                        tentativePage = currentPage;
                    }

                    settleToPage(Math.min(Math.max(tentativePage, 0), pageCount - 1), velocityX);
                }
                // A release without a drag resets state and starts no settle, so the position is
                // left where it is.
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isDragging == 1) {
                    // A cancelled drag returns to the page it started from.
                    scrollToPage(currentPage, 750, false);
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(ev);
                recycleVelocityTracker();
                break;
        }

        // Once children exist, every event is consumed, so the touch stream keeps arriving here.
        return true;
    }

    @Override
    public void scrollBy(int x, int y) {
        // Adds to the requested position rather than the visible one, so a drag that goes on past
        // an edge keeps increasing the overscroll.
        scrollTo(currentScrollX + x, y);
    }

    @Override
    public void scrollTo(int x, int y) {
        // A single TextView child is not scrolled.
        if (getChildCount() == 1 && getChildAt(0) instanceof TextView) {
            return;
        }

        final boolean isRtl = isRtl();
        currentScrollX = x;
        // In RTL the two edges swap: the first page is at baseScrollX, so x beyond it is before
        // the first page.
        final boolean isXBeforeFirstPage = isRtl ? (x > baseScrollX) : (x < 0);
        final boolean isXAfterLastPage = isRtl ? (x < 0) : (x > baseScrollX);
        if (isXBeforeFirstPage) {
            // First pins to the edge; applyOverScroll then moves past it when overscroll is
            // allowed.
            super.scrollTo(0, y);
            if (allowOverScroll) {
                if (isRtl) {
                    applyOverScroll(x - baseScrollX);
                } else {
                    applyOverScroll(x);
                }
            }
        } else if (isXAfterLastPage) {
            super.scrollTo(baseScrollX, y);
            if (allowOverScroll) {
                if (isRtl) {
                    applyOverScroll(x);
                } else {
                    applyOverScroll(x - baseScrollX);
                }
            }
        } else {
            pendingScrollX = x;
            super.scrollTo(x, y);
        }

        // Reports the visible scroll, which after clamping can differ from the requested x.
        if (callback != null) callback.onScrollChanged(getScrollX());
    }

    public void setAllowOverScroll(boolean allowOverScroll) {
        this.allowOverScroll = allowOverScroll;
    }

    public void setSlideDirection(SlideDirection direction) {
        // Ignored during a drag, so the axis cannot change partway through a gesture.
        if (isDragging != 1) this.slideDirection = direction;
    }

    public void setSmoothViewCallback(SmoothViewCallback callback) {
        this.callback = callback;
    }

    /**
     * onPageChanged fires when scrollToPage starts an animation; onScrollChanged fires after each
     * scrollTo that is not skipped for a single TextView child.
     */
    interface SmoothViewCallback {
        void onPageChanged(int page);
        void onScrollChanged(int currentScrollX);
    }

}

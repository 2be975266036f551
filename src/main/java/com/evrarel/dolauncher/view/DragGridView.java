/*
 * Turns a long press on a grid item into a drag with a floating snapshot. dispatchTouchEvent
 * records the press, snapshots the touched child and schedules longPressRunnable after dragDelay;
 * moving more than 20 px or lifting first cancels it. When the runnable fires it hides the child,
 * adds an ImageView copy to the WindowManager and calls onDragStart. onTouchEvent then moves the
 * copy, tracks the item under the finger through updateDragPosition and scrolls through
 * scrollRunnable near the top or bottom quarter. On release it restores the child and calls
 * onDrop, while a press released without movement calls onItemClick. The adapter's last position
 * is never used as a drag start or a drag target.
 */
package com.evrarel.dolauncher.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.frame.util.DebugLog;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DragGridView extends GridView {

    /**
     * Milliseconds between the press and the drag start; each DOWN reads it when it schedules the
     * long press.
     */
    private long dragDelay = 500; // 拖拽延时

    static final String TAG = DragGridView.class.getSimpleName();
    public OnDragListener dragListener;
    /**
     * True once the long press has fired, even if that started no drag, so the drag branch of
     * onTouchEvent also checks dragView.
     */
    private boolean dragging = false; // 标示是否处于拖拽状态
    private ImageView dragView; // 拖拽镜像项目
    private Bitmap dragBitmap;
    private View draggedView = null; // 按下的子控件
    private int offsetY; // 手指按下时按在child中的偏移量
    private int offsetX; // 手指按下时按在child中的偏移量
    /**
     * The raw offsets are screen coordinates minus view coordinates at the press, so adding them
     * turns view coordinates into screen coordinates.
     */
    private int rawOffsetY; // 手指按下时按在view上的偏移量
    private int rawOffsetX; // 手指按下时按在view上的偏移量
    private int downY;
    private int downX;
    private int touchY;
    private int touchX;
    private int scrollUpBound; // 向上滚动的边界
    private int scrollDownBound; // 向下滚动的边界
    private int statusBarHeight; // 状态栏高度(上部分高度)
    private int dragPosition; // 拖拽的位置编号
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams; // 需要显示的Layout参数
    private Animation scaleAnimation; // 点击动画
    private Handler handler = new Handler();
    /**
     * Set when the finger strays more than 20 px from the press; it blocks both the long press and
     * the tap.
     */
    private boolean hasMoved;
    int pressCount;
    /**
     * Set on UP or CANCEL so that a long press that still runs does nothing.
     */
    private boolean released;
    private Vibrator vibrator;
    private Runnable longPressRunnable = new Runnable() {
        public void run() {
            // Returns early if the finger moved or lifted. Otherwise a drag starts only on a valid
            // position that is not the adapter's last, and the pressed child is hidden while the
            // floating copy stands in for it.
            --pressCount;
            if (hasMoved || released) return;
            dragging = true; // 设置可以拖拽
            if (dragPosition != -1 && (getAdapter() == null || dragPosition != getAdapter().getCount() - 1)) {
                vibrator.vibrate(30);
                if (draggedView != null){
                    draggedView.setVisibility(View.INVISIBLE);
                }
                createDragView(dragBitmap, downX, downY); // 创建镜像
                if (dragListener != null) {
                    dragListener.onDragStart(dragPosition); // 开始拖拽的回调接口
                }
            }
        }
    };

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Auto-scroll loop. Below scrollDownBound's line it asks for the dragged item's top to move
     * 200 px up and reposts itself every 25 ms; above scrollUpBound it moves it 200 px down;
     * between the two it stops. For example, height 800 gives bounds 200 and 600, and touchY 650
     * with the item's top at 300 scrolls that top to 100.
     */
    private Runnable scrollRunnable = new Runnable() {
        public void run() {
            int dy = 0;
            if (touchY > scrollDownBound) { // 向下滚动
                dy = -200;
                handler.postDelayed(scrollRunnable, 25);
            } else if (touchY < scrollUpBound) {// 向上滚动
                dy = 200;
                handler.postDelayed(scrollRunnable, 25);
            } else {
                handler.removeCallbacks(scrollRunnable);
                dy = 0;
            }
            // The target item is updated first so that the scroll aims at the current drag
            // position.
            updateDragPosition(touchX, touchY);
            View firstChild = getChildAt(dragPosition - getFirstVisiblePosition());
            if (firstChild != null) {
                int position = dragPosition;
                int scrollTop = firstChild.getTop() + dy;
                smoothScrollToPositionFromTop(position, scrollTop);
            }
        }
    };

    /**
     * 绘制并显示拖拽快照
     *
     * @param x 手指按下时的x坐标
     * @param y 手指按下时的y坐标
     */
    private void createDragView(Bitmap bitmap, int x, int y) {
        // In the position formula, x minus offsetX is the child's left edge in grid coordinates
        // and rawOffsetX moves it to the screen. A press at x 150 on a child whose left is 100,
        // with rawX 170, gives 150 - 50 + 20 = 120.
        layoutParams = new WindowManager.LayoutParams(); // 创建镜像的参数
        layoutParams.format = PixelFormat.TRANSLUCENT; // 图片之外的其他地方透明
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT; // 调整悬浮显示的View显示的起始位置为左部、顶部
        layoutParams.x = x - offsetX + rawOffsetX; // 镜像位置
        // statusBarHeight is subtracted from the screen y before the window copy is placed.
        layoutParams.y = y - offsetY + rawOffsetY - statusBarHeight; // 镜像位置(减去状态栏高度)
        layoutParams.alpha = 0.8f; // 透明度
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 镜像大小
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 镜像大小
        // The copy is not focusable and not touchable, so touches keep reaching the grid while it
        // floats above.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragView = new ImageView(getContext());
        dragView.setImageBitmap(bitmap);
        dragView.setScaleX(1.1f);
        dragView.setScaleY(1.1f);
        windowManager.addView(dragView, layoutParams);
    }

    /**
     * 拖动时更新镜像位置
     */
    private void moveDragView(int x, int y) {
        // Uses the same formula as createDragView, then updates the target item and starts the
        // auto-scroll loop. It reuses layoutParams and dragView, so createDragView must have run
        // first.
        layoutParams.alpha = 0.8f;
        layoutParams.x = x - offsetX + rawOffsetX; // 这里随着拖动，改变悬浮View的窗口坐标
        layoutParams.y = y - offsetY + rawOffsetY - statusBarHeight; // （同上）
        windowManager.updateViewLayout(dragView, layoutParams);
        updateDragPosition(x, y);
        handler.post(scrollRunnable);
    }

    private void removeDragView() {
        // A second call finds dragView null and does nothing.
        if (dragView != null) {
            windowManager.removeView(dragView);
            dragView = null;
        }
    }

    private void dispatchDrop(float x, float y) {
        if (dragListener != null) {
            // Reports the current drag position, not the original press position, together with
            // the raw screen coordinates of the release.
            int originPos = dragPosition;
            dragListener.onDrop(originPos, x, y);
        }
    }

    private void dispatchDragMove(float x, float y) {
        if (dragListener != null) {
            int originPos = dragPosition;
            dragListener.onDragMove(originPos, windowManager, dragView, x, y);
        }
    }

    private void updateDragPosition(int x, int y) {
        // Points on no item or on the adapter's last position are skipped. When the finger reaches
        // a new item, that item's child is hidden and the previous one is shown again. The
        // listener then gets the old and new positions, and the new one becomes dragPosition;
        // children are found by position minus the first visible position.
        int tempPos = pointToPosition(x, y);
        if ((getAdapter() == null || tempPos != getAdapter().getCount() - 1)) {
            if (tempPos != dragPosition && tempPos != INVALID_POSITION) {
                View nextView = getChildAt(tempPos - getFirstVisiblePosition());
                if (nextView != null) {
                    nextView.setVisibility(View.INVISIBLE);
                }
                View originView = getChildAt(dragPosition - getFirstVisiblePosition());
                if (originView != null) {
                    originView.setVisibility(View.VISIBLE);
                }
                if (dragListener != null) {
                    dragListener.onPositionChanged(dragPosition, tempPos);
                }
                dragPosition = tempPos;
                requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * 通过坐标判断是否在子View范围内
     */
    private boolean isTouchInItem(View dragView, int x, int y) {
        // Bounds are inclusive and in the grid's coordinates, matching the event x and y it
        // receives; a null view counts as outside.
        if (dragView == null) {
            return false;
        }
        int leftOffset = dragView.getLeft();
        int topOffset = dragView.getTop();
        DebugLog.info(TAG, "_robin_", "isTouchInItem>>>", leftOffset, ",topOffset =", topOffset, ",rightOffset =", dragView.getWidth() + leftOffset, ",bottomOffset", dragView.getHeight() + topOffset, ",x =", x, ",y =", y);
        return x >= leftOffset && x <= leftOffset + dragView.getWidth()
                && y >= topOffset && y <= topOffset + dragView.getHeight();
    }

    /**
     * 获取当前窗口上部状态栏的高度
     */
    private static int getStatusBarHeight(Context context) {
        // The context must be an Activity because of the cast below. The method uses the top of
        // the visible display frame. If that is 0, it reads the status_bar_height dimension
        // through reflection on the platform's internal resource class, and it returns 0 on any
        // exception.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, sbar = 0;
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // 一般以此方式获取
        sbar = frame.top;
        // 如果获取不到时
        if (sbar == 0) {
            try {
                c = Class.forName("com.android.internal.R$dimen");
                obj = c.newInstance();
                field = c.getField("status_bar_height");
                x = Integer.parseInt(field.get(obj).toString());
                sbar = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return sbar;
    }

    void init(Context context) {
        // Fetches the system services and the status bar height once; every later drag copy uses
        // that same height.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取状态栏高度
        statusBarHeight = getStatusBarHeight(context);
        // 点击时动画(放大)
        scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Tap feedback grows the item from 80% to full size around its centre over 200 ms and does
        // not hold the end state.
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(false);
    }

    public void setDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With no adapter or no items, events go straight to GridView and no drag state changes.
        if (getAdapter() == null || getAdapter().getCount() <= 0) {
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    ++pressCount;
                    released = false;
                    hasMoved = false;
                    dragPosition = pointToPosition(downX, downY);
                    // The long press is scheduled even over empty space; in that case it sets
                    // dragging but starts no drag.
                    handler.postDelayed(longPressRunnable, dragDelay);// 根据设定点击与长点击响应时间发布长点击
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                        return super.dispatchTouchEvent(event);
                    } else {
                        draggedView = getChildAt(dragPosition - getFirstVisiblePosition());// 获取当前单击控件
                        offsetY = downY - draggedView.getTop();// 获取单击时在控件中的相对Y位置
                        offsetX = downX - draggedView.getLeft();// 获取单击时在控件中的相对X位置
                        rawOffsetY = (int) (event.getRawY() - downY);// 获取单击时在屏幕中的相对Y位置
                        rawOffsetX = (int) (event.getRawX() - downX);// 获取单击时在屏幕中的相对X位置
                        scrollUpBound = getHeight() / 4;// 设置向上滚动的边界
                        scrollDownBound = getHeight() * 3 / 4;// 设置向下滚动的边界
                        // The drawing cache is copied into a new bitmap before it is destroyed, so
                        // the snapshot outlives the cache.
                        draggedView.setDrawingCacheEnabled(true);// 开启该控件的绘制缓存
                        Bitmap bm = Bitmap.createBitmap(draggedView.getDrawingCache());// 创建快照
                        dragBitmap = bm;
                        draggedView.destroyDrawingCache();// 回收缓存
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    int lastX = (int) event.getX();
                    int lastY = (int) event.getY();
                    if (!hasMoved) {
                        // This is a 20 px slop: beyond it the press counts as a move, which
                        // cancels the long press and the later tap. Leaving the pressed item's
                        // bounds also cancels the long press but leaves hasMoved false.
                        if (Math.abs(downX - lastX) > 20 || Math.abs(downY - lastY) > 20) {
                            hasMoved = true;
                            handler.removeCallbacks(longPressRunnable);
                        }
                        if (!isTouchInItem(draggedView, lastX, lastY)) {
                            handler.removeCallbacks(longPressRunnable);
                        }
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Both runnables are dropped, so no drag starts and auto-scroll stops once the
                    // finger lifts.
                    handler.removeCallbacks(longPressRunnable);
                    handler.removeCallbacks(scrollRunnable);
                    released = true;
                    break;
                default:
                    break;
            }
        }
        // Every event still reaches GridView for its own handling.
        return super.dispatchTouchEvent(event);
    }

    private void handleItemTap() {
        // Notifies the listener first, then plays the scale animation unless the position is the
        // adapter's last.
        if (dragListener != null) {
            dragListener.onItemClick(dragPosition);
        }
        View tapBeforeView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (tapBeforeView != null && getAdapter() != null && dragPosition != getAdapter().getCount() - 1) {
            tapBeforeView.clearAnimation();
            tapBeforeView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Shows the child at the current drag position again on the next handler turn, unless
     * ScreenLayoutHelper's consumeInitPending returns true, in which case it stays hidden. The
     * floating copy is removed either way.
     */
    private void restoreDraggedItem() {
        final View dragView = getChildAt(dragPosition - getFirstVisiblePosition());
        if (dragView != null) {
            if (!ScreenLayoutHelper.getInstance().consumeInitPending()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dragView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        removeDragView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        // GridView always sees the event first. Its result is returned only for non-move events
        // during a drag; every other case returns true.
        boolean superResult = super.onTouchEvent(event);
        // Drag handling needs both the long-press flag and the floating copy.
        if (dragging && dragView != null && getAdapter() != null && getAdapter().getCount() > 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    moveDragView(touchX, touchY);
                    dispatchDragMove(event.getRawX(), event.getRawY());
                    requestDisallowInterceptTouchEvent(true);
                    return result;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    restoreDraggedItem();
                    // onDrop receives the last target position and the raw screen coordinates of
                    // the release.
                    dispatchDrop(event.getRawX(), event.getRawY());
                    dragging = false;
                    requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
            result = superResult;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    int originPos = pointToPosition(touchX, touchY);
                    // Outside any item the parent may intercept the gesture; over an item it may
                    // not.
                    if (originPos == -1) {
                        requestDisallowInterceptTouchEvent(false);
                    } else {
                        requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // A tap needs no move past the 20 px slop and a release exactly at the last
                    // recorded point. DOWN and UP both at (100, 100) is a tap, but UP at (101,
                    // 100) with no move in between is not.
                    if (!hasMoved && (x - touchX) == 0 && (y - touchY) == 0) {
                        handleItemTap();
                    }
                    requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Callbacks for drag start with the press position, each move with raw coordinates and the
     * floating copy, each change of target, the drop, and plain taps.
     */
    public interface OnDragListener {
        void onDragStart(int startPosition);

        void onDrop(int position, float x, float y);

        void onDragMove(int originPos, WindowManager windowManager, ImageView dragView, float x, float y);

        void onPositionChanged(int originPos, int tempPos);

        void onItemClick(int position);
    }

    /**
     * 设置拖拽发生的延迟ms
     *
     * @param durationMS 延迟毫秒数
     */
    public void setDragResponseMS(long durationMS) {
        // Takes effect from the next press, since only DOWN schedules the long press.
        dragDelay = durationMS;
    }
}

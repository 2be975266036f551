/*
 * Checks a drawn unlock pattern inside a FrameLayout. After inflation it builds a PatternBoard in
 * lock_board_container and registers itself as the pattern view's listener. Each completed pattern
 * is checked with LockPatternUtils.checkPattern, and the result goes to a ResultCallback; a
 * mismatch also shows the wrong-pattern state. A "more" button opens an overlay menu whose card
 * animates in, and hiding plays a disappear animation whose end removes the overlay. The
 * isAnimating flag, set by the animation callbacks, keeps a second hide from starting while one
 * plays.
 */
package com.evrarel.lock.pattern;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evrarel.common.R;
import com.evrarel.crypto.HashUtils;
import com.evrarel.frame.util.AppUtils;

import java.util.List;

/**
 * 手势验证视图
 */
public class LockPatternProxy extends FrameLayout implements
        View.OnClickListener, Animation.AnimationListener, LockPatternView.OnPatternListener {

    public final int requestCode = 0x3E9;
    private ResultCallback resultCallback;

    private PatternBoard patternBoard;
    private LockPatternView lockPatternView;
    private boolean isAnimating;
    private CountDownTimer countDownTimer;
    private View topMenuView;
    private Context context;

    public LockPatternProxy(Context context) {
        this(context, null);
    }

    public LockPatternProxy(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LockPatternProxy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Passes hashPass and the app's package name through AppUtils.encode, hashes that with
     * HashUtils.hash and lowercases the digest.
     */
    public static String encodePassword(Context c, String hashPass) {
        return HashUtils.hash(AppUtils.encode(hashPass, c.getPackageName())).toLowerCase();
    }

    // 0: normal, 1: wrong pattern, 2: input disabled
    private void updateBoardState(int state) {
        // Only states 0, 1 and 2 are handled, and any other value leaves the board untouched.
        // State 0 clears the drawn pattern, while state 1 keeps it but shows it in Wrong mode.
        // State 2 only locks input and leaves the header text as it was.
        switch (state) {
            case 0:
                patternBoard.setHeaderTextRes(R.string.lockpattern_need_to_unlock);
                lockPatternView.clearPattern();
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case 1:
                patternBoard.setHeaderTextRes(R.string.lockpattern_need_to_unlock_wrong);
                lockPatternView.showWrongPattern();
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                lockPatternView.setEnabled(true);
                lockPatternView.enableInput();
                break;
            case 2:
                lockPatternView.disableInput();
                lockPatternView.setEnabled(false);
                break;
        }
    }

    /**
     * Chooses the landscape or portrait board layout once, from LockPatternUtils.isLandscape.
     * lock_board_container must already exist among this view's children, which is why
     * onFinishInflate calls this.
     */
    private void initPatternBoard() {
        View patternBoardView;
        boolean isLand = LockPatternUtils.isLandscape(getContext());
        patternBoard = new PatternBoard(getContext(), null, isLand);
        patternBoardView = LayoutInflater.from(getContext()).inflate(
                isLand ? R.layout.best_pattern_board_land : R.layout.best_pattern_board, null);
        ((ViewGroup) findViewById(R.id.lock_board_container)).addView(patternBoardView);

        // The pattern view is taken from the board only after it is attached, and
        // setupPatternBoard does nothing while lockPatternView is null.
        patternBoard.attachTo(this);
        lockPatternView = patternBoard.getPatternView();

        // The more button is optional in the layout; without it no click opens the top menu.
        View more = findViewById(R.id.lock_board_more);
        if (more != null) {
            more.setOnClickListener(this);
        }
        setupPatternBoard();
    }

    private void showTopMenu() {
        // An orientation value of 2 selects the _land menu layout, and any other value selects the
        // portrait one.
        boolean isPrt = getResources().getConfiguration().orientation == 2;
        topMenuView = LayoutInflater.from(getContext()).inflate(
                isPrt ? R.layout.lock_board_top_menus_land : R.layout.lock_board_top_menus, null);
        topMenuView.findViewById(R.id.lock_board_menus_forget_passwd).setOnClickListener(this);
        topMenuView.findViewById(R.id.lock_board_menus_layout).setOnClickListener(this);
        // Added full-size on top of the board. Each call inflates and adds a fresh menu view and
        // overwrites topMenuView.
        addView(topMenuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.topMenuView.findViewById(R.id.lock_board_menus_cardview)
                .startAnimation(AnimationUtils.loadAnimation(getContext(),
                R.anim.custom_dialog_appear));
    }

    /**
     * Removes the menu at once with no animation; it does nothing when no menu has been created.
     */
    private void hideTopMenuView() {
        if (topMenuView != null) {
            removeView(this.topMenuView);
        }
    }

    public void hideTopMenu() {
        // Calls made while a disappear animation runs are ignored, and onAnimationEnd removes the
        // menu once it finishes. topMenuView must be non-null here.
        if (!isAnimating) {
            Animation animation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.custom_dialog_disappear);
            animation.setAnimationListener(this);
            topMenuView.findViewById(R.id.lock_board_menus_cardview)
                    .startAnimation(animation);
        }
    }

    public void hideTopMenuDelayed(long delay) {
        if (topMenuView != null) {
            // Removal is posted to the menu view, so even with a delay of 0 it runs on a later
            // message-loop pass rather than inside the caller.
            topMenuView.postDelayed(new Runnable() {
                public void run() {
                    hideTopMenuView();
                }
            }, delay);
        }
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // On a match the board is left as drawn. On a mismatch the callback is told first, and
        // then state 1 marks the pattern as wrong.
        boolean isMatched = LockPatternUtils.checkPattern(getContext(), pattern);
        if (isMatched) {
            if (resultCallback != null) {
                resultCallback.onUnlockSuccess();
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onUnlockFailure();
            }
            if (lockPatternView != null) {
                updateBoardState(1);
            }
        }
    }

    /**
     * Runs from initPatternBoard and again on every attach. Each run resets the board to state 0,
     * re-reads the tactile feedback setting and registers this view as listener again.
     */
    public void setupPatternBoard() {
        if (lockPatternView != null) {
            lockPatternView.setTactileFeedbackEnabled(LockPatternUtils.isTactileFeedbackEnabled(lockPatternView.getContext()));
            lockPatternView.setOnPatternListener(this);
            updateBoardState(0);
        }
    }

    @Override
    public void onPatternStart(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternCleared() {
        // A cleared pattern and a reset pattern are both handled by resetting the pattern view's
        // state.
        if (lockPatternView != null) {
            lockPatternView.resetPatternState();
        }
    }

    @Override
    public void onPatternReset() {
        if (lockPatternView != null) {
            lockPatternView.resetPatternState();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the flag before removal lets a later menu be hidden again.
        isAnimating = false;
        hideTopMenuDelayed(0L);
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimating = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupPatternBoard();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The menu layout closes the menu and the more button opens it.
        // Forget-password passes its view id to the callback before closing the menu.
        if (v.getId() == R.id.lock_board_menus_layout) {
            hideTopMenu();
        } else if (v.getId() == R.id.lock_board_more) {
            showTopMenu();
        } else if (v.getId() == R.id.lock_board_menus_forget_passwd) {
            if (resultCallback != null) {
                resultCallback.onMenuItemClick(v.getId());
            }
            hideTopMenu();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The menu is removed 200 ms later, after this view has already left the window.
        hideTopMenuDelayed(200L);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initPatternBoard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes only the first, non-repeated event for key code 4, and only while the menu
        // still has a parent. Every other case returns false.
        if (keyCode == 4
                && event.getRepeatCount() == 0
                && topMenuView != null
                && topMenuView.getParent() != null) {
            hideTopMenu();
            return true;
        }

        return false;
    }

    public void setResultCallback(ResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * Implemented by the host to receive unlock results and the forget-password click.
     * onMenuItemClick is passed a view id, not a list position.
     */
    public static interface ResultCallback {
        void onMenuItemClick(int pos);

        void onUnlockSuccess();

        void onUnlockFailure();
    }
}

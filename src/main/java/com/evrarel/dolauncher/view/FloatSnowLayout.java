/*
 * Runs a looping snowfall over four child image views. Each flake falls from just above the top of
 * a box sized from the screen width to below its bottom, fading and shrinking over ten seconds. A
 * main-thread Handler chains the work. A start message prunes finished animations and launches
 * flake one, each flake message schedules the next two seconds later, and the start message
 * re-posts itself every six seconds. start, pause and stop steer the chain through the shared
 * paused flag and the animators list. The four views must be inflated before pause or any
 * animation runs.
 */
package com.evrarel.dolauncher.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Random;

public class FloatSnowLayout extends RelativeLayout {
    private ImageView snow1;
    private ImageView snow2;
    private ImageView snow3;
    private ImageView snow4;
    private int layoutWidth;
    private int layoutHeight;

    /**
     * Every AnimatorSet that startSnowAnimation starts, so pause and stop can cancel them. The
     * list is created lazily, pruned by TASK_CLEAR_ANIMATORS and emptied by stop.
     */
    private ArrayList<AnimatorSet> animators;
    /**
     * Set by pause and stop and cleared by start. Every message case checks it, so a message that
     * is already being handled does no work after a pause.
     */
    private boolean paused;
    /**
     * Message codes for the handler. In TASK_START and the flake tasks, arg1 carries the side flag
     * that flips on every hop.
     */
    private static final int TASK_START = 0x1000;
    private static final int TASK_SNOW1 = 0x1001;
    private static final int TASK_SNOW2 = 0x1002;
    private static final int TASK_SNOW3 = 0x1003;
    private static final int TASK_SNOW4 = 0x1004;

    private static final int TASK_CLEAR_ANIMATORS = 0x1005;
    Interpolator[] interpolators;
    // Each snow task animates its flake and schedules the next flake; TASK_START repeats the cycle.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TASK_START:
                    // Drops duplicate queued starts so only one chain runs; the same pattern opens
                    // every case.
                    removeMessages(TASK_START);
                    if (!paused) {
                        handler.sendEmptyMessage(TASK_CLEAR_ANIMATORS);
                        // arg1 flips at each hop. From start() (arg1 = 1), flake one gets 0 and
                        // falls on the right, two gets 1 (left), three gets 0 (right) and four
                        // gets 1 (left). The next cycle starts with 0, so flake one then falls on
                        // the left.
                        handler.sendMessage(handler.obtainMessage(TASK_SNOW1,
                                msg.arg1 == 1 ? 0 : 1, 0, snow1));
                        // Six seconds matches flake four's start (three two-second hops), so flake
                        // four and the next flake one fire together. With ten-second falls, flakes
                        // of consecutive cycles overlap.
                        handler.sendMessageDelayed(handler.obtainMessage(TASK_START,
                                        msg.arg1 == 1 ? 0 : 1, 0),
                                6 * 1000);
                    }
                    break;
                case TASK_SNOW1:
                    removeMessages(TASK_SNOW1);
                    if (!paused) {
                        handler.sendMessageDelayed(handler.obtainMessage(TASK_SNOW2,
                                msg.arg1 == 1 ? 0 : 1, 0, snow2), 2 * 1000);
                        // An arg1 of 1 puts the flake in the left half.
                        startSnowAnimation(msg.arg1 == 1, (View) msg.obj);
                    }
                    break;
                case TASK_SNOW2:
                    removeMessages(TASK_SNOW2);
                    if (!paused) {
                        handler.sendMessageDelayed(handler.obtainMessage(TASK_SNOW3,
                                msg.arg1 == 1 ? 0 : 1, 0, snow3), 2 * 1000);
                        startSnowAnimation(msg.arg1 == 1, (View) msg.obj);
                    }
                    break;
                case TASK_SNOW3:
                    removeMessages(TASK_SNOW3);
                    if (!paused) {
                        handler.sendMessageDelayed(handler.obtainMessage(TASK_SNOW4,
                                msg.arg1 == 1 ? 0 : 1, 0, snow4), 2 * 1000);
                        startSnowAnimation(msg.arg1 == 1, (View) msg.obj);
                    }
                    break;
                case TASK_SNOW4:
                    removeMessages(TASK_SNOW4);
                    if (!paused) {
                        startSnowAnimation(msg.arg1 == 1, (View) msg.obj);
                    }
                    break;
                // Drops finished sets from the tracking list; sets still playing stay tracked so
                // pause and stop can cancel them.
                case TASK_CLEAR_ANIMATORS:
                    removeMessages(TASK_CLEAR_ANIMATORS);
                    if (!paused) {
                        if (animators == null) {
                            animators = new ArrayList<>();
                        } else {
                            for (int i = animators.size() - 1; i >= 0; i--) {
                                // Walked backwards so removing by index does not skip the next
                                // element. Cancelled or ended sets report not started and are
                                // dropped.
                                if (!animators.get(i).isStarted()) {
                                    animators.remove(i);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public FloatSnowLayout(Context context) {
        this(context, null);
    }

    public FloatSnowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatSnowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSizes();
    }

    /**
     * Places view at a random x in the left or right half and animates it down from -space to
     * bottom. A null view is ignored.
     */
    private void startSnowAnimation(boolean isLeft, View view) {
        if (view == null) {
            return;
        }
        AnimatorSet as = new AnimatorSet();
        Random random = new Random();

        int space = DisplayUtils.dpToPx(getContext(), 20);

        // Three spaces past the box height, so the fall ends below the box.
        int bottom = layoutHeight + space * 3;
        int halfWidth = (int) Math.floor((layoutWidth - space * 2 - 0) / 2);

        // With space = 40 px and layoutWidth = 500, halfWidth = (500 - 80) / 2 = 210. A left flake
        // then starts at x 0..169 and a right one at 250..419, leaving at least space between the
        // halves. halfWidth must exceed space, since Random.nextInt throws for a bound that is not
        // positive.
        int aStart = random.nextInt(halfWidth - space);
        int bStart = halfWidth + random.nextInt(halfWidth - space) + space;
        int fStart = -space;
        int fEnd = bottom;
        ViewCompat.setX(view, isLeft ? aStart : bStart);
        ViewCompat.setY(view, fStart);

        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "alpha",
                1.f, 0.2f);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(view, "scaleX",
                1.f, 0.4f);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(view, "scaleY",
                1.f, 0.4f);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(view, "translationY",
                fStart, fEnd);
        as.playTogether(oa1, oa2, oa3, oa4);
        long duration = 10 * 1000;
        as.setDuration(duration);
        // The set is recorded after starting so pause and stop can cancel it.
        as.start();
        if (animators == null) {
            animators = new ArrayList<>();
        }
        animators.add(as);
    }

    private void initSizes() {
        int screenWidth = LauncherUtils.getScreenWidth(getContext());
        int padding = DisplayUtils.dpToPx(getContext(), 18 * 2);
        // The box is half the screen width minus 36 dp, with height in a 171:163 ratio. A 1080 px
        // screen at 3x density gives (1080 - 108) / 2 = 486 wide and round(486 * 171 / 163) = 510
        // high.
        layoutWidth = Math.round((screenWidth - padding) * 1.f / 2.f);
        layoutHeight = Math.round(layoutWidth * 171.f / 163.f);
        interpolators = new Interpolator[]{
                new DecelerateInterpolator(), new DecelerateInterpolator(),
                new DecelerateInterpolator(), new DecelerateInterpolator()
        };
    }

    /**
     * Hides all four flakes until they are animated; needs onFinishInflate to have found them.
     */
    private void resetSnowAlpha() {
        snow1.setAlpha(0.f);
        snow2.setAlpha(0.f);
        snow3.setAlpha(0.f);
        snow4.setAlpha(0.f);
    }

    public void start() {
        paused = false;
        // Skipping when a start is already queued keeps repeated calls from running two chains.
        // arg1 = 1 makes flake one fall on the right.
        if (!handler.hasMessages(TASK_START)) {
            handler.sendMessage(handler.obtainMessage(TASK_START, 1, 0));
        }

    }

    public void pause() {
        paused = true;
        // Removing every message stops the chain. The cancelled sets stay in the list until a
        // later start prunes them.
        handler.removeCallbacksAndMessages(null);
        resetSnowAlpha();
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).cancel();
            }
        }
    }

    /**
     * Unlike pause, this leaves each flake's alpha where the cancel stopped it and empties the
     * list. Pending messages are removed only inside the non-null check on animators, but paused
     * keeps any that run from acting.
     */
    public void stop() {
        paused = true;
        if (animators != null) {
            for (int i = 0; i < animators.size(); i++) {
                animators.get(i).cancel();
            }
            animators.clear();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must hold these ids. The flakes start invisible until animated.
        snow1 = (ImageView) findViewById(R.id.snow1);
        snow2 = (ImageView) findViewById(R.id.snow2);
        snow3 = (ImageView) findViewById(R.id.snow3);
        snow4 = (ImageView) findViewById(R.id.snow4);
        resetSnowAlpha();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}

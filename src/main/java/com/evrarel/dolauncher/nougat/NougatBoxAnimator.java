/*
 * Static helpers for the nougat box views: index lookup by view tag, app lookup by package name in
 * the launcher model's app list, and staggered scale-in and scale-out animations. expandBoxes and
 * removeBoxes copy the given list, sort the copy with a comparator picked from the float mode,
 * then post one 100 ms animation per view on the handler, each 20 ms after the one before. A
 * one-element counter shared by that call's listeners counts finished animations and runs the
 * completion callback once it equals the list size. Nothing is kept between calls.
 */
package com.evrarel.dolauncher.nougat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.AppInfo;
import com.android.launcher3.ShortcutInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.comparator.AnimDecComparator;
import com.evrarel.dolauncher.common.comparator.AnimIncComparator;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.view.CircleTextImageView;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 盒子的展开、还原动画，并计算相关的View
 */
@SuppressWarnings("unused")
public class NougatBoxAnimator {

    /**
     * Log tag used when a whole expand or remove run finishes.
     */
    private static final String TAG = NougatBoxAnimator.class.getSimpleName();

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private NougatBoxAnimator() {}

    /**
     * Matches on tag equality via equals, not view identity, and returns the first hit; e.g. entry
     * tags [A, B, A] and a view tagged A give 0. Returns -1 when the view is null, the view has no
     * tag, or no entry matches; null entries are skipped.
     */
    @SuppressWarnings("SameParameterValue")
    public static int findViewIndex(ArrayList<View> views, View view) {
        if (LauncherUtils.isEmpty(views) || view == null) {
            return -1;
        }

        int index = -1;
        int count = views.size();
        for (int i =0 ; i < count; i++) {
            View v = views.get(i);
            if (view.getTag() != null && v != null && view.getTag().equals(v.getTag())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Takes the package name from the shortcut intent's component and scans the model's full app
     * list linearly; the first app with the same package wins, so with several activities in one
     * package the earliest in the list is returned. Returns null if any link in the chain is null
     * or the package name is empty.
     */
    public static AppInfo findAppByIntent(Launcher launcher, ShortcutInfo info) {
        if (info == null || info.getIntent() == null || info.getIntent().getComponent() == null || TextUtils.isEmpty(info.getIntent().getComponent().getPackageName()) || launcher == null) return null;
        String packageName = info.getIntent().getComponent().getPackageName();
        if (launcher.getModel() == null) return null;
        LauncherModel model = launcher.getModel();
        if (model == null) return null;
        AppInfo appInfo = null;
        ArrayList<AppInfo> infos = model.getAllApps();
        if (!LauncherUtils.isEmpty(infos)) {
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                AppInfo app = infos.get(i);
                if (app != null && app.getIntent() != null && app.getIntent().getComponent() != null && !TextUtils.isEmpty(app.getIntent().getComponent().getPackageName()) && packageName.equals(app.getIntent().getComponent().getPackageName())) {
                    appInfo = app;
                    break;
                }
            }
        }
        return appInfo;
    }

    /**
     * 根据包名，寻找相应的app
     * @param launcher 启动器
     * @param packageName 包名
     * @return 对应的app，找不到时为null
     */
    public static AppInfo findAppByPackage(Launcher launcher, String packageName) {
        // Same linear scan as findAppByIntent, but from a package name given directly; the first
        // match in getAllApps order is returned.
        if (TextUtils.isEmpty(packageName) || launcher == null || launcher.getModel() == null) return null;
        LauncherModel model = launcher.getModel();
        if (model == null) return null;
        AppInfo appInfo = null;
        ArrayList<AppInfo> infos = model.getAllApps();
        if (!LauncherUtils.isEmpty(infos)) {
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                AppInfo app = infos.get(i);
                if (app != null && app.getIntent() != null && app.getIntent().getComponent() != null && !TextUtils.isEmpty(app.getIntent().getComponent().getPackageName()) && packageName.equals(app.getIntent().getComponent().getPackageName())) {
                    appInfo = app;
                    break;
                }
            }
        }
        return appInfo;
    }

    /**
     * 展开盒子们
     * @param views 需要展开的盒子
     * @param floatMode 浮动模式
     * @param startDelay 开始时延
     */
    public static void expandBoxes(Handler handler,final ArrayList<View> views, final NougatTouchBox.FloatMode floatMode, int startDelay, final Runnable completedRunnable) {
        // count is taken from the caller's list and is also the target for the completion counter.
        // With a null handler nothing is posted, and with an empty list nothing runs; in both
        // cases completedRunnable is never called.
        final int count = views.size();
        // The copy is sorted so the caller's list keeps its order; bottom float modes use
        // AnimDecComparator, the other modes AnimIncComparator.
        ArrayList<View> tempList = new ArrayList<>();
        tempList.addAll(views);
        if (floatMode == NougatTouchBox.FloatMode.leftBottom || floatMode == NougatTouchBox.FloatMode.rightBottom) {
            Collections.sort(tempList, new AnimDecComparator());
        } else {
            Collections.sort(tempList, new AnimIncComparator());
        }
        // A one-element array lets the anonymous listeners of this call update one shared count,
        // because captured locals must be effectively final.
        final int[] actCounts = {0};
        // Each view starts 20 ms after the one before; with startDelay 0 and three views the
        // starts are 0, 20 and 40 ms, and since each runs 100 ms the last ends at about 140 ms.
        int delay = startDelay;
        for (int i = 0; i < count; i++) {
            final View v = tempList.get(i);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Only the box's width runs from 0.2 to 1; the update listener keeps
                        // scaleY at 1 and scales the icon child on both axes, so the icon grows
                        // evenly and is not stretched along with the box.
                        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(v, "scaleX", 0.2f, 1.0f);
                        final CircleTextImageView iconView = (CircleTextImageView) v.findViewById(R.id.scIconView);
                        valueAnimator.setDuration(100);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scale = (float) animation.getAnimatedValue();
                                v.setScaleX(scale);
                                v.setScaleY(1.0f);
                                // The pivot is set on every frame: the left edge for the left
                                // float modes and the right edge otherwise, so the box widens away
                                // from the side it is anchored to.
                                v.setPivotX(floatMode == NougatTouchBox.FloatMode.leftBottom || floatMode == NougatTouchBox.FloatMode.leftTop ? 0 : v.getWidth());
                                iconView.setScaleY(scale);
                                iconView.setScaleX(scale);
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The view becomes visible only when its own animation starts, so
                                // during its posted delay it stays as the caller left it.
                                v.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                actCounts[0]++;
                                v.setVisibility(View.VISIBLE);
                                // The icon is put back to full scale so it ends at exactly 1
                                // regardless of the last animated value.
                                iconView.setScaleX(1.0f);
                                iconView.setScaleY(1.0f);
                                // The callback runs once, when the count of ended animations
                                // reaches the list size.
                                if (actCounts[0] == count) {
                                    DebugLog.info(TAG, ":::animate nougat box expand completed with count =", actCounts[0]);
                                    if (completedRunnable != null) completedRunnable.run();
                                }
                            }
                            @Override public void onAnimationCancel(Animator animation) {}
                            @Override public void onAnimationRepeat(Animator animation) {}
                        });
                        animatorSet.playTogether(valueAnimator);
                        animatorSet.start();
                    }
                }, delay);
                delay += 20;
            }
        }
    }

    /**
     * 还原盒子们到原始位置
     * @param views 需要还原的盒子
     * @param floatMode 浮动模式
     * @param startDelay 开始时延
     */
    @SuppressWarnings("SameParameterValue")
    public static void removeBoxes(Handler handler,final ArrayList<View> views, final NougatTouchBox.FloatMode floatMode, int startDelay, final Runnable completedRunnable) {
        // Same scheduling, counting and completion rules as expandBoxes, with a null handler or
        // empty list meaning the callback never runs.
        final int count = views.size();
        ArrayList<View> tempList = new ArrayList<>();
        tempList.addAll(views);
        if (floatMode == NougatTouchBox.FloatMode.leftBottom || floatMode == NougatTouchBox.FloatMode.rightBottom) {
            // The comparator pairing is the opposite of expandBoxes: AnimIncComparator for the
            // bottom modes, AnimDecComparator otherwise.
            Collections.sort(tempList, new AnimIncComparator());
        } else {
            Collections.sort(tempList, new AnimDecComparator());
        }
        final int[] actCounts = {0};
        int delay = startDelay;
        for (int i = 0; i < count; i++) {
            final View v = tempList.get(i);
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        AnimatorSet animatorSet = new AnimatorSet();
                        // Width goes from 1 to 0 with the same per-frame pivot and icon scaling as
                        // the expand; nothing resets the scale or visibility at the end, so the
                        // views are left at scaleX 0.
                        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1f, 0f);
                        final CircleTextImageView iconView = (CircleTextImageView) v.findViewById(R.id.scIconView);
                        valueAnimator.setDuration(100);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float scale = (float) animation.getAnimatedValue();
                                v.setScaleX(scale);
                                v.setScaleY(1.0f);
                                v.setPivotX(floatMode == NougatTouchBox.FloatMode.leftBottom || floatMode == NougatTouchBox.FloatMode.leftTop ? 0 : v.getWidth());
                                iconView.setScaleY(scale);
                                iconView.setScaleX(scale);
                            }
                        });
                        valueAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override public void onAnimationEnd(Animator animation) {
                                actCounts[0]++;
                                // completedRunnable runs once, after the last of the count
                                // animations ends.
                                if (actCounts[0] == count) {
                                    DebugLog.info(TAG, ":::animate nougat box remove completed with count =", actCounts[0]);
                                    if (completedRunnable != null) completedRunnable.run();
                                }
                            }
                            @Override public void onAnimationCancel(Animator animation) {}
                            @Override public void onAnimationRepeat(Animator animation) {}
                        });
                        animatorSet.playTogether(valueAnimator);
                        animatorSet.start();
                    }
                }, delay);
                delay += 20;
            }
        }
    }

}

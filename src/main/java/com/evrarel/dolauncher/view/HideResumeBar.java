/*
 * Drives a drop bar shown while an item is dragged. By default it shows a tip frame; a revert
 * target and an uninstall-or-info target fade in when setState moves to both or revert. As the
 * drag moves, updateDragStatus tests the touch point against the targets, colours the one under
 * the finger and returns a DragStatus. onDrop then sends a RevertEvent or OtherFuncEvent to
 * LScreenManager, or asks it to refresh hidden apps, and ends by calling setState with tip.
 * onFinishInflate must run before any of these, since it finds every frame and target.
 */
package com.evrarel.dolauncher.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.ItemInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.event.OtherFuncEvent;
import com.evrarel.dolauncher.common.event.RevertEvent;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.util.LauncherUtils;

public class HideResumeBar extends FrameLayout {
    private View dragBar;
    private FrameLayout resumeHideFrame;
    private FrameLayout otherFunctionFrame;
    private FrameLayout tipFrame;
    private RevertDropTargetView revertView;
    private SpecUninstallDropTargetView otherFuncView;
    protected TipDropTargetView tipView;
    /**
     * Current mode of the bar. It starts as tip and is changed only at the end of setState.
     */
    private OpState state = OpState.tip;
    /**
     * Last hover result. updateDragStatus repaints only when this changes, so colours and icons
     * are not redone on every move event.
     */
    private OpDropItemView.DragStatus dragStatus = OpDropItemView.DragStatus.normal;
    /**
     * Kept so a later switch to tip can cancel fades still running.
     */
    private ObjectAnimator resumeFrameAnimator;
    private ObjectAnimator otherFrameAnimator;

    /**
     * Each mode stores an int code, but the shown code compares the constants themselves.
     */
    public enum OpState {
        tip(101),
        both(102),
        revert(103);
        private final int mOpStatus;
        OpState(int opType) {
            mOpStatus = opType;
        }
    }

    public HideResumeBar(Context context) {
        this(context, null);
    }

    public HideResumeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HideResumeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates alpha from 0 to 1 over one second. On each frame the listener also sets alpha and
     * passes true to DisplayUtils.setVisible, because setState may have left the frame GONE.
     */
    private ObjectAnimator fadeIn(final View view) {
        ObjectAnimator oAnim = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        oAnim.setDuration(1000);
        oAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);
                DisplayUtils.setVisible(view, true);
            }
        });
        return oAnim;
    }

    /**
     * The reverse of fadeIn; it too passes true to DisplayUtils.setVisible on each frame.
     */
    private ObjectAnimator fadeOut(final View view) {
        ObjectAnimator oAnim = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        oAnim.setDuration(1000);
        oAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);
                DisplayUtils.setVisible(view, true);
            }
        });
        return oAnim;
    }

    /**
     * Called as the drag moves, and returns the status after the update. isInstalled holds
     * !isDeletable(data), a system app; when true the other target shows the info icon and label,
     * otherwise uninstall.
     */
    public OpDropItemView.DragStatus updateDragStatus(final ItemInfo data, float touchX, float touchY) {
        boolean isInstalled = !LScreenManager.isDeletable(data);
        // In tip mode no target is shown, so the status is forced to normal and both backgrounds
        // are cleared on every call.
        if (state == OpState.tip) {
            this.dragStatus = OpDropItemView.DragStatus.normal;
            resumeHideFrame.setBackgroundColor(
                    ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            otherFunctionFrame.setBackgroundColor(
                    ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
            otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
        } else if (state == OpState.both) {
            // Without both targets there is nothing to hit-test, so the status is returned
            // unchanged.
            if (revertView == null || otherFuncView == null) {
                return dragStatus;
            }
            // The != checks make each branch fire once per entry. Moving within revertView after
            // the first hit falls through every branch. Moving straight from revertView to
            // otherFuncView switches at the first event inside the other target.
            if (LauncherUtils.isPointInView(touchX, touchY, revertView)
                    && this.dragStatus != OpDropItemView.DragStatus.hoverRevert) {
                this.dragStatus = OpDropItemView.DragStatus.hoverRevert;
                resumeHideFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.revert_bg_color, null));
                otherFunctionFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
                otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
            } else if (LauncherUtils.isPointInView(touchX, touchY, otherFuncView)
                    && this.dragStatus != OpDropItemView.DragStatus.hoverOther) {
                this.dragStatus = OpDropItemView.DragStatus.hoverOther;
                resumeHideFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                // The hover colour tells the two cases apart: the app-info colour when
                // isInstalled, the uninstall colour otherwise. Only the uninstall case gets the
                // hover icon.
                otherFunctionFrame.setBackgroundColor(isInstalled ?
                        ResourcesCompat.getColor(getResources(), R.color.app_info_bg_color, null) :
                        ResourcesCompat.getColor(getResources(), R.color.uninstall_bg_color, null));
                otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_hover);
                otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
            } else if (!LauncherUtils.isPointInView(touchX, touchY, otherFuncView)
                    && !LauncherUtils.isPointInView(touchX, touchY, revertView)
                    && (dragStatus == OpDropItemView.DragStatus.hoverRevert
                    || dragStatus == OpDropItemView.DragStatus.hoverOther)) {
                dragStatus = OpDropItemView.DragStatus.normal;
                resumeHideFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFunctionFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
                otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
            }
        } else if (state == OpState.revert) {
            // Only the revert target is active in this mode, and hovering it gives dropToRevert
            // rather than hoverRevert.
            if (revertView != null && LauncherUtils.isPointInView(touchX, touchY, revertView)
                    && this.dragStatus != OpDropItemView.DragStatus.dropToRevert) {
                this.dragStatus = OpDropItemView.DragStatus.dropToRevert;
                resumeHideFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.revert_bg_color, null));
                otherFunctionFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
                otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
            } else if (this.dragStatus != OpDropItemView.DragStatus.normal && this.dragStatus == OpDropItemView.DragStatus.dropToRevert) {
                this.dragStatus = OpDropItemView.DragStatus.normal;
                resumeHideFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFunctionFrame.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.transparent, null));
                otherFuncView.setDrawable(isInstalled ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
                otherFuncView.setText(isInstalled ? R.string.info_target_label : R.string.delete_target_uninstall_label);
            }
        }
        return dragStatus;
    }

    /**
     * dragPosition and data are passed into the events, and isSysApp goes on the OtherFuncEvent
     * and into the final setState. In tip mode nothing is dispatched.
     */
    public void onDrop(int dragPosition, final ItemInfo data, boolean isSysApp, float touchX, float touchY) {
        if (state == OpState.both) {
            if (LauncherUtils.isPointInView(touchX, touchY, revertView)) {
                // The layout helper is marked pending before the revert event is sent, and it is
                // marked even when no LScreenManager instance exists.
                ScreenLayoutHelper.getInstance().markInitPending();
                RevertEvent revertEvent = new RevertEvent();
                revertEvent.revertPos = dragPosition;
                if (LScreenManager.getInstance() != null) {
                    LScreenManager.getInstance().onRevertEvent(revertEvent);
                }
            } else if (LauncherUtils.isPointInView(touchX, touchY, otherFuncView)) {
                OtherFuncEvent otherFuncEvent = new OtherFuncEvent();
                otherFuncEvent.dragPos = dragPosition;
                otherFuncEvent.isSystemApp = isSysApp;
                otherFuncEvent.itemInfo = data;
                if (LScreenManager.getInstance() != null) {
                    LScreenManager.getInstance().onOtherFuncEvent(otherFuncEvent);
                }
            } else if (LScreenManager.getInstance() != null) {
                LScreenManager.getInstance().refreshHideApps();
            }
        }
        else if (state == OpState.revert) {
            if (LauncherUtils.isPointInView(touchX, touchY, revertView)) {
                ScreenLayoutHelper.getInstance().markInitPending();
                RevertEvent revertEvent = new RevertEvent();
                revertEvent.revertPos = dragPosition;
                if (LScreenManager.getInstance() != null) {
                    LScreenManager.getInstance().onRevertEvent(revertEvent);
                }
            } else if (LScreenManager.getInstance() != null) {
                LScreenManager.getInstance().refreshHideApps();
            }
        }
        // Every drop, hit or miss, returns the bar to tip, which also resets its icons and
        // backgrounds.
        setState(OpState.tip, isSysApp);
    }

    public void setState(OpState state, boolean isSysApp) {
        // Before onFinishInflate these are null, so the call does nothing and state stays
        // unchanged.
        if (resumeHideFrame == null
                || otherFunctionFrame == null
                || tipFrame == null) {
            return;
        }

        // The this.state checks fade only on a real change of mode. Both frames fade together, and
        // the set's one-second duration matches each fade.
        if (state == OpState.both && this.state != OpState.both) {
            tipFrame.setVisibility(GONE);
            resumeFrameAnimator = fadeIn(resumeHideFrame);
            otherFrameAnimator = fadeIn(otherFunctionFrame);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(resumeFrameAnimator).with(otherFrameAnimator);
            animSet.setDuration(1000);
            animSet.start();
        } else if (state == OpState.revert && this.state != OpState.revert) {
            tipFrame.setVisibility(GONE);
            resumeFrameAnimator = fadeIn(resumeHideFrame);
            otherFrameAnimator = fadeOut(otherFunctionFrame);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(resumeFrameAnimator).with(otherFrameAnimator);
            animSet.setDuration(1000);
            animSet.start();
        } else {
            // Reached for tip, and also when both or revert is requested while already current.
            // The two animators are assigned together, so fades still running are cancelled before
            // the tip frame is shown and the target frames are hidden.
            if (resumeFrameAnimator != null && otherFrameAnimator != null) {
                resumeFrameAnimator.cancel();
                otherFrameAnimator.cancel();
            }
            tipFrame.setVisibility(VISIBLE);
            otherFunctionFrame.setVisibility(GONE);
            resumeHideFrame.setVisibility(GONE);
        }
        // Here the icon and label follow isSysApp, while updateDragStatus uses !isDeletable.
        // Backgrounds return to transparent on every call.
        otherFuncView.setDrawable(isSysApp ? R.drawable.ic_hide_info : R.drawable.ic_uninstall_normal);
        otherFuncView.setText(isSysApp ? R.string.info_target_label : R.string.delete_target_uninstall_label);
        otherFunctionFrame.setBackgroundColor(
                ResourcesCompat.getColor(getResources(), R.color.transparent, null));
        resumeHideFrame.setBackgroundColor(
                ResourcesCompat.getColor(getResources(), R.color.transparent, null));
        // Stored last, after the comparisons above have used the previous mode.
        this.state = state;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The targets are looked up inside the drag bar. The layout must supply each id with the
        // cast type, or inflation ends in an exception.
        dragBar = findViewById(R.id.drag_hide_resume_bar);
        resumeHideFrame = (FrameLayout) dragBar.findViewById(R.id.frame_resume_hide);
        otherFunctionFrame = (FrameLayout) dragBar.findViewById(R.id.frame_other_function);
        tipFrame = (FrameLayout) dragBar.findViewById(R.id.frame_tip);
        revertView = (RevertDropTargetView) dragBar.findViewById(R.id.item_resume_hide);
        otherFuncView = (SpecUninstallDropTargetView) dragBar.findViewById(R.id.item_other_function);
        tipView = (TipDropTargetView) dragBar.findViewById(R.id.item_frame_tip);

        // Initial icons are revert and the uninstall variant, until setState or updateDragStatus
        // picks info or uninstall.
        revertView.setDrawable(R.drawable.ic_revert_app);
        otherFuncView.setDrawable(R.drawable.ic_uninstall_normal);

    }
}

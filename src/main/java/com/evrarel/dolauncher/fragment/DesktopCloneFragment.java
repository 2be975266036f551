/*
 * Runs a desktop-clone step on top of the secure guide: 1.5 seconds after setup is done it offers
 * a clone dialog when clone sources exist, and otherwise finishes the activity. Accepting sets two
 * first-install preferences, skips the default widget and clones on a pool thread. The pool thread
 * reports back through the fragment handler as 4098 on success or 4097 on failure, and either
 * message hides the loading view, shows a toast and finishes. onCreate registers a kill-launcher
 * listener that onDestroy removes. onCreate also finishes early when a password is already stored,
 * unless the intent carries reset_password.
 */
package com.evrarel.dolauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.clone.CloneCallback2;
import com.evrarel.dolauncher.clone.CloneManager;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;
import com.evrarel.lock.SecureGuideFragment;
import com.evrarel.lock.pattern.LockPatternUtils;

public class DesktopCloneFragment extends SecureGuideFragment {

    /**
     * Read from the reset_password intent extra in onCreate; when true, a stored password does not
     * close the screen.
     */
    private boolean resetPassword = false;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static DesktopCloneFragment saveEmail() {
        Bundle args = new Bundle();

        DesktopCloneFragment fragment = new DesktopCloneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the base class loading view while the clone runs.
     */
    private void showProgress(String msg) {
        showLoading();
    }
    /**
     * Only hides the loading view; called before each result toast so the loading view is gone
     * when the activity finishes.
     */
    private void setupPatternBoard() {
        hideLoading();
    }

    @Override
    public void onMessage(int messageId, Message message) {
        // The base class sees every message first; this switch reads message.what and acts only on
        // the two result codes the clone worker sends.
        super.onMessage(messageId, message);
        switch (message.what) {
            // Clone failed: the worker sends this when cloneDesktop returns false.
            case 4097:
                // Drops any other queued copy so the toast and finish happen once.
                handler.removeMessages(4097);
                setupPatternBoard();
                LauncherUtils.showToast(activity, R.string.clone_failure);
                activity.finish();
                break;
            // Clone succeeded: the worker sends this when cloneDesktop returns true.
            case 4098:
                handler.removeMessages(4098);
                setupPatternBoard();
                LauncherUtils.showToast(activity, R.string.clone_success);
                activity.finish();
                break;
        }
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateContentView(inflater, container, savedInstanceState);

        LinearLayout mNLLContainer;
        // A transparent background lets whatever is behind the guide show through.
        contentView.setBackgroundResource(R.color.transparent);
        Context c = getContext();
        // Without a context, no view is adjusted and the inflated layout is kept as it is.
        if (c != null) {
            // 52 dp in pixels, used as both the width and the height of the app icon.
            int margin = DisplayUtils.dpToPx(c, 52);
            FrameLayout.LayoutParams layoutParams;

            // The same icon, size and top margin go into two containers, the guide's app info area
            // and the lock board's, so the icon sits in the same spot on both.
            FrameLayout guideAppInfoLayout = (FrameLayout) contentView.findViewById(R.id.guide_secure_appinfo);
            ImageView appIconView = new ImageView(c);
            appIconView.setImageResource(R.drawable.ic_app);
            layoutParams = new FrameLayout.LayoutParams(margin, margin);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = c.getResources().getDimensionPixelSize(R.dimen.app_icon_margin_top);
            guideAppInfoLayout.addView(appIconView, layoutParams);

            FrameLayout guideAppInfoLayout1 = (FrameLayout) contentView.findViewById(R.id.lock_board_appinfo);
            ImageView appIconView1 = new ImageView(c);
            appIconView1.setImageResource(R.drawable.ic_app);
            layoutParams = new FrameLayout.LayoutParams(margin, margin);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.topMargin = c.getResources().getDimensionPixelSize(R.dimen.app_icon_margin_top);
            guideAppInfoLayout1.addView(appIconView1, layoutParams);

            // Lifts the save button by the status bar height plus 24 dp from the bottom of its
            // parent.
            TextView saveButton = (TextView) contentView.findViewById(R.id.guide_save_button);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
            params2.bottomMargin = DisplayUtils.getStatusBarHeight(c) + DisplayUtils.dpToPx(c, 24f);
            saveButton.setLayoutParams(params2);

            LollipopDrawablesCompat.setBackground(
                    saveButton, R.drawable.ripple_save_email, null);

            mNLLContainer = (LinearLayout) contentView.findViewById(R.id.guide_secure_email_parent);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNLLContainer.getLayoutParams();
            mNLLContainer.setLayoutParams(params);


            // Moves the step indicator 45 dp down from the top of its frame.
            RelativeLayout guideStepLayout = (RelativeLayout) contentView.findViewById(R.id.guide_steps);
            FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) guideStepLayout.getLayoutParams();
            params3.topMargin = DisplayUtils.dpToPx(c, 45f);
            guideStepLayout.setLayoutParams(params3);
        }
    }

    @Override
    public void onSetupDone() {
        // Each branch of this task ends in finishing the activity, either directly or later
        // through a clone result message.
        Runnable cloneTask =  new Runnable() {
            @Override
            public void run() {
                // With no clone source there is nothing to offer, so the guide closes at once.
                if(CloneManager.getInstance().hasCloneSources()) {
                    DebugLog.info("CloneManager", "-> fit clone condition at guide page!");
                    CloneManager.showCloneDialog(activity, new CloneCallback2() {
                        // Starts the clone when the dialog reports a start.
                        @Override
                        public void onStart() {

                            // Without a launcher instance the activity simply finishes.
                            if(LauncherApplication.getInstance() != null &&
                                    LauncherApplication.getInstance().getLauncher() != null){
                                final Launcher launcher = LauncherApplication.getInstance().getLauncher();
                                showProgress(activity.getString(R.string.desktop_cloning));
                                // Both first-install flags are set to true before any widget or
                                // clone work begins.
                                LauncherUtils.setBooleanPref(activity, "first_install_to_init", Boolean.valueOf(true));
                                LauncherUtils.setBooleanPref(activity, "first_install_to_init_widget", Boolean.valueOf(true));

                                // The default widget is skipped and the widget view refreshed on
                                // this thread, before the clone moves to a pool thread.
                                ScreenLayoutHelper.skipDefaultWidget(launcher);
                                launcher.refreshWidgetView(launcher.getWidgetsView(), null);

                                // cloneDesktop runs off the calling thread, and its result comes
                                // back through the handler so the toast and finish run in
                                // onMessage.
                                ThreadPool.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean result = CloneManager.getInstance().cloneDesktop(launcher);
                                        if(result){
                                            handler.sendEmptyMessage(4098);
                                        }else{
                                            handler.sendEmptyMessage(4097);
                                        }
                                    }
                                });
                            } else {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onStop() {
                            // The dialog stopped without a clone, so the guide closes.
                            activity.finish();
                        }
                    });
                } else {
                    activity.finish();
                }
            }
        };

        // The 1.5 second delay is posted on the fragment handler, so the task runs on that
        // handler's thread.
        handler.postDelayed(cloneTask, 1500L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null activity, neither the listener nor the password check is set up, while
        // onDestroy still unregisters.
        if(activity != null) {
            NotificationCenter.getInstance().register("topic_kill_launcher", killListener);
            Intent intent = activity.getIntent();
            if(intent != null){
                resetPassword = intent.getBooleanExtra("reset_password", false);
            }

            // A stored password without a reset request closes the screen at once; with
            // reset_password true the guide goes on.
            if (!TextUtils.isEmpty(LockPatternUtils.getPassword(activity)) && !resetPassword) {
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration in onCreate, removing the listener before the base teardown.
        NotificationCenter.getInstance().unregister("topic_kill_launcher", killListener);
        super.onDestroy();
    }

    /**
     * Finishes the activity on a kill-launcher event with a non-null payload; other keys and null
     * payloads are ignored.
     */
    private KeyValueCallback<BaseEvent> killListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String key, BaseEvent object) {

            if (object != null && "topic_kill_launcher".equals(key)) {
                activity.finish();
            }
        }
    };
}

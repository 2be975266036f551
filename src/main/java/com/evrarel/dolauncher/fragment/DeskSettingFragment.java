/*
 * Settings screen for the home-screen app, built from a grid of clickable rows that onClick routes
 * to sharing, about, help, a social page, the store page, the grid layout screen, the default-home
 * switch, backup, restore and clone. Backup and restore first ask for storage permission through
 * PermissionHelper, and the grant comes back to onStorageGranted, which starts the database copy
 * through DatabaseCopyTask. Restore and clone report their outcome as DeskSettingEvent objects on
 * the "topic_update_grid" topic of NotificationCenter. eventListener receives those events, hides
 * the loading view and usually finishes the host activity. onCreate needs a running Launcher and
 * registers the listener, and onDestroy unregisters it and clears the handler.
 */
package com.evrarel.dolauncher.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.dolauncher.activity.ScreenLayoutActivity;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.clone.CloneCallback2;
import com.evrarel.dolauncher.clone.CloneManager;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.common.event.DeskSettingEvent;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.permission.PermissionHelper;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.sharephone.backup.DatabaseCopyTask;
import com.evrarel.dolauncher.sharephone.backup.SharePhoneCallback;
import com.evrarel.dolauncher.thread.ThreadPool;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.FileUtils;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.util.DebugLog;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

public class DeskSettingFragment extends BaseFragment {

    /**
     * Selects which social page the social row names and opens; resolveInstallStatus picks it, and
     * setInstallStatus and openSocialPage act on it.
     */
    public enum InstallStatus {
        show_google_plus(101), show_facebook(102);
        int status;
        InstallStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Tags a DeskSettingEvent so eventListener can tell which operation finished; eventListener
     * reacts to desktopRestore, desktopClone and updateGrid.
     */
    public enum FeedBackType {
        none(100), updateGrid(101), desktopBackup(102), desktopRestore(103), desktopClone(104);
        int result;
        FeedBackType(int result) {
            this.result = result;
        }
    }

    private View shareLayout;
    private View aboutLayout;
    private View helpLayout;
    private View facebookLayout;
    private View praiseLayout;
    private View screenGridLayout;
    private View switchHomeLayout;
    private TextView facebookTitle;
    /**
     * Holds the default until onCreateContentView replaces it with the result of
     * resolveInstallStatus.
     */
    private InstallStatus installStatus = InstallStatus.show_facebook;

    /**
     * Grid size and icon size read in onCreate and handed to ScreenLayoutHelper as the current
     * values.
     */
    private Point gridPoint;
    private PointF gridOffset;
    /**
     * Captured once in onCreate; backup, clone and the backup reads during restore all go through
     * this reference.
     */
    private Launcher launcher;
    private View backupLayout;
    private View restoreLayout;
    private View cloneLayout;
    private View cloneDivider;

    /**
     * Set before a copy task starts and cleared in both callbacks, so taps made while a copy is
     * running are ignored.
     */
    private boolean backupRunning = false;
    private boolean restoreRunning = false;

    private void openAgentActivity() {
        // Also tells ScreenLayoutHelper that undo is available once the activity has been started.
        Intent intent = AgentActivity.newIntent(activity, 257);
        startActivity(intent);
        ScreenLayoutHelper.getInstance().setUndoAvailable(true);
    }

    private void openSwitchHomeSettings() {
        DefaultLauncherUtil.setAsDefaultLauncher(activity);
    }

    /**
     * Called from both onResume and onPause, so the row follows the default-home state after the
     * user returns from the system chooser. A hidden row also loses its listener.
     */
    private void updateSwitchHomeVisibility() {
        boolean isDefaultLauncher = DefaultLauncherUtil.isDefaultLauncher(LauncherApplication.getInstance());
        if (isDefaultLauncher) {
            switchHomeLayout.setVisibility(View.GONE);
            switchHomeLayout.setOnClickListener(null);
        } else {
            switchHomeLayout.setVisibility(View.VISIBLE);
            switchHomeLayout.setOnClickListener(this);
        }
    }

    public static DeskSettingFragment newInstance() {
        return new DeskSettingFragment();
    }

    private void initViews(LayoutInflater inflater) {
        // Inflated without a parent; the root's layout params are therefore not resolved against a
        // container.
        contentView = inflater.inflate(R.layout.fragment_desk_setting, null);
        shareLayout = contentView.findViewById(R.id.shareLayout);
        aboutLayout = contentView.findViewById(R.id.aboutLayout);
        helpLayout = contentView.findViewById(R.id.helpLayout);
        facebookLayout = contentView.findViewById(R.id.facebookLayout);
        praiseLayout = contentView.findViewById(R.id.praiseLayout);
        screenGridLayout = contentView.findViewById(R.id.screenGridLayout);
        switchHomeLayout = contentView.findViewById(R.id.switchHomeLayout);
        facebookTitle = (TextView) contentView.findViewById(R.id.facebookTitle);
        backupLayout = contentView.findViewById(R.id.backupLayout);
        restoreLayout = contentView.findViewById(R.id.restoreLayout);
        cloneLayout = contentView.findViewById(R.id.cloneLayout);
        cloneDivider = contentView.findViewById(R.id.cloneDivider);

        LollipopDrawablesCompat.setBackground(shareLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(aboutLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(helpLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(praiseLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(facebookLayout, R.drawable.ripple_background_demo, null, true);
        // The switch-home row gets its own ripple drawable; every other row shares the demo
        // ripple.
        LollipopDrawablesCompat.setBackground(switchHomeLayout, R.drawable.ripple_set_default, null, true);
        LollipopDrawablesCompat.setBackground(screenGridLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(backupLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(restoreLayout, R.drawable.ripple_background_demo, null, true);
        LollipopDrawablesCompat.setBackground(cloneLayout, R.drawable.ripple_background_demo, null, true);
    }

    private void showProgress(String message) {
        postShowLoading();
    }

    /**
     * The divider is shown and hidden together with the clone row so that no lone separator
     * remains. The listener is attached only while the row is visible.
     */
    private void setCloneVisible(boolean visible) {
        if (visible) {
            cloneLayout.setVisibility(View.VISIBLE);
            cloneLayout.setOnClickListener(this);
            cloneDivider.setVisibility(View.VISIBLE);
        } else {
            cloneLayout.setVisibility(View.GONE);
            cloneDivider.setVisibility(View.GONE);
            cloneLayout.setOnClickListener(null);
        }
    }

    /**
     * Static so the pool thread in performClone can report without a fragment reference.
     * eventListener turns this failure event into the clone_failure toast.
     */
    public static void notifyCloneFailed() {
        DeskSettingEvent event = new DeskSettingEvent();
        event.eventType = FeedBackType.desktopClone;
        event.isSuccess = false;
        NotificationCenter.getInstance().post("topic_update_grid", event);
    }

    private void updateCloneVisibility() {
        // The clone row appears only once ScreenLayoutHelper reports that it is initialised.
        setCloneVisible(ScreenLayoutHelper.getInstance().isInited());
    }

    private void hideProgress() {
        postHideLoading();
    }

    /**
     * Leaves overview mode before the activity finishes, so the home screen comes back on the
     * normal workspace. Each missing object makes it return without doing anything.
     */
    private void restoreWorkspace() {
        if (LauncherApplication.getInstance() == null) return;
        if (LauncherApplication.getInstance().getLauncher() == null) return;
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        if (launcher == null) return;
        if (launcher.getWorkspace() == null) return;
        if (launcher.getWorkspace().isInOverviewMode()) {
            launcher.showWorkspace(false);
        }
    }

    /**
     * Removing every callback and message also drops pending postFeedback runnables, so none of
     * them fires after destroy.
     */
    private void cancelPendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The switch-home and clone listeners set here are later replaced or removed by
     * updateSwitchHomeVisibility and setCloneVisible.
     */
    private void bindClickListeners() {
        shareLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        facebookLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        screenGridLayout.setOnClickListener(this);
        switchHomeLayout.setOnClickListener(this);

        backupLayout.setOnClickListener(this);
        restoreLayout.setOnClickListener(this);
        cloneLayout.setOnClickListener(this);
    }

    private void performClone() {
        final String message = activity.getString(R.string.desktop_cloning);
        // The loading view stays up until eventListener hides it when the result event arrives.
        showProgress(message);
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread. Success goes through postFeedback and its delay; failure
                // posts at once through notifyCloneFailed.
                boolean result = CloneManager.getInstance().cloneDesktop(launcher);
                if (result) {
                    postFeedback(FeedBackType.desktopClone);
                } else {
                    notifyCloneFailed();
                }
            }
        });
    }

    private void openSocialPage() {
        if (installStatus == InstallStatus.show_google_plus) {
            LauncherUtils.openGooglePlusCommunity(activity);
        } else {
            LauncherUtils.openFacebookPage(activity);
        }
    }

    /**
     * Backup path: confirmBackup, then this method, then requestStorage with code 7, then
     * onStorageGranted, then performBackup. Without mounted external storage it shows the failure
     * toast and asks for no permission.
     */
    private void performBackupRequest() {
        if (FileUtils.isExternalMounted()) {
            PermissionHelper.requestStorage(this, 7);
        } else {
            LauncherUtils.showToast(activity, R.string.desktop_backup_failure);
        }
    }

    /**
     * Restore asks for permission first, with code 8. The confirmation dialog comes only after the
     * grant, in onStorageGranted.
     */
    private void performRestoreRequest() {
        if (FileUtils.isExternalMounted()) {
            PermissionHelper.requestStorage(this, 8);
        } else {
            LauncherUtils.showToast(activity, R.string.desktop_restore_failure);
        }
    }

    private void openScreenLayout() {
        Intent intent = new Intent(activity, ScreenLayoutActivity.class);
        startActivity(intent);
    }

    // 7 = backup request, 8 = restore request
    public void onStorageGranted(int requestCode) {
        if (requestCode == 7) {
            performBackup();
        } else if (requestCode == 8) {
            // With no launcher database to restore from, the user gets the not_backup_desktop
            // toast instead of the confirmation dialog.
            if (!DefaultLauncherUtil.hasLauncherDatabase()) {
                LauncherUtils.showToast(activity, R.string.not_backup_desktop);
            } else {
                confirmRestore();
            }
        }
    }

    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onMessage(int what, Message msg) {
        switch (what) {
            // The message carries a Boolean in obj. Removing any other queued 8193 messages first
            // keeps an older visibility value from being applied after this one.
            case 8193:
                handler.removeMessages(8193);
                setCloneVisible((Boolean) msg.obj);
                break;
        }
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: listeners, clone visibility and the title all touch fields that
        // initViews fills, so views must be inflated first.
        initViews(inflater);
        bindClickListeners();

        updateCloneVisibility();
        setInstallStatus(resolveInstallStatus());
    }

    public void postFeedback(final FeedBackType feedBackType) {
        // Runs on the fragment handler 1500 ms later. For example, a clone that succeeds at time t
        // is announced at t + 1.5 s, and eventListener then shows the toast and finishes. Because
        // onDestroy clears the handler, a destroy inside that window cancels the event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeskSettingEvent event = new DeskSettingEvent();
                event.eventType = feedBackType;
                event.isSuccess = true;
                NotificationCenter.getInstance().post("topic_update_grid", event);
            }
        }, 1500);
    }

    /**
     * Registered in onCreate for two topics. Any DeskSettingEvent on the update topic hides the
     * loading view first, whatever its type.
     */
    private KeyValueCallback<BaseEvent> eventListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String key, final BaseEvent value) {
            if ("topic_update_grid".equals(key)) {
                if (value != null && value instanceof DeskSettingEvent) {
                    DeskSettingEvent event = (DeskSettingEvent)value;
                    DeskSettingFragment.this.hideProgress();
                    // A failed restore gets no toast here; onRestoreFailed shows it directly. A
                    // successful restore, clone or grid update restores the workspace and finishes
                    // the activity.
                    if (event.eventType == FeedBackType.desktopRestore) {
                        if (event.isSuccess) {
                            restoreWorkspace();
                            LauncherUtils.showToast(activity, R.string.desktop_restore_success);
                            activity.finish();
                        }
                    } else if (event.eventType == FeedBackType.desktopClone) {
                        if (event.isSuccess) {
                            restoreWorkspace();
                            LauncherUtils.showToast(activity, R.string.clone_success);
                            activity.finish();
                        } else {
                            LauncherUtils.showToast(activity, R.string.clone_failure);
                        }
                    } else if (event.eventType == FeedBackType.updateGrid) {
                        if (event.isSuccess) {
                            restoreWorkspace();
                            activity.finish();
                        }
                    }
                }
            } else if ("topic_kill_launcher".equals(key)) {
                // Any non-null payload on the kill topic closes the settings activity.
                if (value != null && activity != null) {
                    activity.finish();
                }
            }
        }
    };

    /**
     * facebookTitle must already be inflated, so this runs only after initViews. Statuses other
     * than the two handled leave the title unchanged.
     */
    public void setInstallStatus(InstallStatus status) {
        installStatus = status;
        if (installStatus == InstallStatus.show_facebook) {
            facebookTitle.setText(R.string.title_facebook);
        } else if (installStatus == InstallStatus.show_google_plus) {
            facebookTitle.setText(R.string.title_google_plus);
        }
    }

    /**
     * Copies the launcher database with the "desktopBackup" argument; no loading view is shown.
     */
    public void performBackup() {
        if (backupRunning) return;

        backupRunning = true;
        new DatabaseCopyTask(getContext(), new SharePhoneCallback() {
            @Override
            public void onBackupFailed() {
                backupRunning = false;
                LauncherUtils.showToast(activity, R.string.desktop_backup_failure);
            }

            @Override
            public void onBackupSuccess() {
                backupRunning = false;
                // The grid, icon size and icon text are saved as backup values only after the
                // database copy succeeds. performRestore reads them back.
                ScreenLayoutHelper.getInstance().backupGrid(launcher);
                ScreenLayoutHelper.getInstance().saveBackupIconSize(launcher);
                ScreenLayoutHelper.getInstance().saveBackupIconText(launcher);
                LauncherUtils.showToast(activity, R.string.desktop_backup_success);
            }
        }).execute(new String[]{"desktopBackup"});
    }

    public void performRestore() {
        if (restoreRunning) return;
        restoreRunning = true;
        // The undo preference is removed before restoring, so a restored layout does not inherit
        // an earlier undo decision.
        if (LauncherUtils.hasPref(activity, "grid_switch_judge_undo")) {
            LauncherUtils.removePref(activity, "grid_switch_judge_undo");
        }

        // A non-null launcher on success passes the result on through postFeedback, whose event
        // hides this view; every other outcome hides it directly.
        showProgress(null);
        new DatabaseCopyTask(getContext(), new SharePhoneCallback() {
            @Override
            public void onRestoreSuccess() {
                restoreRunning = false;

                // apply the restored grid and icon settings to the home screen
                Launcher launcher = LauncherApplication.getInstance().getLauncher();
                // With no running launcher, nothing is applied, no broadcast is sent and no
                // desktopRestore event is posted; the loading view is hidden.
                if (launcher != null) {
                    // Reads the values that performBackup saved next to the database copy.
                    Point gridStatus = ScreenLayoutHelper.getInstance().readBackupGrid(DeskSettingFragment.this.launcher);
                    float iconSize = ScreenLayoutHelper.getInstance().getBackupIconSize(DeskSettingFragment.this.launcher);
                    float textSize = ScreenLayoutHelper.getInstance().getBackupIconText(DeskSettingFragment.this.launcher);

                    // A null grid means no saved grid, so the current grid is kept.
                    if (gridStatus != null) {
                        ScreenLayoutHelper.getInstance().saveGrid(DeskSettingFragment.this.launcher, gridStatus);
                    }

                    // A non-positive size counts as no backup value. For example, 0f skips the
                    // write and the current icon size stays.
                    if (iconSize > 0f) {
                        ScreenLayoutHelper.getInstance().saveIconSize(DeskSettingFragment.this.launcher, iconSize);
                    }

                    if (textSize > 0f) {
                        ScreenLayoutHelper.getInstance().saveIconText(DeskSettingFragment.this.launcher, textSize);
                    }

                    // Marks grid and icons as changed; onCreate resets both flags to false.
                    ScreenLayoutHelper.getInstance().setGridChanged(true);
                    ScreenLayoutHelper.getInstance().setIconChanged(true);

                    // Sent through the launcher context to ask it to reload its favourites from
                    // the restored database.
                    Intent intent = new Intent("com.evrarel.dolauncher.update.favorites");
                    launcher.sendBroadcast(intent);

                    postFeedback(FeedBackType.desktopRestore);
                } else {
                    hideProgress();
                }
            }

            @Override
            public void onRestoreFailed() {
                restoreRunning = false;
                hideProgress();
                LauncherUtils.showToast(activity, R.string.desktop_restore_failure);
            }
        }).execute(new String[]{"desktopRestore"});
    }

    /**
     * Also writes installStatus, so calling it alone changes where openSocialPage goes without
     * updating the title.
     */
    public InstallStatus resolveInstallStatus() {

        if (LauncherUtils.isGooglePlusOnly(activity)) {
            installStatus = InstallStatus.show_google_plus;
        } else {
            installStatus = InstallStatus.show_facebook;
        }

        return installStatus;
    }

    public void prepareClone() {
        // The clone starts only when the dialog calls onStart; onStop does nothing.
        CloneCallback2 callback = new CloneCallback2() {
            @Override
            public void onStart() {
                performClone();
            }

            @Override
            public void onStop() {}
        };
        CloneManager.showCloneDialog(activity, callback);
    }

    public void confirmBackup() {
        // Backup asks for confirmation before any permission request. The positive button starts
        // the request and then dismisses; other buttons leave the dialog to its own handling.
        CharSequence msg = activity.getText(R.string.desktop_backup_msg_tip);
        CustomAlertDialog.showDialog(activity, 0, 0, msg, R.string.title_yes, R.string.title_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        performBackupRequest();
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    public void confirmRestore() {
        // Reached only after storage permission is granted and a launcher database exists.
        CharSequence msg = activity.getText(R.string.desktop_restore_msg_tip);
        CustomAlertDialog.showDialog(activity, 0, 0, msg, R.string.title_yes, R.string.title_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // performRestore ignores the tap if a restore is already running.
                        performRestore();
                        dialog.dismiss();
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by identity against the cached views, so only views bound in
        // bindClickListeners or the visibility helpers reach a branch.
        super.onClick(v);
        if (v == shareLayout) {
            LauncherUtils.shareApp(activity);
        } else if (v == aboutLayout) {
            openAgentActivity();
        } else if (v == helpLayout) {
            LauncherUtils.openProjectLink(activity);
        } else if (v == facebookLayout) {
            openSocialPage();
        } else if (v == praiseLayout) {
            // Opens the store page for this app's own package name.
            LauncherUtils.openAppStorePage(activity, "com.evrarel.anolelauncher");
        } else if (v == screenGridLayout) {
            openScreenLayout();
        } else if (v == switchHomeLayout) {
            openSwitchHomeSettings();
        } else if (v == backupLayout) {
            confirmBackup();
        } else if (v == restoreLayout) {
            performRestoreRequest();
        } else if (v == cloneLayout) {
            prepareClone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an application or a running launcher, the page closes and returns before loading
        // anything or registering listeners.
        if (LauncherApplication.getInstance() == null) {
            DebugLog.error("current screen grid set page is invalid.");
            activity.finish();
            return;
        }

        if (LauncherApplication.getInstance().getLauncher() == null) {
            DebugLog.error("current screen grid set page is invalid.");
            activity.finish();
            return;
        }

        launcher = LauncherApplication.getInstance().getLauncher();
        // The loaded grid and icon size become the working values in ScreenLayoutHelper that the
        // layout screen starts from.
        gridPoint = ScreenLayoutHelper.getInstance().loadCurrentGrid(launcher);
        gridOffset = ScreenLayoutHelper.getInstance().loadIconSize(launcher, false);
        ScreenLayoutHelper.getInstance().setIconSize(gridOffset);
        ScreenLayoutHelper.getInstance().setGridPoint(gridPoint);
        actionBarHost.setTitle(R.string.desktop_setting);

        // Clears the change flags so that only changes made from this page set them.
        ScreenLayoutHelper.getInstance().setGridChanged(false);
        ScreenLayoutHelper.getInstance().setIconChanged(false);
        // Both topics share one listener, which branches on the key.
        NotificationCenter.getInstance().register("topic_update_grid", eventListener);
        NotificationCenter.getInstance().register("topic_kill_launcher", eventListener);
    }

    @Override
    public void onDestroy() {
        // Mirrors the registrations in onCreate. Clearing the handler afterwards drops delayed
        // feedback that no longer has a listener.
        NotificationCenter.getInstance().unregister("topic_update_grid", eventListener);
        NotificationCenter.getInstance().unregister("topic_kill_launcher", eventListener);
        cancelPendingMessages();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Refreshes before pausing, which keeps the row current if the default home app changes
        // while this page is in the background.
        updateSwitchHomeVisibility();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to PermissionHelper together with this fragment, the same object
        // passed to requestStorage with codes 7 and 8.
        PermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes after returning from the default-home settings, hiding the row once this app
        // is the default.
        updateSwitchHomeVisibility();
    }
}

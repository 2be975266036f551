package com.evrarel.dolauncher.fragment;

import static com.android.launcher3.LauncherTestSupport.waitForLoader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.AgentActivity;
import com.evrarel.widget.LoadingDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/**
 * Drives the settings screens as the Launcher opens them: pool threads and database copies run on
 * real threads, so waits poll until the screen shows the result.
 */
public final class SettingsTestSupport {
    private SettingsTestSupport() {
    }

    /** The desktop settings, with the intent of the edit mode's settings control. */
    static AgentActivity openSettings(Launcher launcher) {
        AgentActivity settings = Robolectric.buildActivity(AgentActivity.class, AgentActivity.newIntent(launcher, 256)).setup().get();
        waitForLoader();
        return settings;
    }

    /** Starts, as the host does, the activity that the screen asked for. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread, time included, and the other threads until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            waitForLoader();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps yes on the dialog that shows. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean loadingShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The ids of the items that the pages and the hotseat show. */
    static TreeSet<Long> shownItems(Launcher launcher) {
        TreeSet<Long> ids = new TreeSet<>();
        for (long id : launcher.getWorkspace().getScreenOrder()) {
            addItems(launcher.getWorkspace().getScreenWithId(id), ids);
        }
        addItems(launcher.getHotseat().getLayout(), ids);
        return ids;
    }

    private static void addItems(CellLayout layout, TreeSet<Long> ids) {
        for (int i = 0; i < layout.getShortcutsAndWidgets().getChildCount(); i++) {
            Object tag = layout.getShortcutsAndWidgets().getChildAt(i).getTag();
            if (tag instanceof ItemInfo) {
                ids.add(((ItemInfo) tag).id);
            }
        }
    }
}

/*
 * Runs the whole first start in one Robolectric test and reports it on standard output. It
 * installs the default apps, starts the Launcher, answers the first-run guide and its dialogs,
 * then lists each workspace page and the hotseat cell by cell. Finally it draws the window's decor
 * view into a bitmap and writes it as a PNG; native graphics mode makes that bitmap hold real
 * pixels. The guide steps reuse GuideJobsTest's stroke helper and pattern.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.lock.pattern.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the program run in its host. It installs a few apps, starts the
 * Launcher as the HOME intent does, goes through the first-run guide, prints what the home screen
 * shows and saves it as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherDemo {

    @Test
    public void start() throws Exception {
        LauncherTestSupport.installDefaultApps();
        Launcher launcher = LauncherTestSupport.startLauncher().get();
        goThroughTheGuide(launcher);
        Workspace workspace = launcher.getWorkspace();
        // Pages are printed in the workspace's screen order, each labelled with its screen id
        // rather than its index.
        for (long screen : workspace.getScreenOrder()) {
            System.out.println("Page " + screen + ": " + describe(workspace.getScreenWithId(screen)));
        }
        System.out.println("Hotseat: " + describe(launcher.getHotseat().getLayout()));

        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // An opaque fill goes down first, so parts the views leave transparent come out coloured
        // rather than see-through in the PNG.
        canvas.drawColor(0xFF455A64);
        root.draw(canvas);
        // The target directory must already exist, or FileOutputStream throws. Try-with-resources
        // closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    /**
     * The first start's guide, as a person goes through it: the pattern drawn twice, no email,
     * then the offer to be the default home, declined.
     */
    private static void goThroughTheGuide(Launcher launcher) {
        // Takes the guide intent the Launcher started for a result, without checking its request
        // code as GuideJobsTest does.
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class, intent).setup();
        LockPatternView pattern = (LockPatternView) guide.get().findViewById(R.id.lock_board_patternview);
        TextView header = (TextView) guide.get().findViewById(R.id.lock_board_header);
        System.out.println("Guide: " + header.getText());
        GuideJobsTest.draw(pattern, GuideJobsTest.PATTERN);
        System.out.println("Guide: " + header.getText());
        GuideJobsTest.draw(pattern, GuideJobsTest.PATTERN);
        System.out.println("Guide: pattern saved; secure email left empty");
        // Saving with the email field empty brings up a warning dialog instead of closing the
        // guide.
        guide.get().findViewById(R.id.guide_save_button).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        System.out.println("Guide: " + ((CustomAlertDialog) warning).controller.message + " OK");
        warning.findViewById(com.evrarel.common.R.id.dialog_button2).performClick();
        // The guide closes after a delay, and two seconds of looper time let it finish before it
        // is torn down.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        guide.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The default-home offer appears on the Launcher once the guide is gone. Its first button
        // is clicked, which the print line reports as Cancel.
        Dialog offer = ShadowDialog.getLatestDialog();
        System.out.println("Home: " + ((CustomAlertDialog) offer).controller.message + " Cancel");
        offer.findViewById(com.evrarel.common.R.id.dialog_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String describe(CellLayout layout) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < layout.getCountY(); y++) {
            for (int x = 0; x < layout.getCountX(); x++) {
                // A child spanning several cells is returned for each of them, so the check below
                // prints it only at its origin cell. A 2×1 item at (1, 0) is met at (1, 0) and (2,
                // 0) but printed once.
                View child = layout.getChildAt(x, y);
                if (child != null && child.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) child.getTag();
                    if (info.cellX == x && info.cellY == y) {
                        // Each item adds a piece such as " [3,4] Settings", and untitled items
                        // show their class name instead.
                        sb.append(" [").append(x).append(',').append(y).append("] ")
                                .append(info.title != null ? info.title : info.getClass().getSimpleName());
                    }
                }
            }
        }
        return sb.toString();
    }
}

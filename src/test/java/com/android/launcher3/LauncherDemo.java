package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the program run in its host. It installs a few apps, starts the
 * Launcher as the HOME intent does, prints what the home screen shows and saves it as
 * target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherDemo {

    @Test
    public void start() throws Exception {
        LauncherTestSupport.installDefaultApps();
        Launcher launcher = LauncherTestSupport.startLauncher().get();
        Workspace workspace = launcher.getWorkspace();
        for (long screen : workspace.getScreenOrder()) {
            System.out.println("Page " + screen + ": " + describe(workspace.getScreenWithId(screen)));
        }
        System.out.println("Hotseat: " + describe(launcher.getHotseat().getLayout()));

        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF455A64);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/launcher.png");
    }

    private static String describe(CellLayout layout) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < layout.getCountY(); y++) {
            for (int x = 0; x < layout.getCountX(); x++) {
                View child = layout.getChildAt(x, y);
                if (child != null && child.getTag() instanceof ItemInfo) {
                    ItemInfo info = (ItemInfo) child.getTag();
                    if (info.cellX == x && info.cellY == y) {
                        sb.append(" [").append(x).append(',').append(y).append("] ")
                                .append(info.title != null ? info.title : info.getClass().getSimpleName());
                    }
                }
            }
        }
        return sb.toString();
    }
}

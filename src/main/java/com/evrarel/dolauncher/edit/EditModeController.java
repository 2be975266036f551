/*
 * Switches the launcher in and out of an edit mode that blurs the background, hides page
 * indicators and opens a strip of page thumbnails. enterEditMode and exitEditMode both need a
 * non-null Launcher and Workspace; with either null they only log. Entering forces the workspace
 * visible, raises the blur to full, sets the shared inEditMode flag and builds CrossInfo entries
 * through showScreenPreview. Exiting clears the flag, restores indicators, hides the preview and
 * clears the blur only in some workspace states. One instance is shared through the holder class,
 * so isEditMode reports the last successful enter or exit from any caller.
 */
package com.evrarel.dolauncher.edit;

import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.Workspace;
import com.evrarel.dolauncher.common.interfaces.WorkSpaceCallback;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.CrossInfo;
import com.evrarel.dolauncher.view.CrossFireEdit;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class EditModeController {
    private static final String TAG = EditModeController.class.getSimpleName();

    /**
     * on-editMode flag.
     */
    private boolean inEditMode = false;

    /**
     * singletonHolder class.
     */
    private static class SingletonHolder {
        /**
         * Holder idiom: the instance is created on the first getInstance call, and JVM class
         * initialisation makes that happen exactly once.
         */
        private static final EditModeController INSTANCE = new EditModeController();
    }

    /**
     * private Constructor.
     */
    private EditModeController() {
    }

    /**
     * get singleton object.
     * @return EditModeController
     */
    public static EditModeController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * show pagePreview.
     * @param launcher
     * @param workspace
     * @param index
     * @param aType
     */
    private void showScreenPreview(Launcher launcher, final Workspace workspace, int index, int aType) {
        // type 200 shows no preview
        if (aType != 200) {
            // Each CrossInfo carries its workspace page index; only pages other than 0 get a
            // captured thumbnail.
            ArrayList<CrossInfo> items = new ArrayList<>();
            int childCount;
            // This branch counts children until getChildAt returns null rather than using
            // getScreenCount.
            if (aType == 201) {
                // sub CellLayout screen in Workspace
                for (int i = 0; workspace.getChildAt(i) != null; i++) {
                    // Children whose screen id is -301 get no entry, so list positions can differ
                    // from child indexes. Each CrossInfo keeps its own i.
                    if (workspace.getScreenIdForPageIndex(i) == -301L) {
                        continue;
                    }

                    View screen = workspace.getChildAt(i);
                    CrossInfo mode = new CrossInfo(i);
                    // Size is recorded for every kept child here, including page 0, whose bitmap
                    // stays unset.
                    mode.width = screen.getWidth();
                    mode.height = screen.getHeight();

                    if(i != 0) {
                        mode.bitmap = LauncherUtils.captureThumbnail(screen);
                    }
                    items.add(mode);

                }
            } else {
                // all CellLayout screen in Workspace, without the special screen ids.
                childCount = workspace.getScreenCount();
                // Example: pages with ids [-201, a, b] give entries only for indexes 1 and 2, both
                // with size and thumbnail; a skipped index leaves a gap between list position and
                // page index.
                for (int i = 0; i < childCount; i++) {
                    if (workspace.getScreenIdForPageIndex(i) == -201L
                            || workspace.getScreenIdForPageIndex(i) == -301L) {
                        continue;
                    }


                    if (i != 0) {
                        View screen = workspace.getChildAt(i);
                        CrossInfo mode = new CrossInfo(screen.getHeight(), screen.getWidth(), i);
                        mode.bitmap = LauncherUtils.captureThumbnail(screen);


                        items.add(mode);
                    } else {
                        // Page 0 gets only its index, with neither size nor thumbnail.
                        CrossInfo mode = new CrossInfo(i);
                        items.add(mode);
                    }
                }
            }

            // When the launcher has no preview view nothing is shown and the list built above is
            // dropped.
            CrossFireEdit mPagePreview = launcher.getScreenPreviewEdit();
            if (mPagePreview != null) {
                mPagePreview.setVisibility(View.VISIBLE);
                // A preview already on screen is left as it is, so a repeated enter does not
                // rebuild it, though setVisibility still runs.
                if (!mPagePreview.isPreviewShown()) {
                    mPagePreview.setThumbPreviewMode();
                    // The boolean passed is true only for aType 202; index is forwarded unchanged.
                    mPagePreview.showPreview(items, aType == 202, index, workspace,
                            new WorkSpaceCallback() {

                        @Override
                        public void scrollWorkSpaceAtPosition(int page, int index) {
                            // Choosing a thumbnail snaps the workspace to that page, passing the
                            // callback's second argument through.
                            workspace.snapToPage(page, index);
                        }
                    });
                }
            }
        }
    }

    /**
     * exit editMode.
     * @param launcher
     */
    public void exitEditMode(Launcher launcher, Workspace workspace) {
        if (null != launcher && null != workspace) {

            if (null != launcher.getBlurView()) {
                // The blur is cleared only when leaving on a page other than 0, with the workspace
                // neither in overview nor switching state and the launcher in WORKSPACE state.
                // Otherwise the blur view keeps its alpha.
                if (workspace.getCurrentPage() != 0 && !workspace.isInOverviewMode() && !workspace.isSwitchingState()
                        && launcher.getLauncherResumeState() == Launcher.State.WORKSPACE) {
                    // Both the bitmap alpha and the view alpha are reset, undoing the two values
                    // set in enterEditMode.
                    launcher.getBlurView().setBitmapAlpha(0);
                    launcher.getBlurView().setAlpha(0);
                }
            }
            // The flag is cleared whether or not the blur was reset.
            inEditMode = false;
            launcher.getPageIndicators().setVisibility(View.VISIBLE);

            CrossFireEdit mPagePreview = launcher.getScreenPreviewEdit();
            if (mPagePreview != null) {
                mPagePreview.hidePreview();
            }
            DebugLog.info("SortOutBox", "::exitEditMode.");
        } else {
            DebugLog.info(TAG, ":exit editMode fail of null object!");
        }
    }

    /**
     * enter editMode.
     * @param launcher
     * @param workspace
     * @param index
     * @param aType
     */
    public void enterEditMode(final Launcher launcher, final Workspace workspace, int index, int aType) {
        if (null != launcher && null != workspace) {

            // The workspace is made visible before the thumbnails of its children are captured
            // further down.
            if (workspace.getVisibility() != View.VISIBLE) {
                workspace.setVisibility(View.VISIBLE);
            }

            if (launcher.getBlurView() != null) {
                launcher.getBlurView().setBitmapAlpha(255);
                launcher.getBlurView().setAlpha(1.f);
            }

            // The flag is set before showScreenPreview runs, so isEditMode already returns true
            // while the preview is built.
            inEditMode = true;
            launcher.getPageIndicators().setVisibility(View.GONE);
            showScreenPreview(launcher, workspace, index, aType);
            DebugLog.info("SortOutBox", "::enterEditMode.");
        } else {
            DebugLog.info(TAG, ":enter editMode fail of null object!");
        }
    }

    /**
     * Reflects the last enter or exit call that had non-null arguments; calls that failed on null
     * leave it unchanged.
     */
    public boolean isEditMode() {
        return inEditMode;
    }
}

/*
 * Static helpers for a layout import flow, sharing no state between calls. readItemsFromCursor
 * turns each remaining cursor row into a ShortAndWidgetModel and appends it to the caller's list.
 * computeGridSize then measures the grid those models occupy and snaps it to a 4x4 or 5x5 style
 * size. findProviderByPermission locates an installed content provider by permission, and
 * highlightSourceTitle renders a formatted message with the source name colored.
 */
package com.evrarel.dolauncher.clone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.android.launcher3.IconCache;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.UserHandleCompat;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.CloneSource;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.frame.util.DebugLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class CloneManager2 {

    /**
     * Walks every installed package fetched with provider details, in the order the package
     * manager returns them. It returns the first provider whose read or write permission equals
     * the argument. A null permission returns null at once.
     */
    public static ProviderInfo findProviderByPermission(Context context, String permission) {
        if(permission == null) return null;
        ProviderInfo result = null;

        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(PackageManager.GET_PROVIDERS);
        if(packs != null) {
            for(PackageInfo info : packs) {
                ProviderInfo[] providerInfos = info.providers;
                if(providerInfos != null) {
                    for(ProviderInfo p : providerInfos) {
                        if(permission.equals(p.readPermission) || permission.equals(p.writePermission)) {
                            return p;
                        }
                    }
                }
            }
        }

        // Reached only when no provider matched; result still holds null here.
        return result;
    }

    /**
     * Reads from the cursor's current position to its end, so the cursor should sit before the
     * first wanted row. Models are appended without clearing the list. A malformed intent string
     * throws URISyntaxException partway through, and models added before it stay in the list.
     */
    public static void readItemsFromCursor(Launcher launcher, IconCache iconCache, ArrayList<ShortAndWidgetModel> list, Cursor cursor) throws URISyntaxException {
        // getColumnIndex gives -1 for an absent column. Every int field below is guarded on that,
        // so a missing column leaves the model's default value. String and blob reads go through
        // readString and readBlob, which return null for a negative index.
        int idIndex = cursor.getColumnIndex("_id");
        int titleIndex = cursor.getColumnIndex("title");
        int intentIndex = cursor.getColumnIndex("intent");
        int containerIndex = cursor.getColumnIndex("container");
        int screenIndex = cursor.getColumnIndex("screen");
        int cellXIndex = cursor.getColumnIndex("cellX");
        int cellYIndex = cursor.getColumnIndex("cellY");
        int itemTypeIndex = cursor.getColumnIndex("itemType");
        int iconTypeIndex = cursor.getColumnIndex("iconType");
        int iconIndex = cursor.getColumnIndex("icon");
        int iconPackageIndex = cursor.getColumnIndex("iconPackage");
        int iconResourceIndex = cursor.getColumnIndex("iconResource");
        int uriIndex = cursor.getColumnIndex("uri");
        int displayModeIndex = cursor.getColumnIndex("displayMode");
        int profileIdIndex = cursor.getColumnIndex("profileId");

        int rankIndex = cursor.getColumnIndex("rank");
        int optionsIndex = cursor.getColumnIndex("options");
        int restoredIndex = cursor.getColumnIndex("restored");
        int modifiedIndex = cursor.getColumnIndex("modified");

        int appWidgetProviderIndex = cursor.getColumnIndex("appWidgetProvider");
        int appWidgetIdIndex = cursor.getColumnIndex("appWidgetId");
        int isShortcutIndex = cursor.getColumnIndex("isShortcut");

        int spanXIndex = cursor.getColumnIndex("spanX");
        int spanYIndex = cursor.getColumnIndex("spanY");

        // The cursor is neither moved back nor closed here; that stays with the caller.
        while (cursor.moveToNext()) {
            ShortAndWidgetModel shortAndWidgetModel = new ShortAndWidgetModel();
            if (profileIdIndex != -1)
                shortAndWidgetModel.profileId = cursor.getInt(profileIdIndex);
            if (displayModeIndex != -1)
                shortAndWidgetModel.displayMode = cursor.getInt(displayModeIndex);
            shortAndWidgetModel.uri = readString(uriIndex, cursor);

            shortAndWidgetModel.iconPackage = readString(iconPackageIndex, cursor);

            shortAndWidgetModel.iconResource = readString(iconResourceIndex, cursor);
            if (iconTypeIndex != -1)
                shortAndWidgetModel.iconType = cursor.getInt(iconTypeIndex);
            if (itemTypeIndex != -1)
                shortAndWidgetModel.itemType = cursor.getInt(itemTypeIndex);
            if (cellYIndex != -1)
                shortAndWidgetModel.cellY = cursor.getInt(cellYIndex);
            if (cellXIndex != -1)
                shortAndWidgetModel.cellX = cursor.getInt(cellXIndex);
            if (containerIndex != -1)
                shortAndWidgetModel.container = cursor.getInt(containerIndex);
            if (screenIndex != -1)
                shortAndWidgetModel.screen = cursor.getInt(screenIndex);
            shortAndWidgetModel.title = readString(titleIndex, cursor);

            // A title beginning with "com." on an item whose itemType is above 0 is replaced by
            // the localized new-folder string. For example, itemType 2 with title "com.foo"
            // becomes new_folder, while itemType 0 keeps "com.foo".
            if(!TextUtils.isEmpty(shortAndWidgetModel.title)
                    && shortAndWidgetModel.itemType > 0
                    && shortAndWidgetModel.title.startsWith("com.")) {
                shortAndWidgetModel.title = launcher.getString(R.string.new_folder);
            }

            shortAndWidgetModel.intent = readString(intentIndex, cursor);
            // Icon choice order: with no intent string or no IconCache, the stored blob is used.
            // Otherwise the cache's bitmap for the parsed intent is tried first, and the stored
            // blob is the fallback when the cache has none.
            if(TextUtils.isEmpty(shortAndWidgetModel.intent) || iconCache == null) {
                shortAndWidgetModel.icon = readBlob(iconIndex, cursor);
            } else {
                // Flags 0 parses the stored URI form; a syntax error propagates out of this
                // method.
                Intent intent = Intent.parseUri(shortAndWidgetModel.intent, 0);
                if(intent != null) {
                    // The lookup always uses the current user's handle, whatever profileId the row
                    // carried.
                    Bitmap bitmap = iconCache.getIcon(intent, UserHandleCompat.myUserHandle());
                    if(bitmap != null) {
                        shortAndWidgetModel.icon = Utilities.flattenBitmap((bitmap));
                    } else {
                        shortAndWidgetModel.icon = readBlob(iconIndex, cursor);
                    }
                }
            }

            if (appWidgetIdIndex != -1)
                shortAndWidgetModel.appWidgetId = cursor.getInt(appWidgetIdIndex);
            if (isShortcutIndex != -1)
                shortAndWidgetModel.isShortcut = cursor.getInt(isShortcutIndex);
            if (spanXIndex != -1)
                shortAndWidgetModel.spanX = cursor.getInt(spanXIndex);
            if (spanYIndex != -1)
                shortAndWidgetModel.spanY = cursor.getInt(spanYIndex);
            if (idIndex != -1)
                shortAndWidgetModel._id = cursor.getInt(idIndex);
            if (rankIndex != -1)
                shortAndWidgetModel.rank = cursor.getInt(rankIndex);
            if (optionsIndex != -1)
                shortAndWidgetModel.options = cursor.getInt(optionsIndex);
            if (restoredIndex != -1)
                shortAndWidgetModel.restored = cursor.getInt(restoredIndex);
            if (modifiedIndex != -1)
                shortAndWidgetModel.modified = cursor.getInt(modifiedIndex);

            shortAndWidgetModel.appWidgetProvider = readString(appWidgetProviderIndex, cursor);
            // Logs each model as it is read, before it joins the list.
            DebugLog.info("CloneManager: clone item#" + shortAndWidgetModel.toString());
            list.add(shortAndWidgetModel);
        }
    }

    /**
     * The format must hold one string placeholder that receives the title. A system-app package
     * swaps the title for the system_desktop string. With a null source or an empty title the
     * TextView is left unchanged.
     */
    public static void highlightSourceTitle(CloneSource source, Context context, String format, TextView textView) {
        if(source == null) return;
        String title = null;
        if (!TextUtils.isEmpty(source.packageName) && DefaultLauncherUtil.isSystemApp(context, source.packageName)) {
            title = context.getString(R.string.system_desktop);
        } else {
            title = source.title;
        }

        if(!TextUtils.isEmpty(title)) {
            String message = String.format(format, title);
            // indexOf finds the first occurrence, so the green span covers the first place the
            // title text appears. For format "Import from %s" with title "Home", the message is
            // "Import from Home", startIndex is 12 and the span covers 12 to 16. If the format's
            // own text already contains the title earlier, that earlier spot is colored instead.
            int startIndex = message.indexOf(title);
            SpannableString ss = new SpannableString(message);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.dialog_btn_green, null));
            ss.setSpan(colorSpan, startIndex, startIndex + title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }
    }

    /**
     * Returns null for a negative index or a null cursor, so callers can pass a missing column's
     * -1 straight through.
     */
    private static String readString(int index, Cursor cursor) {
        return index >= 0 && cursor != null ? cursor.getString(index) : null;
    }

    private static byte[] readBlob(int index, Cursor cursor) {
        return index >= 0 && cursor != null ? cursor.getBlob(index) : null;
    }

    /**
     * Returns {width, height} as the largest cell plus span extents. Items with container -101
     * widen the grid only. Items with container -100 widen and heighten it. All other containers
     * are ignored, and an empty or null list yields {0, 0}.
     */
    public static int[] computeGridSize(ArrayList<ShortAndWidgetModel> allDataItemModels) {
        int[] gridSize = new int[2];
        if(!LauncherUtils.isEmpty(allDataItemModels)) {
            int length = allDataItemModels.size();
            for(int i = 0; i < length; i++) {
                ShortAndWidgetModel model = allDataItemModels.get(i);
                if(model.container == -101) {
                    // The extent is the cell one past the item's right edge. For example, cellX 3
                    // with spanX 1 needs width 4.
                    if((model.cellX + model.spanX) >= gridSize[0]) {
                        gridSize[0] = (model.cellX + model.spanX);
                    }
                } else if(model.container == -100) {
                    if((model.cellX + model.spanX) >= gridSize[0]) {
                        gridSize[0] = (model.cellX + model.spanX);
                    }
                    if((model.cellY + model.spanY) >= gridSize[1]) {
                        gridSize[1] = (model.cellY + model.spanY);
                    }
                }
            }

            // Snap the measured size to a 4x4 or 5x5 style grid
            if(gridSize[0] <= 3 && gridSize[1] == 4) {
                // For example, a measured 3x4 becomes 4x4.
                gridSize[0] = 4;
            } else if(gridSize[0] <= 3 && gridSize[1] >= 5) {
                // For example, 2x6 becomes 5x6; only the width is changed.
                gridSize[0] = 5;
            } else if(gridSize[1] <= 3 && gridSize[0] == 4) {
                // For example, 4x2 becomes 4x4.
                gridSize[1] = 4;
            } else if(gridSize[1] <= 3 && gridSize[0] == 5) {
                // For example, 5x3 becomes 5x5.
                gridSize[1] = 5;
            } else if(gridSize[0] >= 5 && gridSize[1] >= 5) {
                // Both sides are clamped, so 6x7 becomes 5x5. Sizes matching no branch, such as
                // 4x5 or 6x4, are returned as measured.
                gridSize[0] = 5;
                gridSize[1] = 5;
            }
        }

        return  gridSize;
    }
}

/*
 * Static helpers for launcher lists and views; they share no state. Most searches scan a list in
 * order and match on package name, which they read either from componentName or from the item's
 * intent component. They return the first index or -1, or else a filtered list. Other helpers
 * overlay bitmaps, size grid cells, hit-test points against rectangles and views, draw distinct
 * random numbers and hide the LScreenManager's lock-more view.
 */
package com.evrarel.dolauncher.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherRuntime;
import com.evrarel.dolauncher.widget.ClockWidgetInfo;
import com.evrarel.dolauncher.lscreen.LScreenManager;
import com.evrarel.dolauncher.model.AppInfoModel;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherUtils {

    private static final String TAG = LauncherUtils.class.getSimpleName();

    private LauncherUtils() {
    }

    /**
     * 根据packagename获取数组下标
     */
    public static int indexOfHideApp(AppInfo resolveInfo, List<HideAppModel> list) {
        // Returns the first hidden entry whose package equals the app's component package. Returns
        // -1 when the list is empty, when the app or its componentName is null, or when the
        // package is empty.
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(list) || resolveInfo == null) {
            return index;
        }
        int size = list.size();
        if (resolveInfo.componentName == null) {
            return index;
        }
        String pk = resolveInfo.componentName.getPackageName();
        for (int i = 0; i<size; i++) {
            if (!TextUtils.isEmpty(pk) && pk.equals(list.get(i).getPackageName())) {
                return i;
            }
        }
        return index;
    }

    /**
     * Compares packages only, so any activity from the same package counts as a match. Null items
     * and items without a componentName are skipped.
     */
    public static int indexOfApp(AppInfo appInfo, List<AppInfo> list) {
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(list) || appInfo == null) {
            return index;
        }
        int size = list.size();
        if (appInfo.componentName == null)
            return index;
        String pk = appInfo.componentName.getPackageName();
        for (int i = 0; i<size; i++) {
            AppInfo item = list.get(i);
            if (!TextUtils.isEmpty(pk) && item != null && item.componentName != null
                    && pk.equals(item.componentName.getPackageName())) {
                return i;
            }
        }
        return index;
    }

    /**
     * 根据packagename获取数组下标
     */
    public static int indexOfHiddenPackage(String packageName, List<HideAppModel> list) {
        // Finds the first non-null hidden entry with exactly this package name. An empty or null
        // name never matches, so the result is -1.
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(list)) {
            return index;
        }
        int size = list.size();
        for (int i = 0; i<size; i++) {
            HideAppModel item = list.get(i);
            if (!TextUtils.isEmpty(packageName) && item != null && packageName.equals(item.getPackageName())) {
                return i;
            }
        }
        return index;
    }


    /**
     * Unlike indexOfApp, this reads the package from each item's intent component rather than from
     * componentName. Items whose intent or component is null are skipped.
     */
    public static int indexOfPackage(String pk, ArrayList<AppInfo> appInfos) {
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(appInfos) || TextUtils.isEmpty(pk)) {
            return index;
        }
        int size = appInfos.size();
        for (int i = 0; i<size; i++) {
            if (appInfos.get(i) == null)
                continue;
            if (appInfos.get(i).getIntent() == null)
                continue;
            if (appInfos.get(i).getIntent().getComponent() == null)
                continue;
            if (pk.equals(appInfos.get(i).getIntent().getComponent().getPackageName())) {
                return i;
            }
        }
        return index;
    }

    /**
     * 根据packagename获取Bean
     */
    public static ArrayList<ItemInfo> filterByPackage(String pk,
                                                      ArrayList<ItemInfo> appInfos) {
        // Returns null rather than an empty list for an empty input or an empty package. Otherwise
        // it returns a new list of every item whose intent component has this package, which can
        // be empty.
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(appInfos) || TextUtils.isEmpty(pk)) {
            return null;
        }
        int size = appInfos.size();

        ArrayList<ItemInfo> result = new ArrayList<>();
        for (int i = 0; i<size; i++) {
            if (appInfos.get(i) == null)
                continue;
            if (appInfos.get(i).getIntent() == null)
                continue;
            if (appInfos.get(i).getIntent().getComponent() == null)
                continue;
            if (pk.equals(appInfos.get(i).getIntent().getComponent().getPackageName())) {
                result.add(appInfos.get(i));
            }
        }
        return result;
    }

    /**
     * 根据packagename和className获取数组下标
     */
    public static int indexOfAppInfo(String packagename, String appname,
                                     ArrayList<AppInfoModel> appInfos) {
        // Requires both the package and the class name of componentName to match, so it locates
        // one specific activity. Either string being empty gives -1.
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(appInfos) || TextUtils.isEmpty(packagename)
                || TextUtils.isEmpty(appname)) {
            return index;
        }
        int size = appInfos.size();
        for (int i = 0; i<size; i++) {
            if (appInfos.get(i) == null)
                continue;
            if (appInfos.get(i).componentName == null)
                continue;
            if (packagename.equals(appInfos.get(i).componentName
                    .getPackageName())
                    && appname.equals(appInfos.get(i).componentName
                    .getClassName())) {
                return i;
            }
        }
        return index;
    }

    /**
     * 根据packagename 获取下标
     */
    public static int indexOfShortcutByPackage(String packagename, ArrayList<ItemInfo> shortCuts) {
        // Does the same intent-component scan as indexOfPackage, over ItemInfo shortcuts, and
        // returns the first match.
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(shortCuts) || TextUtils.isEmpty(packagename)) {
            return index;
        }
        int size = shortCuts.size();
        for (int i = 0; i<size; i++) {
            if (shortCuts.get(i) == null || shortCuts.get(i).getIntent() == null)
                continue;
            if (shortCuts.get(i).getIntent().getComponent() == null)
                continue;
            if (packagename.equals(shortCuts.get(i).getIntent().getComponent()
                    .getPackageName())) {
                return i;
            }
        }
        return index;
    }

    /**
     * list中是否包含str的下标
     */
    public static int indexOfString(String str, List<String> list) {
        // Plain equality search. Empty list entries and an empty query never match.
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(list) || TextUtils.isEmpty(str)) {
            return index;
        }
        int size = list.size();
        for (int i = 0; i<size; i++) {
            String _str = list.get(i);
            if (!TextUtils.isEmpty(_str) && str.equals(_str)) {
                return i;
            }
        }
        return index;
    }

    /**
     * Scales both axes by one factor through a Matrix with filtering on. For example, a 100x80
     * bitmap at scale 0.5 becomes 50x40.
     */
    private static Bitmap scaleBitmap(Bitmap orginBmp, float scale) {
        if(orginBmp == null)
            return null;

        int w = orginBmp.getWidth();
        int h = orginBmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(orginBmp, 0, 0, w, h, matrix, true);
    }

    /**
     * Draws top, scaled, into the bottom-right corner of a new ARGB_8888 bitmap the size of bg.
     * For example, with bg 200x200, top 100x100 and scale 0.5, the 50x50 image lands at (150,
     * 150). Returns null if either input is null.
     */
    public static Bitmap overlayBitmap(Bitmap bg, Bitmap top, float scale) {
        if(bg == null || top == null)
            return null;
        Bitmap scaleTop = scaleBitmap(top, scale);

        int w = bg.getWidth();
        int h = bg.getHeight();

        int ww = top.getWidth();
        int wh = top.getHeight();

        DebugLog.info(TAG, ":::drawBitmap w =", w, ", h =", h, "ww =", ww, ", wh =", wh);

        Bitmap resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBmp);
        canvas.drawBitmap(bg, 0, 0, null);
        // The offsets use the original size times scale, which matches the scaled bitmap's size up
        // to rounding, so the right and bottom edges line up with bg's.
        canvas.drawBitmap(scaleTop, (w - ww * scale), (h - wh * scale), null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return resultBmp;
    }

    /**
     * Splits the screen width, minus a 24dp margin on each side and zero gaps, into six columns;
     * the height is the width times 1.3695652. If each margin is 72 px, a 1080 px screen gives
     * (1080-144)/6 = 156 px wide and about 213.65 px high.
     */
    public static PointF getCellSize(Context context) {
        PointF pointF = new PointF();

        int screenWidth = com.evrarel.dolauncher.data.LauncherUtils.getScreenWidth(context);
        float cellWidth = (screenWidth - DisplayUtils.dpToPx(context, 24) - DisplayUtils.dpToPx(context, 24)
                - DisplayUtils.dpToPx(context, 0) * 5) / 6.0f;
        pointF.x = cellWidth;
        pointF.y = 1.3695652f * cellWidth;

        return pointF;
    }

    /**
     * Collects every index whose componentName package equals the hidden item's package, not just
     * the first one. A null hidden item or an empty list gives an empty list.
     */
    public static ArrayList<Integer> findAppIndices(HideAppModel hiddenItem, List<AppInfo> appInfos) {
        ArrayList<Integer> result = new ArrayList<>();

        if (hiddenItem == null || com.evrarel.dolauncher.data.LauncherUtils.isEmpty(appInfos))
            return result;

        int N = appInfos.size();
        for (int i = 0; i < N; i++) {
            AppInfo item = appInfos.get(i);
            if (item == null)
                continue;
            if (item.componentName == null)
                continue;
            String pkgName = item.componentName.getPackageName();
            if (hiddenItem.getPackageName().equals(pkgName)) {
                result.add(i);
            }
        }

        return result;
    }


    /**
     * Both lists must be non-null. The outer loop runs over hidden entries, so results are grouped
     * in hidden-list order. An app is added once for each matching hidden entry, so a duplicated
     * hidden package adds it twice.
     */
    @NonNull
    public static ArrayList<ItemInfo> filterHiddenApps(ArrayList<AppInfo> resolveInfos, ArrayList<HideAppModel> hiddenApps) {
        int N = hiddenApps.size();
        int M = resolveInfos.size();
        ArrayList<ItemInfo> hiddenResolves = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            for (int j = 0; j < M; j++) {
                ItemInfo appInfo = resolveInfos.get(j);
                if (appInfo == null)
                    continue;
                Intent intent = appInfo.getIntent();
                if (intent == null || intent.getComponent() == null)
                    continue;
                String pkg = intent.getComponent().getPackageName();
                if (!TextUtils.isEmpty(pkg) && pkg.equals(hiddenApps.get(i).getPackageName())) {
                    hiddenResolves.add(appInfo);
                }
            }
        }
        return hiddenResolves;
    }

    /**
     * Acts only when the manager and its lock-more view both exist and the view is visible.
     * INVISIBLE keeps the view's layout space.
     */
    public static void hideLScreenView() {
        if (LScreenManager.getInstance() != null
                && LScreenManager.getInstance().getLockMoreView() != null
                && LScreenManager.getInstance().getLockMoreView().getVisibility() == View.VISIBLE)
            LScreenManager.getInstance().getLockMoreView().setVisibility(View.INVISIBLE);
    }

    /**
     * Edges are inclusive, so a point exactly on rf.right or rf.bottom counts as inside.
     */
    public static boolean isPointInRect(float x, float y, RectF rf) {
        if (rf == null)
            return false;
        if (x >= rf.left && x <= rf.right && y >= rf.top && y <= rf.bottom) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the view's screen-space bounds from getLocationOnScreen plus its width and height. x
     * and y must therefore be raw screen coordinates, not view-local ones.
     */
    public static boolean isPointInView(float x, float y, View rootView) {
        if (rootView == null)
            return false;
        boolean result;
        int[] location = {0, 0};
        rootView.getLocationOnScreen(location);
        int left = location[0];
        int right = left + rootView.getWidth();
        int top = location[1];
        int bottom = top + rootView.getHeight();
        result = isPointInRect(x, y, new RectF(left, top, right, bottom));
        return result;
    }

    /**
     * DOTALL lets '.' span line breaks, so the match succeeds if any character other than an ASCII
     * space appears. Tabs and newlines count as non-space: "  " gives false and " a " gives true.
     */
    public static boolean hasNonSpace(String text) {
        if (TextUtils.isEmpty(text))
            return false;
        String rx = ".*[^ ].*";
        Pattern pattern = Pattern.compile(rx, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);
        if (matcher.matches())
            return true;
        else
            return false;
    }

    //矩阵化生成一定范围不重复的随机数
    public static int[] randomDistinctInts(int a, int b, int num) {
        // Returns null when b < a or when more values are requested than [a, b] holds, for example
        // a=1, b=3, num=4. Otherwise it draws values and discards repeats until num distinct ones
        // are collected, so asking for nearly the whole range takes many redraws.
        if (num > (b - a + 1) || b < a) {
            return null;
        }
        int[] result = new int[num];
        int count = 0;
        while (count < num) {
            // Math.random() is below 1, so the cast yields 0..b-a and the value stays within [a,
            // b]. With a=5 and b=7 it gives 5, 6 or 7.
            int randNum = a + (int) (Math.random() * (b - a + 1));
            boolean flag = true;
            for (int j = 0; j < count; j++) {
                if (randNum == result[j]) {
                    flag = false;
                    break;
                }
            }
            if (flag) {
                result[count] = randNum;
                count++;
            }
        }

        return result;
    }

    /**
     * Returns null only for an empty list. An empty pk skips every item and yields an empty list.
     */
    public static ArrayList<HideAppModel> filterHiddenByPackage(String pk, List<HideAppModel> hiddenModels) {
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(hiddenModels)) {
            return null;
        }
        int size = hiddenModels.size();

        ArrayList<HideAppModel> result = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            HideAppModel item = hiddenModels.get(i);
            if (TextUtils.isEmpty(pk) || item == null)
                continue;
            if (pk.equals(item.getPackageName())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Matches each usage record's launch package and returns the first index, or -1.
     */
    public static int indexOfLaunchPackage(String pk, List<AppUseModel> model) {
        int index = -1;
        if (com.evrarel.dolauncher.data.LauncherUtils.isEmpty(model)) {
            return index;
        }
        int size = model.size();
        for (int i = 0; i<size; i++) {
            AppUseModel item = model.get(i);
            if (!TextUtils.isEmpty(pk) && item != null && pk.equals(item.getLaunchPackage())) {
                return i;
            }
        }
        return index;
    }

    /**
     * Joins the ClockWidgetInfo class name with the runtime context's package name into a single
     * tag string.
     */
    public static String getTagName() {
        return ClockWidgetInfo.class.getSimpleName() + LauncherRuntime.getInstance().getContext().getPackageName();
    }
}

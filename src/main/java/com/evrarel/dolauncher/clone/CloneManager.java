/*
 * Finds other installed home screens whose favorites provider has rows, lists them in a picker
 * dialog and copies the picked one's items into this launcher. fetchCloneSources probes three
 * ways: providers matched by permission, home packages paired with a ".settings" authority, and
 * one stock authority picked by SDK level. It stores the result in the shared cloneSources list.
 * showCloneDialog reads that list and puts its first entry into selectedSource. cloneDesktop then
 * reads favorites and screen ids from the selected authority, sizes a grid and hands everything to
 * ScreenLayoutHelper. So fetchCloneSources must run before the dialog, and a source must be
 * selected before cloneDesktop.
 */
package com.evrarel.dolauncher.clone;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.adapter.CloneSourceAdapter;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.CloneSource;
import com.evrarel.dolauncher.model.ShortAndWidgetModel;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class CloneManager {

    private static final String TAG = CloneManager.class.getSimpleName();
    /**
     * Sources found by the last fetchCloneSources run. It is empty until that run, and
     * showCloneDialog and hasCloneSources read it.
     */
    private ArrayList<CloneSource> cloneSources = new ArrayList<>();

    // 静态实现类似于单例模式的结构
    private static class SingletonHolder {
        /**
         * Built once by JVM class initialization the first time getInstance touches
         * SingletonHolder, so construction waits until first use.
         */
        private static final CloneManager instance = new CloneManager();
    }

    /**
     * These are permission names, not authorities: fetchCloneSources hands each one to
     * CloneManager2.findProviderByPermission. One read/write pair appears twice, and the second
     * probe adds nothing only if CloneSource equality matches the first.
     */
    private static final String[] knownLauncherAuthorities = {"com.android.launcher.permission.READ_SETTINGS",
            "com.android.launcher.permission.WRITE_SETTINGS", "com.android.launcher2.permission.READ_SETTINGS",
            "com.android.launcher2.permission.WRITE_SETTINGS", "com.android.launcher3.permission.READ_SETTINGS",
            "com.android.launcher3.permission.WRITE_SETTINGS", "org.adw.launcher.permission.READ_SETTINGS",
            "org.adw.launcher.permission.WRITE_SETTINGS", "com.htc.launcher.permission.READ_SETTINGS",
            "com.htc.launcher.permission.WRITE_SETTINGS", "com.qihoo360.launcher.permission.READ_SETTINGS",
            "com.qihoo360.launcher.permission.WRITE_SETTINGS", "com.lge.launcher.permission.READ_SETTINGS",
            "com.lge.launcher.permission.WRITE_SETTINGS", "net.qihoo.launcher.permission.READ_SETTINGS",
            "net.qihoo.launcher.permission.WRITE_SETTINGS", "org.adwfreak.launcher.permission.READ_SETTINGS",
            "org.adwfreak.launcher.permission.WRITE_SETTINGS", "org.adw.launcher_donut.permission.READ_SETTINGS",
            "org.adw.launcher_donut.permission.WRITE_SETTINGS", "com.huawei.launcher3.permission.READ_SETTINGS",
            "com.huawei.launcher3.permission.WRITE_SETTINGS", "com.fede.launcher.permission.READ_SETTINGS",
            "com.fede.launcher.permission.WRITE_SETTINGS", "com.sec.android.app.twlauncher.settings.READ_SETTINGS",
            "com.sec.android.app.twlauncher.settings.WRITE_SETTINGS", "com.anddoes.launcher.permission.READ_SETTINGS",
            "com.anddoes.launcher.permission.WRITE_SETTINGS", "com.tencent.qqlauncher.permission.READ_SETTINGS",
            "com.tencent.qqlauncher.permission.WRITE_SETTINGS", "com.huawei.launcher2.permission.READ_SETTINGS",
            "com.huawei.launcher2.permission.WRITE_SETTINGS", "com.android.mylauncher.permission.READ_SETTINGS",
            "com.android.mylauncher.permission.WRITE_SETTINGS", "com.ebproductions.android.launcher.permission.READ_SETTINGS",
            "com.ebproductions.android.launcher.permission.WRITE_SETTINGS", "com.oppo.launcher.permission.READ_SETTINGS",
            "com.oppo.launcher.permission.WRITE_SETTINGS", "com.huawei.android.launcher.permission.READ_SETTINGS",
            "com.huawei.android.launcher.permission.WRITE_SETTINGS", "telecom.mdesk.permission.READ_SETTINGS",
            "telecom.mdesk.permission.WRITE_SETTINGS", "dianxin.permission.ACCESS_LAUNCHER_DATA",
            "com.meizu.flyme.launcher.permission.READ_SETTINGS", "com.meizu.flyme.launcher.permission.WRITE_SETTINGS",
            "com.google.android.launcher.permission.READ_SETTINGS", "com.google.android.launcher.permission.WRITE_SETTINGS",
            "com.sec.android.app.launcher.permission.READ_SETTINGS", "com.sec.android.app.launcher.permission.WRITE_SETTINGS",
            "com.oppo.launcher.permission.READ_SETTINGS", "com.oppo.launcher.permission.WRITE_SETTINGS"};
    /**
     * Source that cloneDesktop copies from. showCloneDialog sets it to the first list entry, or
     * setSelectedSource sets it; it is null before either runs.
     */
    private CloneSource selectedSource;

    private CloneManager() {
    }

    /**
     * 获取Clone实例
     */
    public static CloneManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the _id of every row of the source's workspaceScreens table, ordered by screenRank.
     * It never returns null: a missing provider or table, or a missing _id column
     * (getColumnIndexOrThrow), is caught and yields whatever was read so far, usually an empty
     * list.
     */
    private ArrayList<Long> loadScreenIds(Launcher launcher, String googleAuthority) {
        ContentResolver cr = launcher.getContentResolver();
        Uri screensUri = Uri.parse("content://" + googleAuthority + "/workspaceScreens");
        final ArrayList<Long> screenIds = new ArrayList<>();
        Cursor sc = null;
        try {
            sc = cr.query(screensUri, null, null, null, "screenRank");
            if (sc != null && sc.getCount() > 0) {
                int idIndex = sc.getColumnIndexOrThrow("_id");
                while (sc.moveToNext()) {
                    // A row whose id cannot be read is logged and skipped, so later screens are
                    // still collected.
                    try {
                        long screenId = sc.getLong(idIndex);
                        screenIds.add(screenId);
                    } catch (Exception e) {
                        Launcher.addDumpLog(TAG, "Desktop items loading interrupted - invalid screens: " + e, true);
                        Launcher.dumpDebugLogsToConsole();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.info(TAG, "::throw the database not found exception!");
        } finally {
            // The cursor is closed on every path, including after a caught query failure.
            if (sc != null) {
                sc.close();
            }
        }
        return screenIds;
    }

    /**
     * 显示cloneDialog
     *
     * @param context 上下文
     */
    public static void showCloneDialog(final Context context, final CloneCallback2 callback) {
        // Reads the list stored by fetchCloneSources. If that has not run or found nothing, no
        // dialog is shown.
        final ArrayList<CloneSource> cloneSources = CloneManager.getInstance().getCloneSources();
        if (!LauncherUtils.isEmpty(cloneSources)) {
            View dialogView = View.inflate(context, R.layout.layout_clone_desktop, null);
            RecyclerView cloneItemsRV = (RecyclerView) dialogView.findViewById(R.id.cloneItemsRecycleView);
            cloneItemsRV.setLayoutManager(new LinearLayoutManager(context));
            final String tipText = context.getString(R.string.desktop_dialog_clone_tip);
            // The first source is selected up front, so selectedSource is set before the user
            // touches the list.
            CloneSource source = cloneSources.get(0);
            CloneManager.getInstance().setSelectedSource(source);
            final TextView tipView = (TextView) dialogView.findViewById(R.id.cloneSpecDesktopTipTV);
            CloneManager2.highlightSourceTitle(source, context, tipText, tipView);
            // Picking another row only rewrites the tip text here; this callback does not itself
            // change selectedSource.
            CloneSourceAdapter adapter = new CloneSourceAdapter(context, cloneSources, new CloneCallback() {
                @Override
                public void onCloneSourceSelected(CloneSource cloneSource, int position) {
                    CloneManager2.highlightSourceTitle(cloneSource, context, tipText, tipView);
                }
            });
            cloneItemsRV.setAdapter(adapter);
            final int originHeight = 142;
            final int itemHeight = 45;
            // Height grows by 40 per source on top of a fixed 142 + 45. For example, 3 sources
            // give 120 + 187 = 307 and 10 sources give 587.
            int lowHeight = cloneSources.size() * 40 + originHeight + itemHeight;
            // 对话框高度最多为屏幕的3/4
            int highPartHeight = Math.round(DisplayUtils.pxToDp(context,
                    LauncherUtils.getScreenHeight(context) * 3.0F / 4.0F));
            // The smaller value wins, so a long list is held in a dialog no taller than three
            // quarters of the screen, converted to dp.
            int viewHeight = lowHeight > highPartHeight ? highPartHeight : lowHeight;
            CustomAlertDialog.showDialog(context, context.getString(R.string.desktop_clone), 0, dialogView,
                    context.getString(R.string.title_yes), context.getString(R.string.title_cancel), viewHeight,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive maps to callback.onStart and negative to onStop; with a
                            // null callback neither button calls anything here.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    if (callback != null) {
                                        callback.onStart();
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    if (callback != null) {
                                        callback.onStop();
                                    }
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * 利用provider填充cloneSource实体
     *
     * @param context 上下文
     */
    private boolean fillSourceFromProvider(Context context, CloneSource cloneSource, ProviderInfo providerInfo) {
        // Fills cloneSource from the provider's package: icon, label (an empty string when the
        // label is empty), the provider's own authority and the package name. Returns false for an
        // empty package name, or when the lookup throws, for example NameNotFoundException for an
        // uninstalled package, which is logged.
        PackageManager pm = context.getPackageManager();
        String packageName = providerInfo.packageName;//包名
        try {
            if (!TextUtils.isEmpty(packageName)) {// 包名不空
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo != null) {//已安装应用信息
                    CharSequence appLabel = pm.getApplicationLabel(applicationInfo);// 动态应用名称
                    cloneSource.iconDrawable = pm.getApplicationIcon(applicationInfo);//动态图标
                    cloneSource.title = TextUtils.isEmpty(appLabel) ? "" : appLabel.toString();//应用名称
                    cloneSource.authority = providerInfo.authority;
                    cloneSource.packageName = packageName;
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return false;
    }

    /**
     * 利用packageName填充cloneSource实体
     *
     * @param context 上下文
     */
    private boolean fillSourceFromPackage(Context context, CloneSource cloneSource, String packageName, String authority) {
        // Same steps as fillSourceFromProvider, but the caller supplies the authority, so a
        // package can be paired with a derived authority such as package + ".settings".
        PackageManager pm = context.getPackageManager();
        try {
            if (!TextUtils.isEmpty(packageName)) {// 包名不空
                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if (applicationInfo != null) {//已安装应用信息
                    CharSequence appLabel = pm.getApplicationLabel(applicationInfo);// 动态应用名称
                    cloneSource.iconDrawable = pm.getApplicationIcon(applicationInfo);//动态图标
                    cloneSource.title = TextUtils.isEmpty(appLabel) ? "" : appLabel.toString();//应用名称
                    cloneSource.authority = authority;
                    cloneSource.packageName = packageName;
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return false;
    }

    /**
     * 是否含有子项
     */
    private boolean hasFavorites(Context context, String authority) {
        // True only when the authority is non-empty and its favorites query returns at least one
        // row. A missing provider, a denied query or any other exception yields false.
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(authority)) {
                return false;
            }
            cursor = context.getContentResolver().query(
                    Uri.parse("content://" + authority + "/favorites?notify=true"),
                    null, null, null, null);
            if (cursor != null) {
                int cursorCount = cursor.getCount();
                if (cursorCount > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.info(TAG, "::throw the database not found exception!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 加载其他桌面锁涉及的items
     */
    private ArrayList<ShortAndWidgetModel> loadFavorites(final Launcher launcher, String src_authority) {
        // Returns null when the launcher, its model or its icon cache is missing, because
        // readItemsFromCursor is given that icon cache.
        if (launcher == null || launcher.getModel() == null || launcher.getModel().getIconCache() == null) {
            DebugLog.info(TAG, "->clone system launcher at invalid status!");
            return null;
        }

        // CloneManager2.readItemsFromCursor fills this list; if reading throws, the items added
        // before the failure are still returned.
        final ArrayList<ShortAndWidgetModel> allAppsList = new ArrayList<>();
        Cursor c = null;
        try {
            StringBuilder sb = new StringBuilder("content://");
            sb.append(src_authority);
            sb.append("/favorites?notify=true");
            c = launcher.getContentResolver().query(Uri.parse(sb.toString()), null, null, null, null);
            if (c != null) {
                CloneManager2.readItemsFromCursor(launcher, launcher.getModel().getIconCache(), allAppsList, c);
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "::throw the column can not found exception!");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return allAppsList;
    }

    /**
     * 获取其他桌面源
     */
    public ArrayList<CloneSource> fetchCloneSources(Context context) {
        DebugLog.info(TAG, ":fetchDesktopCloneSource invoked.");
        int length = knownLauncherAuthorities.length;
        ArrayList<CloneSource> sources = new ArrayList<>();
        // Clearing empties the list object handed out earlier by getCloneSources. A new list is
        // assigned at the end, so an old reference stays empty.
        cloneSources.clear();
        for (int i = 0; i < length; i++) {
            // Stage one: a provider matched by permission counts only if it has a non-empty
            // authority and its favorites hold rows.
            ProviderInfo providerInfo = CloneManager2.findProviderByPermission(context, knownLauncherAuthorities[i]);
            if (providerInfo != null && !TextUtils.isEmpty(providerInfo.authority)) {
                if (!hasFavorites(context, providerInfo.authority)) {
                    continue;
                }
                // 填充cloneSource属性对象
                CloneSource cloneSource = new CloneSource();
                if (fillSourceFromProvider(context, cloneSource, providerInfo)) {
                    DebugLog.info(TAG, "->通过 step1 匹配到authority！cloneSource->", cloneSource.toString());
                    // contains uses CloneSource.equals, so whether a launcher found by more than
                    // one stage is listed once depends on that method.
                    if (!sources.contains(cloneSource)) {
                        sources.add(cloneSource);
                    }
                }
            }
        }

        // 方案一:获取桌面列表
        ArrayList<String> launcherNames = DefaultLauncherUtil.getHomeLauncherPackages(context);
        // Stage two tries each home launcher package, except this app's own, with the authority
        // package + ".settings"; for example, package x.y gives x.y.settings.
        if (!LauncherUtils.isEmpty(launcherNames)) {
            int launcherListSize = launcherNames.size();
            for (int i = 0; i < launcherListSize; i++) {
                String packageName = launcherNames.get(i);
                // This launcher's own package is skipped, so it is never offered as a source of
                // itself.
                if ("com.evrarel.anolelauncher".equals(packageName)) {
                    continue;
                }
                String fullAuthority = launcherNames.get(i) + ".settings";
                if (!hasFavorites(context, fullAuthority)) {
                    continue;
                }
                CloneSource cloneSource = new CloneSource();
                if (fillSourceFromPackage(context, cloneSource, packageName, fullAuthority)) {
                    DebugLog.info(TAG, "->通过 step2 匹配到authority！cloneSource->", cloneSource.toString());
                    if (!sources.contains(cloneSource)) {
                        sources.add(cloneSource);
                    }
                }
            }
        }

        // 方案二：根据SDK版本检索桌面源
        int sdkVersion = Build.VERSION.SDK_INT;
        // Stage three probes one stock authority by platform level: launcher.settings below FROYO,
        // launcher2.settings below KITKAT, otherwise launcher3.settings. For example, SDK 19
        // equals KITKAT, so it reaches the launcher3 branch.
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
            if (!hasFavorites(context, "com.android.launcher.settings")) {
                // skip...
            } else {
                CloneSource cloneSource = new CloneSource();
                if (fillSourceFromPackage(context, cloneSource, "com.android.launcher", "com.android.launcher.settings")) {
                    DebugLog.info(TAG, "->通过 step3 匹配到authority！cloneSource->", cloneSource.toString());
                    if (!sources.contains(cloneSource)) {
                        sources.add(cloneSource);
                    }
                }
            }
        } else if (sdkVersion < Build.VERSION_CODES.KITKAT) {
            if (!hasFavorites(context, "com.android.launcher2.settings")) {
                // skip...
            } else {
                CloneSource cloneSource = new CloneSource();
                if (fillSourceFromPackage(context, cloneSource, "com.android.launcher2", "com.android.launcher2.settings")) {
                    DebugLog.info(TAG, "->通过 step4 匹配到authority！cloneSource->", cloneSource.toString());
                    if (!sources.contains(cloneSource)) {
                        sources.add(cloneSource);
                    }
                }
            }
        } else {
            if (!hasFavorites(context, "com.android.launcher3.settings")) {
                // skip...
            } else {
                CloneSource cloneSource = new CloneSource();
                if (fillSourceFromPackage(context, cloneSource, "com.android.launcher3", "com.android.launcher3.settings")) {
                    DebugLog.info(TAG, "->通过 step5 匹配到authority！cloneSource->", cloneSource.toString());
                    if (!sources.contains(cloneSource)) {
                        sources.add(cloneSource);
                    }
                }
            }
        }
        // 赋值
        cloneSources = sources;

        // log
        if (LauncherUtils.isEmpty(cloneSources)) {
            DebugLog.info(TAG, "->没有可克隆的桌面!");
        } else {
            for (int i = 0; i < cloneSources.size(); i++) {
                DebugLog.info(TAG, "->可供克隆的桌面源分别为:", cloneSources.get(i).toString());
            }
        }

        // The same list object is both stored in cloneSources and returned, so later changes by
        // the caller show up in getCloneSources.
        return sources;
    }

    /**
     * 设置选中的Clone源
     */
    public void setSelectedSource(CloneSource selectedSource) {
        // Overrides the preselection made by showCloneDialog. cloneDesktop rejects a null source
        // or one with an empty authority.
        this.selectedSource = selectedSource;
    }

    /**
     * 依据源信息，执行桌面克隆任务
     *
     * @param launcher 上下文
     */
    public boolean cloneDesktop(Launcher launcher) {
        // Fails with a toast when the launcher, model or icon cache is missing, or when no source
        // with an authority has been selected.
        if (launcher == null || launcher.getModel() == null || launcher.getModel().getIconCache() == null ||
                selectedSource == null || TextUtils.isEmpty(selectedSource.authority)) {
            DebugLog.info(TAG, "->clone failed: invalid status!");
            LauncherUtils.showToast(launcher, R.string.clone_failure);
            return false;
        } else {
            // 加载该源对应的items列表、Screen id、
            ArrayList<ShortAndWidgetModel> favorites = loadFavorites(launcher, selectedSource.authority);
            // Screen ids may come back empty, for example when the source has no workspaceScreens
            // table; only an empty favorites list stops the clone.
            ArrayList<Long> screenIds = loadScreenIds(launcher, selectedSource.authority);
            if (LauncherUtils.isEmpty(favorites)) {
                LauncherUtils.showToast(launcher, R.string.clone_failure);
                return false;
            }
            // 计算Grid布局
            int[] gridLayout = CloneManager2.computeGridSize(favorites);
            // computeGridSize returns two values, logged as [0] X [1], which are passed as the
            // grid arguments of switchGridIntelligent.
            DebugLog.info(TAG, "->获取的屏幕网格布局为:", gridLayout[0], "X", gridLayout[1]);
            // Success is whatever ScreenLayoutHelper returns; this path shows no toast of its own.
            return ScreenLayoutHelper.getInstance().switchGridIntelligent(true, true, gridLayout[0], gridLayout[1],
                    favorites, screenIds, launcher);
        }
    }

    /**
     * 是否存在可克隆的源
     */
    public boolean hasCloneSources() {
        // Reflects only the last fetchCloneSources run, so it is false before the first one.
        return !LauncherUtils.isEmpty(cloneSources);
    }

    public ArrayList<CloneSource> getCloneSources() {
        return cloneSources;
    }

    public CloneSource getSelectedSource() {
        return selectedSource;
    }
}

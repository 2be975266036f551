/*
 * Records which apps the user launches and builds ranked app lists for the launcher's search
 * screen. Launches are stored through AppUseDao as one row per package with a running count and
 * last-use time, skipping this launcher, the system "android" package and any home-launcher
 * package; each launch also removes the package's inactive-app record. loadUsageRecords ranks the
 * past week either from the system's usage events, when usage-stats access is granted, or from
 * those stored rows. getFrequentApps then tops that ranking up from a common-package list and then
 * a recommended list while fewer than ten positions are filled. The instance is a lazily created
 * singleton, and recentInstalls and usageRecords hold the last lists returned by getRecentApps and
 * loadUsageRecords.
 */
package com.evrarel.dolauncher.search;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.launcher3.AppInfo;
import com.evrarel.dolauncher.dao.AppUseDao;
import com.evrarel.dolauncher.dao.InactiveAppDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.AppListHelper;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;
import com.evrarel.dolauncher.util.TimeUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppUsageTracker {

    private static final String TAG = AppUsageTracker.class.getSimpleName();
    /**
     * Holds the last list getRecentApps returned; each call replaces it rather than merging.
     */
    protected ArrayList<AppUseModel> recentInstalls = new ArrayList<>();
    /**
     * Holds the last list loadUsageRecords returned; left unchanged when no launcher apps are
     * found, because that case returns before the assignment.
     */
    protected ArrayList<AppUseModel> usageRecords = new ArrayList<>();
    /**
     * Refreshed from LauncherUtils.hasUsageStatsAccess on every loadUsageRecords call that finds
     * launcher apps, and decides between system events and the local table.
     */
    private boolean usageStatsEnabled;

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches this class,
     * and class initialization runs once, so a single instance is created without explicit
     * locking.
     */
    private static class InstanceHolder {
        private static final AppUsageTracker INSTANCE = new AppUsageTracker();
    }

    private AppUsageTracker() {
    }

    public static AppUsageTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setSortAllAppMode(Context context,boolean isMore){
        // Stored under the key "mode_sort_all_app", which isSortAllAppMode reads back.
        LauncherUtils.setBooleanPref(context, "mode_sort_all_app",isMore);
    }

    //记录APP launch信息
    public  void recordLaunchIntent(Intent startActivityIntent,Context context){
        // Needs a component with a non-empty package, so intents without a component are ignored.
        // The stored launch class comes from the component, unlike recordLaunchPackage, which
        // stores the package name in its place.
        if (startActivityIntent.getComponent() == null || TextUtils.isEmpty(startActivityIntent.getComponent().getPackageName())) {
            return;
        }
        ArrayList<String> homePackageNames = DefaultLauncherUtil.getHomeLauncherPackages(context);
        String pkg = startActivityIntent.getComponent().getPackageName();
        if("com.evrarel.anolelauncher".equals(pkg) || "android".equals(pkg)
                || (!LauncherUtils.isEmpty(homePackageNames) && homePackageNames.contains(pkg))) return;
        //保存使用记录
        ArrayList<AppUseModel> appUseModels = AppUseDao.queryAppUseByPackage(pkg);
        //短期使用应用匹配
        if(!InactiveAppDao.lacksInactivePackage(pkg)) InactiveAppDao.deleteInactiveApp(pkg);
        // With no existing row, a first record with count 1 is inserted. Otherwise only the first
        // returned row's count is used: a stored launchCount of 3 is written back as 4, along with
        // the current time and class.
        if(LauncherUtils.isEmpty(appUseModels)) {
            AppUseModel appUseModel = new AppUseModel();
            appUseModel.setLaunchPackage(pkg);
            appUseModel.setLaunchClass(startActivityIntent.getComponent().getClassName());
            appUseModel.setLastUseTime(System.currentTimeMillis());
            appUseModel.setLaunchCount(1);
            AppUseDao.insertAppUse(appUseModel);
        }else{
            long curCount = appUseModels.get(0).launchCount + 1;
            AppUseModel updateModel = new AppUseModel();
            updateModel.setLaunchPackage(pkg);
            updateModel.setLaunchClass(startActivityIntent.getComponent().getClassName());
            updateModel.setLastUseTime(System.currentTimeMillis());
            updateModel.setLaunchCount(curCount);
            AppUseDao.updateAppUse(startActivityIntent.getComponent().getPackageName(),updateModel);
        }
    }

    public void recordLaunchPackage(String pkg, Context context) {
        // The own-package test is repeated below together with the "android" and home-launcher
        // checks; either way such packages are never counted.
        if (TextUtils.isEmpty(pkg) || pkg.equals("com.evrarel.anolelauncher"))
            return;
        ArrayList<String> homePackageNames = DefaultLauncherUtil.getHomeLauncherPackages(context);
        if ("com.evrarel.anolelauncher".equals(pkg) || "android".equals(pkg)
                || (!LauncherUtils.isEmpty(homePackageNames) && homePackageNames.contains(pkg)))
            return;
        //保存使用记录
        ArrayList<AppUseModel> appUseModels = AppUseDao.queryAppUseByPackage(pkg);
        //短期使用应用匹配
        if (!InactiveAppDao.lacksInactivePackage(pkg)) InactiveAppDao.deleteInactiveApp(pkg);
        if (LauncherUtils.isEmpty(appUseModels)) {
            AppUseModel appUseModel = new AppUseModel();
            appUseModel.setLaunchPackage(pkg);
            // No activity class is known here, so the package name fills the launch-class field on
            // both insert and update.
            appUseModel.setLaunchClass(pkg);
            appUseModel.setLastUseTime(System.currentTimeMillis());
            appUseModel.setLaunchCount(1);
            AppUseDao.insertAppUse(appUseModel);
        } else {
            long curCount = appUseModels.get(0).launchCount + 1;
            AppUseModel updateModel = new AppUseModel();
            updateModel.setLaunchPackage(pkg);
            updateModel.setLaunchClass(pkg);
            updateModel.setLastUseTime(System.currentTimeMillis());
            updateModel.setLaunchCount(curCount);
            AppUseDao.updateAppUse(pkg, updateModel);
        }
    }

    public boolean isSortAllAppMode(Context context){
        return LauncherUtils.getBooleanPref(context, "mode_sort_all_app");
    }


    /**
     * 最近安装、新装关注应用显示
     */
    public ArrayList<AppUseModel> getRecentApps(Context context) {

        // 获取短期安装记录
        ArrayList<AppUseModel> inactiveRecords = InactiveAppDao.queryAllInactiveApps();
        // Keeps inactive-app records whose package is still in the launcher's app list. As default
        // launcher every such record is kept; otherwise only those whose installTime
        // TimeUtils.isRecent accepts against the current time. Empty inactive records or an empty
        // app list give an empty list, not null.
        ArrayList<AppUseModel> oneWeekRecords = new ArrayList<>();
        final ArrayList<AppInfo> allApps =  AppListHelper.getLauncherApps(context);
        if (!LauncherUtils.isEmpty(inactiveRecords) && !LauncherUtils.isEmpty(allApps)){
            final int size = inactiveRecords.size();
            for (int i = 0; i < size; i++) {
                final AppUseModel appInfo = inactiveRecords.get(i);
                if(AppListHelper.indexOfComponentPackage(appInfo.getLaunchPackage(), allApps) != -1){
                    //默认Launcher，不用判断安装时间范围
                   if(DefaultLauncherUtil.isDefaultLauncher(context)) {
                       oneWeekRecords.add(appInfo);
                   }else if(TimeUtils.isRecent(System.currentTimeMillis(), appInfo.installTime)){
                       oneWeekRecords.add(appInfo);
                   }
                }
            }
        }
        recentInstalls = oneWeekRecords;
        return oneWeekRecords;
    }

    /**
     * Returns null when no launcher apps are found. Otherwise the returned list is non-null, and
     * it stays empty when usage access is granted but the API level is below 21.
     */
    public ArrayList<AppUseModel> loadUsageRecords(Context context) {
        //----------1.获取可加载的所有应用----------------
        ArrayList<AppUseModel> oneWeekRecords =new ArrayList<>();
        ArrayList<String> homePackageNames = DefaultLauncherUtil.getHomeLauncherPackages(context);
        final ArrayList<AppInfo> allApps =  AppListHelper.getLauncherApps(context);
        if (LauncherUtils.isEmpty(allApps)) {
            return null;
        }
        usageStatsEnabled = LauncherUtils.hasUsageStatsAccess(context);
        if(usageStatsEnabled) {
            //----------2.创建用户使用频度记录列表----------------
            ArrayList<AppUseModel> systemWeek = new ArrayList<AppUseModel>();
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long end = System.currentTimeMillis();
            // 统计最近一周（7天）的使用事件
            long start = end - 604800000L;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final UsageEvents usageEvents = usageStatsManager.queryEvents(start, end);
                // A single Event object is reused: getNextEvent overwrites it in place, so its
                // fields are copied into a new AppUseModel before the next read.
                final UsageEvents.Event event = new UsageEvents.Event();
                while (usageEvents.hasNextEvent()) {
                    usageEvents.getNextEvent(event);
                    // Only foreground moves count as uses; every other event type is skipped.
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        String pkg = event.getPackageName();
                        String clazz = event.getClassName();
                        if (TextUtils.isEmpty(pkg) || "com.evrarel.anolelauncher".equals(pkg) || "android".equals(pkg)) continue;
                        if (!LauncherUtils.isEmpty(homePackageNames) && homePackageNames.contains(pkg))
                            continue;
                        //不在桌面应用列表内的，不算到最近使用记录中
                        if(AppListHelper.indexOfComponentPackage(pkg, allApps) == -1) continue;
                        long newUseTime =  event.getTimeStamp();
                        // Aggregates per package: the first event adds an entry with count 1 and
                        // its class, and later ones raise the count and overwrite lastUseTime
                        // while keeping the first class. For example, three foreground events for
                        // one package read at t1, t2, t3 leave one entry with count 3 and
                        // lastUseTime t3.
                        int index = AppListHelper.indexOfLaunchPackage(systemWeek, pkg);
                        AppUseModel appUseModel = new AppUseModel();
                        appUseModel.setLaunchCount(1);
                        appUseModel.setLaunchClass(clazz);
                        appUseModel.setLaunchPackage(pkg);
                        appUseModel.setLastUseTime(newUseTime);
                        if(index == -1) {
                            systemWeek.add(appUseModel);
                        }else{
                            AppUseModel info = systemWeek.get(index);
                            info.setLaunchCount(info.getLaunchCount() + 1);
                            info.setLastUseTime(newUseTime);
                        }
                    }
                }
                // The final flag tells getFrequentlyUsedApps the records came from system events;
                // the local branch passes false.
                oneWeekRecords = AppListHelper.getFrequentlyUsedApps(allApps, systemWeek, true);
            }

        }else{
            //使用内部统计记录
            final ArrayList<AppUseModel> localWeek = AppUseDao.queryAllAppUse();
            oneWeekRecords = AppListHelper.getFrequentlyUsedApps(allApps, localWeek, false);
        }
        usageRecords = oneWeekRecords;
        return oneWeekRecords;
    }

    /**
     * 获取近一周使用频度最高的app
     * 1.若用户无使用记录,获取常用包列表中的推荐排序
     * 2.若用户有使用记录，按照使用频度，填充不足的再从常用包列表中获取的推荐排序
     */
    public ArrayList<AppInfo> getFrequentApps(Context context) {
        // The usage ranking is rebuilt on every call, refreshing usageRecords as a side effect.
        // Each fill helper returns the next free position, and a later source is used only while
        // that position is below 10. For example, 6 favourites give position 6; the common list
        // fills from 6, and if it returns 8, recommended apps fill from 8.
        ArrayList<AppUseModel> frequentRecords = loadUsageRecords(context);
        ArrayList<AppInfo> frequently = new ArrayList<AppInfo>();
        ArrayList<AppInfo> allApps= AppListHelper.getLauncherApps(context);
        if (!LauncherUtils.isEmpty(allApps)) {
            final List<String> commonPkgs =  Arrays.asList(AppListHelper.commonAppPackages);
            //1.若用户无使用记录,获取常用包列表中的推荐排序
            if(LauncherUtils.isEmpty(frequentRecords)){
               int nextFrequently = AppListHelper.fillFromPackageList(frequently, allApps,commonPkgs ,0);
                if(nextFrequently < 10)
                    AppListHelper.fillRecommendedApps(frequently,allApps,nextFrequently);
            //2.若用户有使用记录，按照使用频度，填充不足的再从常用包列表中获取的推荐排序
            }else {
                int nextUsePosition = AppListHelper.fillFavourApps(frequentRecords, frequently, allApps);
                if(nextUsePosition < 10)
                  nextUsePosition = AppListHelper.fillFromPackageList(frequently, allApps,commonPkgs , nextUsePosition);
                //3.若使用记录和常用列表均不足，从推荐列表中补充
                if(nextUsePosition < 10)
                    AppListHelper.fillRecommendedApps(frequently, allApps, nextUsePosition);
            }
        }
        if (LauncherUtils.isEmpty(frequently)) {
            DebugLog.info(TAG, ":::this week has no use frequent app！");
        } else {
           // Logs one line per app, each line repeating the total size.
           for(int i = 0;i < frequently.size();i++) {
               AppInfo apps = frequently.get(i);
               DebugLog.info(TAG, ":::the num of current use frequent app is", frequently.size(),",title =", apps.title,",pkg =", apps.componentName.getPackageName(), "\n");
           }
        }
        return frequently;
    }

    //获取常用包列表中的默认App
    public ArrayList<AppInfo> getDefaultApps(Context context) {
        // Only the common-package list is used, starting at position 0, with no usage data and no
        // recommended fallback.
        final List<String> commonPkgs =  Arrays.asList(AppListHelper.commonAppPackages);
        ArrayList<AppInfo> trustedApps = AppListHelper.getLauncherApps(context);
        ArrayList<AppInfo> initialApps = new ArrayList<AppInfo>();

        AppListHelper.fillFromPackageList(initialApps, trustedApps,commonPkgs,0);

        return  initialApps;
    }
}

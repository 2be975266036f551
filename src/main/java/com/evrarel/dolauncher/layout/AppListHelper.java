package com.evrarel.dolauncher.layout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.evrarel.dolauncher.app.LauncherApplication;
import com.evrarel.dolauncher.common.comparator.AppUseCountComparator;
import com.evrarel.dolauncher.common.comparator.FavourAppComparator;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.dao.HideAppDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.AppUseModel;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.model.HideAppModel;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.model.ShareModel;
import com.evrarel.dolauncher.sharephone.SharePhoneHelper;
import com.evrarel.dolauncher.util.DefaultLauncherUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Data layout help class. The search screen and categories related folder page data layout
 * 数据布局辅助类.搜索界面和分类相关文件夹界面数据布局
 *
 */
public class AppListHelper {

    /**
     * 常用程序包名
     */
    public static final String[] commonAppPackages = new String[]{
        "com.android.vending",
        "com.google.android.gm"
        , "com.android.email"
        , "com.google.android.email"
        , "com.google.android.gallery3d"
        , "com.sec.android.gallery3d"
        , "com.cooliris.media"
        , "com.tencent.mm"
        , "com.tencent.mobileqq"
        , "com.google.android.talk"
        , "com.google.android.apps.photos"
        , "com.google.android.contacts"
        , "com.facebook.katana"
        , "com.whatsapp"
        , "com.twitter.android"
        , "com.snapchat.android"
        , "jp.naver.line.android"
        , "com.android.settings"
        , "com.evrarel.applock"
        , "com.evrarel.mixnote"
    };

    /**
    * 已知的浏览器包名列表.
    */
    public static final String[] browserPackages = {
            "com.android.browser",//默认浏览器
            "com.android.chrome",//谷歌浏览器
            "com.UCMobile",//UC 浏览器
            "com.opera.browser",//欧朋浏览器
            "com.baidu.searchbox",
            "org.mozilla.firefox",//火狐浏览器
            "com.nubelacorp.javelin",
            "sogou.mobile.explorer",//搜狗浏览器
            "com.tencent.mtt",//QQ浏览器
            "com.qihoo.browser",//360浏览器
            "com.mx.browser",//遨游浏览器
            "com.browser2345",//2345浏览器
            "mobi.browser.flashfox",
            "mobi.mgeek.TunnyBrowser",
            "",
            "com.dolphin.browser.xf",
            "mobi.browser.flashfox",
            "com.ledu.ebrowser",
            "com.ilegendsoft.mercury",//mercury
            "com.baidu.browser.apps",//百度浏览器
            "com.dolphin.browser.tuna",//DolphinBrowser_Tuna
            "com.funnylemon.browser",
    };

    /**
     * Find the app in the list whose component package matches the specified package name. Finds successfully--returns
     * the index, unsuccessfully--returns - 1.
     * 在app列表中查找组件包名与参数指定包名相同的app.返回:int值,查找成功--返回下标,失败--返回-1.
     */
    public static int indexOfComponentPackage(String specPackageName, ArrayList<AppInfo> sourceApps) {
        // Null or empty inputs return -1 without looping, so a null list from getLauncherApps is
        // accepted here. Entries with a null componentName are skipped, and the first match wins.
        if (!LauncherUtils.isEmpty(sourceApps) && !TextUtils.isEmpty(specPackageName)) {
            for (int i = 0, size = sourceApps.size(); i < size; i++) {
                if (sourceApps.get(i).componentName != null && specPackageName.equals(sourceApps.get(i).componentName.getPackageName())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find the specified launch package in the usage model list. Finds successfully returns
     * the index, otherwise returns - 1.
     * 在使用记录列表中查找指定的包名. 查找成功返回下标,否则返回 - 1.
     */
    public static int indexOfLaunchPackage(ArrayList<AppUseModel> useModelList, String specLaunchPackage) {
        // Compares launchPackage only, and the first match wins. Null or empty inputs give -1.
        if (!LauncherUtils.isEmpty(useModelList) && !TextUtils.isEmpty(specLaunchPackage)) {
            for (int i = 0, size = useModelList.size(); i < size; i++) {
                if (specLaunchPackage.equals(useModelList.get(i).getLaunchPackage())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Find the usage model matching the specified package; for the Google search package the class name is
     * matched instead. Finds successfully returns the index, otherwise returns - 1.
     * 根据包名查找使用记录, Google搜索包则按类名匹配。查找成功返回索引,否则返回 - 1.
     */
    public static int indexOfLaunchItem(ArrayList<AppUseModel> useModelList, String specLaunchPackage, String specClassName) {
        // All three arguments must be non-empty, even though the class name is only compared for
        // the Google search package.
        if (!LauncherUtils.isEmpty(useModelList) && !TextUtils.isEmpty(specLaunchPackage) && !TextUtils.isEmpty(specClassName)) {
            int size = useModelList.size();
            for (int i = 0; i < size; i++) {
                // For that package the model's launch package is not checked, only its launch
                // class.
                if (specLaunchPackage.equals("com.google.android.googlequicksearchbox")) {
                    if (specClassName.equals(useModelList.get(i).getLaunchClass())) {
                        return i;
                    }
                } else {
                    if (specLaunchPackage.equals(useModelList.get(i).getLaunchPackage())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fill the user's favorite applications. @@return int. Count the number of user's favorite apps.
     * 填充用户收藏应用. 返回:int,对于统计个数的用户收藏应用个数.
     */
    public static int fillFavourApps(ArrayList<AppUseModel> origianalUseModelList, ArrayList<AppInfo> outApps, ArrayList<AppInfo> originalApps) {
        // The running count starts at 0 and is returned, so fillFromPackageList can continue from
        // it.
        int appCountTemp = 0;
        //Sort origianalUseModelList with FavourAppComparator.
        //使用FavourAppComparator对origianalUseModelList排序.
        Collections.sort(origianalUseModelList, new FavourAppComparator());
        // The sort above reorders the caller's list in place.
        final int specComponentCount = origianalUseModelList.size();
        for (int k = 0; k < specComponentCount; k++) {
            int ids = indexOfComponentPackage(origianalUseModelList.get(k).getLaunchPackage(), originalApps);
            if (ids != -1 && indexOfComponentPackage(origianalUseModelList.get(k).getLaunchPackage(), outApps) == -1) {
                outApps.add(originalApps.get(ids));
                // Number of add once, and augmentation count 1.
                // 添加到一次,并递增一次计数.
                ++appCountTemp;
            }
            // To reach the limit amount of 10,it should exit the loop.
            //到达上限总数量10,要跳出循环.
            if (appCountTemp == 10) {
                break;
            }
        }
        return appCountTemp;
    }

    /**
     * Filling according to the data provided by the package list app.@return int. Add the number of app(filled app).
     * 根据提供的包名列表填充应用程序. 返回:int,对于统计应用填充的个数.
     */
    public static int fillFromPackageList(ArrayList<AppInfo> outApps, ArrayList<AppInfo> originalApps, List<String> packageList, int appCountTemp) {
        // appCountTemp carries on from an earlier fill. For example, 7 from fillFavourApps leaves
        // room for 3 more here. Packages missing from originalApps or already in outApps are
        // skipped and not counted.
        final int packageCount = packageList.size();
        for (int i = 0; i < packageCount; i++) {
            int id = indexOfComponentPackage(packageList.get(i), originalApps);
            if (id != -1 && indexOfComponentPackage(packageList.get(i), outApps) == -1) {
                outApps.add(originalApps.get(id));
                // Number of add once, and augmentation count 1.
                // 添加到一次,并递增一次计数.
                ++appCountTemp;
            }
            // To reach the limit amount of 10,it should exit the loop.
            //到达上限总数量10,要跳出循环.
            if (appCountTemp == 10) {
                break;
            }
        }
        return appCountTemp;
    }

    /**
     * Query the visible apps of the Launcher. @return Arraylist.List of launcher apps, or null.
     * 获取桌面上可见的app. 返回:列表 -- 桌面app列表.
     */
    public static ArrayList<AppInfo> getLauncherApps(Context context) {
        Launcher launcher = LauncherApplication.getInstance().getLauncher();
        // Null when there is no launcher or model, and also when filterVisibleApps gets an empty
        // list.
        if (launcher != null && launcher.getModel() != null) {
            return filterVisibleApps(context, launcher.getModel().getAllApps());
        }
        return null;
    }

    /**
     * Filter the apps shown on the desktop. In share phone mode only the apps shared with the current guest
     * are kept; otherwise the hidden apps are removed.
     * 过滤桌面上显示的应用程序.分享手机模式下只保留分享给当前好友的应用,否则去掉隐藏的应用.
     *
     */
    public static ArrayList<AppInfo> filterVisibleApps(Context context, ArrayList<AppInfo> originalApps) {
        // Null, not an empty list, is returned for null or empty input.
        ArrayList<AppInfo> outFilterApps = null;
        if (!LauncherUtils.isEmpty(originalApps)) {
            outFilterApps = new ArrayList<AppInfo>();
            ArrayList<HideAppModel> hideAppModels = HideAppDao.queryAllHideApps();
            ArrayList<ShareModel> shareModels = new ArrayList<ShareModel>();
            // 查询已设定的最佳朋友ID
            String guestUserId = LauncherUtils.getStringPref(context, "current_guest_id");
            // The fallback guest is the first from queryAllGuests, which sorts with
            // GuestIndexComparator when there are several.
            if (TextUtils.isEmpty(guestUserId)) {
                // 如果还没设定最佳朋友,则取好友列表中的第一个
                ArrayList<GuestModel> guests = GuestDao.queryAllGuests();
                if (!LauncherUtils.isEmpty(guests)) {
                    guestUserId = guests.get(0).getUserId();
                }
            }
            HashMap<String, ArrayList<ShareModel>> guestsMap = SharePhoneHelper.getInstance().getShareAppMap();
            boolean isShareMode = LauncherUtils.getBooleanPref(context, "share_phone_key");
            // Share mode falls back to the hidden-app filter when there is no guest, the guest is
            // not in the table, or its shareAppStr parses to nothing.
            if (isShareMode) {
                // 启动了最佳朋友模式
                if (!TextUtils.isEmpty(guestUserId)) {
                    // A one-key record, a JSON string preference, gives the share models, and
                    // share mode stays on whatever that list holds.
                    if (LauncherUtils.hasPref(context, "share_phone_one_key_open")) {
                        shareModels.clear();
                        shareModels.addAll(SharePhoneHelper.parseShareModels(LauncherUtils.getStringPref(context, "share_phone_one_key_open")));
                    } else {
                        if (guestsMap.containsKey(guestUserId) && !LauncherUtils.isEmpty(guestsMap.get(guestUserId))) {
                            // The cached map entry is used directly, not copied; it is only read
                            // below.
                            shareModels = guestsMap.get(guestUserId);
                        } else {
                            GuestModel guestModel = GuestDao.queryGuestByUserId(guestUserId);
                            if (guestModel != null) {
                                shareModels = SharePhoneHelper.parseShareModels(guestModel.getShareAppStr());
                                if (LauncherUtils.isEmpty(shareModels)) {
                                    isShareMode = false;
                                }
                            } else {
                                isShareMode = false;
                            }
                        }
                    }
                } else {
                    isShareMode = false;
                }
            }
            final int count = originalApps.size();
            for (int i = 0; i < count; i++) {
                AppInfo appInfo = originalApps.get(i);
                // In share mode the launcher's own package is never kept, and each app's intent
                // must have a component, or the check throws.
                if (isShareMode) {
                    // 如果启动了最佳朋友模式
                    if (SharePhoneHelper.indexOfShareModel(appInfo, shareModels) != -1 && !"com.evrarel.anolelauncher".equals(appInfo.getIntent().getComponent().getPackageName())) {
                        // 如果设定分享的应用集合中包含此应用,且本应用不是桌面,则添加到新列表中outFilterApps
                        outFilterApps.add(appInfo);
                    }
                } else {
                    // Outside share mode every app missing from the hide list is kept, in the
                    // original order.
                    if (com.evrarel.dolauncher.util.LauncherUtils.indexOfHideApp(appInfo, hideAppModels) == -1) {
                        // 如果没有在隐藏的app列表中的则加入列表中.
                        outFilterApps.add(appInfo);
                    }
                }
            }
        }
        return outFilterApps;
    }

    /**
     * Returns at most 10 usage models sorted by launch count; an empty list when there are none.
     * 返回按使用次数排序的最多10个使用记录,没有时返回空列表.
     * @param isFrequently true -- use the given list as is；false -- keep only installed apps launched at least 5 times.
     */
    public static ArrayList<AppUseModel> getFrequentlyUsedApps(ArrayList<AppInfo> originalApps, ArrayList<AppUseModel> originalUseModels,
                                                               boolean isFrequently) {
        // The result is never null; it is an empty list when there are no usable models.
        ArrayList<AppUseModel> useTemps = null;
        if (LauncherUtils.isEmpty(originalUseModels)) {
            // 没有使用记录,返回空列表.
            useTemps = new ArrayList<AppUseModel>();
        } else {
            useTemps = new ArrayList<AppUseModel>();
            if (!isFrequently) {
                int count = originalUseModels.size();
                for (int i = 0; i < count; i++) {
                    int ids = indexOfComponentPackage(originalUseModels.get(i).getLaunchPackage(), originalApps);
                    // 有效的app.
                    if (ids != -1) {
                        AppUseModel useModel = originalUseModels.get(i);
                        if (useModel.getLaunchCount() >= 5) {
                            // 使用次数大于4.
                            useTemps.add(originalUseModels.get(i));
                        }
                    }
                }
            } else {
                // With isFrequently true the caller's own list is returned and is sorted in place
                // below.
                useTemps = originalUseModels;
            }
            if (LauncherUtils.isEmpty(useTemps)) {
                // 过滤后为空,返回空列表.
                useTemps = new ArrayList<AppUseModel>();
            } else {
                // 将已用次数排序.
                Collections.sort(useTemps, new AppUseCountComparator());
                // 使用总数量大于10,则取前10个常用app.
                if (useTemps.size() > 10) {
                    // For example, 14 models sorted by launch count keep the first 10, and the
                    // other 4 are dropped.
                    ArrayList<AppUseModel> useModels = new ArrayList<AppUseModel>();
                    for (int i = 0; i < 10; i++) {
                        useModels.add(useTemps.get(i));
                    }
                    useTemps = useModels;
                }
            }
        }
        return useTemps;
    }

    /**
     *  Fill recommended apps up to a total of 10 (for example, selectCnt = 6 leaves room for 4 apps, picked at
     *  random when more are available).
     * 填充推荐应用程序,总数最多为10（例如，已选择6个，则最多填充4个,可选应用更多时随机挑选）.
     *
     * @param outApps   -- the output apps.
     * @param inApps    -- input -- all the usable apps in Launcher(desktop).
     * @param selectCnt -- For selected applications total amount.
     */
    public static void fillRecommendedApps(ArrayList<AppInfo> outApps, ArrayList<AppInfo> inApps, int selectCnt) {
        // Only inApps not already in outApps, as found by indexOfApp, are candidates, so outApps
        // keeps its entries and gains none it already holds.
        if (!LauncherUtils.isEmpty(inApps)) {
            ArrayList<AppInfo> inTempApps = new ArrayList<AppInfo>();
            int eCount = inApps.size();
            for (int k = 0; k < eCount; k++) {
                AppInfo appInfo = inApps.get(k);
                int tempId = com.evrarel.dolauncher.util.LauncherUtils.indexOfApp(appInfo, outApps);
                if (tempId == -1) {
                    inTempApps.add(appInfo);
                }
            }
            if (!LauncherUtils.isEmpty(inTempApps)) {
                int count = inTempApps.size();
                // 总上限为10.
                int maxCnt = 10;
                // Room left is maxCnt - selectCnt. With selectCnt 6 and 3 candidates, all 3 are
                // added in order; with 9 candidates, 4 are picked at random.
                if (count <= maxCnt - selectCnt) {
                    for (int i = 0; i < count; i++) {
                        outApps.add(inTempApps.get(i));
                    }
                } else {
                    int[] s_tmp = com.evrarel.dolauncher.util.LauncherUtils.randomDistinctInts(0, count - 1, maxCnt - selectCnt);
                    // A null result from randomDistinctInts adds nothing.
                    if (s_tmp != null) {
                        for (int i : s_tmp) {
                            outApps.add(inTempApps.get(i));
                        }
                    }
                }
            }
        }
    }

    /** Screened app histories.筛选应用程序的历史. */
    public static ArrayList<SearchHistory> filterSearchHistory(String s, ArrayList<SearchHistory> histories) {
        // Always returns a new list. An empty query copies every history; otherwise contents are
        // matched by case-sensitive prefix.
        ArrayList<SearchHistory> filterHistories = new ArrayList<SearchHistory>();
        if (!TextUtils.isEmpty(s)) {
            if (!LauncherUtils.isEmpty(histories)) {
                for (SearchHistory history : histories) {
                    String tmp = String.valueOf(history.getContent());
                    if (!TextUtils.isEmpty(tmp) && tmp.startsWith(s.toString())) {
                        filterHistories.add(history);
                    }
                }
            }
        } else {
            if (!LauncherUtils.isEmpty(histories)) {
                filterHistories.addAll(histories);
            }
        }
        return filterHistories;
    }

    /**
     * Gets the actual system default application package name.
     * @return the array of length 4 package names. 0 = phone, 1 = messages, 2 = browser, 3 = camera.
     * 获取实际系统默认应用程序包名称.
     *	@return长度为4的包名称的数组. 0 = phone, 1 = messages, 2 = browser, 3 = camera.
     */
    public static String[] getDefaultAppPackages(Context context) {
        // Unresolved slots get fallback package names, except the browser slot, which stays null
        // when no browser is found.
        String[] values = new String[4];
        // 获取当前默认的phone
        final Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        ResolveInfo rInfo = context.getPackageManager().resolveActivity(phoneIntent, 0);
        if (rInfo != null && rInfo.activityInfo != null && rInfo.activityInfo.packageName != null) {
            values[0] = rInfo.activityInfo.packageName;
        } else {
            // 可能一按就系统询问,不设置默认,则再找其他方式
            final Intent phoneIntent2 = new Intent(Intent.ACTION_CALL_BUTTON);
            ResolveInfo rInfo2 = context.getPackageManager().resolveActivity(phoneIntent2, 0);
            if (rInfo2 != null && rInfo2.activityInfo != null && rInfo2.activityInfo.packageName != null) {
                values[0] = rInfo2.activityInfo.packageName;
            } else {
                values[0] = "com.android.dialer";
            }
        }
        // 获取当前默认的message
        final Uri uri = Uri.parse("smsto:");
        final Intent messageIntent = new Intent(Intent.ACTION_SENDTO, uri);
        ResolveInfo rInfo1 = context.getPackageManager().resolveActivity(messageIntent, 0);
        if (rInfo1 != null && rInfo1.activityInfo != null && rInfo1.activityInfo.packageName != null) {
            values[1] = rInfo1.activityInfo.packageName;
        } else {
            values[1] = "com.android.sms";
        }
        // 获取当前默认的浏览器
        String finalBrowserPackage = null;
        // The first browser from getBrowserPackages that is also in browserPackages wins. If none
        // is, the first one returned is used.
        ArrayList<String> browserPackages = DefaultLauncherUtil.getBrowserPackages(context);
        if (!LauncherUtils.isEmpty(browserPackages)) {
            int browserCount = browserPackages.size();
            List<String> browserList = Arrays.asList(AppListHelper.browserPackages);
            for (int i = 0; i < browserCount; i++) {
                String pgk = browserPackages.get(i);
                int state = com.evrarel.dolauncher.util.LauncherUtils.indexOfString(pgk, browserList);
                if (state != -1) {
                    // 在已知浏览器列表中.
                    finalBrowserPackage = pgk;
                    break;
                }
            }
            // 找不到，则默认第一个
            if (TextUtils.isEmpty(finalBrowserPackage)) {
                finalBrowserPackage = browserPackages.get(0);
            }
            values[2] = finalBrowserPackage;
        }

        // 获取当前默认的camera
        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty package name also falls back here.
        ResolveInfo rInfo2 = context.getPackageManager().resolveActivity(cameraIntent, 0);
        if (rInfo2 != null && rInfo2.activityInfo != null && !TextUtils.isEmpty(rInfo2.activityInfo.packageName)) {
            values[3] = rInfo2.activityInfo.packageName;
        } else {
            values[3] = "com.android.camera";
        }
        return values;
    }

    /**
     * Gets the actual system default application package name.
     * @return This length 2 of the array.0 = browser, 1 = phone.
     * 获取实际系统默认应用程序包名称.
     * @return此长度为2的数组.0 = 浏览器, 1 = 电话.
     */
    public static String[] getQuickDefaultApps(Context context) {
        // Same lookups as getDefaultAppPackages in a different order: browser first, phone second.
        // The browser slot stays null when none is found.
        String[] values = new String[2];
        // 获取当前默认的浏览器
        String finalBrowserPackage = null;
        ArrayList<String> browserPackages = DefaultLauncherUtil.getBrowserPackages(context);
        if (!LauncherUtils.isEmpty(browserPackages)) {
            int browserCount = browserPackages.size();
            List<String> browserList = Arrays.asList(AppListHelper.browserPackages);
            for (int i = 0; i < browserCount; i++) {
                String pgk = browserPackages.get(i);
                int state = com.evrarel.dolauncher.util.LauncherUtils.indexOfString(pgk, browserList);
                if (state != -1) {
                    finalBrowserPackage = pgk;
                    break;
                }
            }
            // 找不到，则默认第一个
            if (TextUtils.isEmpty(finalBrowserPackage)) {
                finalBrowserPackage = browserPackages.get(0);
            }
            values[0] = finalBrowserPackage;
        }

        // 获取当前默认的phone
        final Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
        ResolveInfo rInfo2 = context.getPackageManager().resolveActivity(phoneIntent, 0);
        if (rInfo2 != null && rInfo2.activityInfo != null && rInfo2.activityInfo.packageName != null) {
            values[1] = rInfo2.activityInfo.packageName;
        } else {
            // 可能一按就系统询问,不设置默认,则再找其他方式
            final Intent phoneIntent2 = new Intent(Intent.ACTION_CALL_BUTTON);
            ResolveInfo rInfo3 = context.getPackageManager().resolveActivity(phoneIntent2, 0);
            if (rInfo3 != null && rInfo3.activityInfo != null && rInfo3.activityInfo.packageName != null) {
                values[1] = rInfo3.activityInfo.packageName;
            } else {
                values[1] = "com.android.dialer";
            }
        }
        return values;
    }

    /**
     * Retrieve the appInfo for the default applications.
     * @return HashMap<Integer, AppInfo>. The apps found on the device, keyed by their index in
     *          getDefaultAppPackages(context).
     * 检索默认应用程序的AppInfo.
     * @return HashMap<Integer, AppInfo>.以getDefaultAppPackages(context)中的下标为键的应用.
     */
    public static HashMap<Integer, AppInfo> mapDefaultApps(Context context) {
        // A null list from getLauncherApps or a null browser slot yields no match, so those keys
        // are simply absent.
        ArrayList<AppInfo> originalApps = getLauncherApps(context);
        HashMap<Integer, AppInfo> outApps = new HashMap<Integer, AppInfo>();
        String[] packagesName = AppListHelper.getDefaultAppPackages(context);
        int packageNum = packagesName.length;
        for (int i = 0; i < packageNum; i++) {
            int indexTemp = AppListHelper.indexOfComponentPackage(packagesName[i], originalApps);
            if (indexTemp != -1) {
                outApps.put(i, originalApps.get(indexTemp));
            }
        }
        return outApps;
    }

    /**
     * Retrieve the appInfo for the quick default applications.
     * @return HashMap<Integer, AppInfo>. The apps found on the device, keyed by their index in
     *          getQuickDefaultApps(context).
     * 检索快捷默认应用程序的AppInfo.
     * @return HashMap<Integer, AppInfo>.以getQuickDefaultApps(context)中的下标为键的应用.
     */
    public static HashMap<Integer, AppInfo> mapQuickApps(Context mContext) {
        // Keys 0 and 1 follow getQuickDefaultApps; an app missing from the launcher list leaves
        // its key out.
        ArrayList<AppInfo> originalApps = getLauncherApps(mContext);
        String[] packagesName = getQuickDefaultApps(mContext);
        HashMap<Integer, AppInfo> outApps = new HashMap<Integer, AppInfo>();
        int packageNum = packagesName.length;
        for (int i = 0; i < packageNum; i++) {
            int indexTemp = indexOfComponentPackage(packagesName[i], originalApps);
            if (indexTemp != -1) {
                outApps.put(i, originalApps.get(indexTemp));
            }
        }
        return outApps;
    }
}

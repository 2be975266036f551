/*
 * Checks whether this app is the default home launcher, opens a chooser so the user can pick one,
 * and lists home, browser and system-app packages through PackageManager queries.
 * setAsDefaultLauncher ties the pieces together. isDefaultLauncher and getDefaultHomeComponent
 * resolve the intent from createHomeIntent. getLastChosenLauncherPackage and
 * clearLastChosenActivity reach the hidden IPackageManager by reflection to read or reset the
 * remembered home choice. launchHomeChooser then opens the picker. The reflective helpers swallow
 * every exception, so a missing hidden method shows up only as null or as no effect.
 */
package com.evrarel.dolauncher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置默认Launch的帮助类
 */

public class DefaultLauncherUtil {
    private static final String TAG = DefaultLauncherUtil.class.getSimpleName();

    /**
     * API level 16 is Jelly Bean; the value is computed once at class load and read by isMiui.
     */
    public static final boolean IS_JELLY_BEAN_OR_LATER = Build.VERSION.SDK_INT >= 16;

    /**
     * 弹出用户选择默认的Home Launch的对话框
     */
    public static void setAsDefaultLauncher(Activity c) {

        //判断当前Home Launch是否设置为默认
        try {
            // Nothing happens when home already resolves to this app's package. Any exception that
            // escapes the steps below ends in the failure toast.
            if (!isDefaultLauncher(c)) {
                ComponentName home = getDefaultHomeComponent(c);

                //非默认，先清除默认
                if(home != null && !"com.evrarel.anolelauncher".equals(home.getPackageName())){
                    clearLastChosenActivity(c);
                }else if(!"com.evrarel.anolelauncher".equals(getLastChosenLauncherPackage(c))){
                    clearLastChosenActivity(c);
                }

                //跳转到系统默认Home Launch选择对话框
                launchHomeChooser(c);
            }
        } catch (Exception e) {
            LauncherUtils.showToast(c, R.string.use_share_set_default_failure);
        }
    }

    /**
     * Passes a null override component; because setLastChosenActivity swallows every exception,
     * callers get no sign of whether it worked.
     */
    public static void clearLastChosenActivity(Context context) {
        setLastChosenActivity(context, (ComponentName) null);
    }

    /**
     * Uses the same home intent shape as getLastChosenLauncherPackage (no component,
     * EXCLUDE_FROM_RECENTS cleared). It calls the hidden setLastChosenActivity with
     * MATCH_DEFAULT_ONLY, a null filter, match 0 and the given component.
     */
    private static void setLastChosenActivity(Context context, ComponentName overrideActivity) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setComponent(null);
            intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            Class<?> appGlobals = Class.forName("android.app.AppGlobals");
            Method method = appGlobals.getMethod("getPackageManager");
            // getPackageManager is static, so the receiver passed to invoke is ignored.
            Object pm = method.invoke(appGlobals);
            Class<?> clazz = Class.forName("android.content.pm.IPackageManager");
            // The parameter types must match the hidden method exactly; otherwise getMethod throws
            // NoSuchMethodException and the empty catch turns the call into a no-op.
            Method method2 = clazz.getMethod("setLastChosenActivity", new Class[] { Intent.class,
                    String.class, Integer.TYPE, IntentFilter.class, Integer.TYPE, ComponentName.class });

            method2.invoke(pm, new Object[] { intent, intent.resolveTypeIfNeeded(context.getContentResolver()),
                    PackageManager.MATCH_DEFAULT_ONLY, null, 0, overrideActivity });
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否是默认Launcher
     */
    public static boolean isDefaultLauncher(Context c) {
        ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(
                createHomeIntent(), 0);
        // A result in package "android" means the platform's own activity answered rather than a
        // single launcher, so it counts as not default, the same as a null result.
        if (resolveInfo == null || resolveInfo.activityInfo == null || resolveInfo.activityInfo.packageName.equals("android")) {
            return false;
        } else {
            return c.getPackageName().equals(resolveInfo.activityInfo.packageName);
        }
    }

    /**
     * 判断主页是否有变化
     */
    public static boolean isLauncherChanged(Context c, String defLauncher) {
        // Compares defLauncher with the value saved under "last_choose_launcher", treating null
        // and empty as equal. For example, ("a","a") gives false, ("a",null) and (null,"b") give
        // true, and (null,"") gives false.
        String lastChosenLauncher = LauncherUtils.getStringPref(c, "last_choose_launcher");

        if(!TextUtils.isEmpty(defLauncher) || !TextUtils.isEmpty(lastChosenLauncher)){
            if(!TextUtils.isEmpty(defLauncher) && !defLauncher.equals(lastChosenLauncher)){
                return true;
            }else if(!TextUtils.isEmpty(lastChosenLauncher) && !lastChosenLauncher.equals(defLauncher)){
                return true;
            }else{
                return false;
            }
        }

        return false;
    }

    /**
     * 获取默认的Home
     *
     * @param c 上下文
     * @return 默认的Home
     */
    public static ComponentName getDefaultHomeComponent(Context c) {
        ResolveInfo resolveInfo = c.getPackageManager().resolveActivity(
                createHomeIntent(), 0);
        // Uses the same filtering as isDefaultLauncher and returns null for no match or an
        // "android" match.
        if (resolveInfo != null && resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
            return new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
        }

        return null;
    }

    /**
     * 弹出用户选择默认的Home Launch的对话框
     */
    public static void launchHomeChooser(Activity c) {
        try {
            // When isMeizu() is true, no explicit chooser is attempted: the plain home intent
            // starts and the failure toast is shown.
            if(isMeizu()){
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                c.startActivity(intent);
                LauncherUtils.showToast(c, R.string.use_share_set_default_failure);
            }else{
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // Starts ResolverActivity by explicit component with the home categories, instead
                // of letting the system route the intent to the current default.
                intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_HOME);
                c.startActivity(intent);
            }
        } catch (Exception e) {
            // This fallback is not guarded itself, so an exception here reaches the caller;
            // setAsDefaultLauncher catches it and shows its toast.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            c.startActivity(intent);
            LauncherUtils.showToast(c, R.string.use_share_set_default_failure);
        }
    }

    /**
     * Shared by isDefaultLauncher and getDefaultHomeComponent so both resolve an identical intent.
     */
    static Intent createHomeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isMiui() {
        final boolean ret;
        String buildHost = android.os.Build.HOST;

        if(IS_JELLY_BEAN_OR_LATER) {
            ret = buildHost != null && buildHost.toLowerCase() != null && buildHost.toLowerCase().contains("miui");
        } else {
            ret = false;
        }

        return ret;
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        if(TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            // An empty name returns false before the lookup. A missing package throws
            // NameNotFoundException, which is logged and also gives false.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return (appInfo.flags&ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            DebugLog.error(e);
            return false;
        }
    }


    /**
     * Returns the package of the remembered home activity. It returns null when nothing is
     * remembered or when any reflection step fails.
     */
    public static String getLastChosenLauncherPackage(Context context)
    {
        String defaultLauncherPkg = null;
        try
        {
            Class<?> appGlobals = null;
            Intent homeIntent = new Intent("android.intent.action.MAIN");
            homeIntent.addCategory("android.intent.category.HOME");
            homeIntent.setComponent(null);
            homeIntent.setFlags((homeIntent.getFlags()) & (~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));

            appGlobals = Class.forName("android.app.AppGlobals");
            Method pmMethod = appGlobals.getMethod("getPackageManager");

            Object packageManager = pmMethod.invoke(appGlobals);

            Class<?> pmclazz = Class.forName("android.content.pm.IPackageManager");//pm class;
            Method getLastChosenActivity = pmclazz.getMethod("getLastChosenActivity", //find method of check last chosen activity for home;
                    new Class[]{Intent.class, String.class, Integer.TYPE});
            Object resolveInfo = getLastChosenActivity.invoke(packageManager, homeIntent,
                    homeIntent.resolveTypeIfNeeded(context.getContentResolver()),
                    PackageManager.MATCH_DEFAULT_ONLY);
            if(resolveInfo != null)
                defaultLauncherPkg = ((ResolveInfo)resolveInfo).activityInfo.packageName;
        }catch (Exception e){
        }

        return defaultLauncherPkg;
    }
    /**
     * Compares case-insensitively. Build.MANUFACTURER is consulted only when Build.BRAND is empty
     * or differs; both null gives false.
     */
    public static boolean isSamsung() {
        boolean isSamsung = false;
        try {
            String brand = Build.BRAND;
            String manufacturer = android.os.Build.MANUFACTURER;
            if(!TextUtils.isEmpty(brand) && "samsung".equalsIgnoreCase(brand)){
                isSamsung = true;
            }else if(!TextUtils.isEmpty(manufacturer)){
                if("samsung".equalsIgnoreCase(manufacturer)){
                    isSamsung = true;
                }
            }
        } catch (Exception e) {
        }

        return isSamsung;
    }

    public static @NonNull
    ArrayList<String> getHomeLauncherPackages(Context context) {
        ArrayList<String> result = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // No default-only filter is used and results are not deduplicated, so a package with
        // several home activities appears once per activity.
        List<ResolveInfo> launcherResolves = packageManager.queryIntentActivities(intent, 0);
        if(!LauncherUtils.isEmpty(launcherResolves)){
            for(ResolveInfo resolveInfo : launcherResolves){
                if(resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                // From API 24 the settings package is skipped, so it never appears as a launcher
                // choice.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if("com.android.settings".equals(resolveInfo.activityInfo.packageName)){
                        continue;
                    }
                }

                result.add(resolveInfo.activityInfo.packageName);
            }
        }

        return  result;
    }

    public static boolean isMeizu() {
        boolean isMeizu = false;
        try {
            String brand = Build.BRAND;
            String manufacturer = android.os.Build.MANUFACTURER;
            if(!TextUtils.isEmpty(brand) && "Meizu".equalsIgnoreCase(brand)){
                isMeizu = true;
            }else if(!TextUtils.isEmpty(manufacturer)){
                if("Meizu".equalsIgnoreCase(manufacturer)){
                    isMeizu = true;
                }
            }
        } catch (Exception e) {
        }

        return isMeizu;
    }

    public static @NonNull
    ArrayList<String> getBrowserPackages(Context context) {
        // Three queries are merged in a fixed order: http VIEW with CATEGORY_APP_BROWSER, then
        // MAIN with CATEGORY_APP_BROWSER, then any BROWSABLE http handler. contains() keeps each
        // package once, at the position of its first match.
        ArrayList<String> result = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // type2
        Intent browserIntent2 = new Intent(Intent.ACTION_VIEW);
        browserIntent2.addCategory(Intent.CATEGORY_APP_BROWSER);
        browserIntent2.setData(Uri.parse("http://"));
        List<ResolveInfo> browserResolves2 = packageManager.queryIntentActivities(browserIntent2, 0);
        if(!LauncherUtils.isEmpty(browserResolves2)){
            for(ResolveInfo resolveInfo : browserResolves2){
                if(resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                if(result.contains(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                result.add(resolveInfo.activityInfo.packageName);
                DebugLog.info("getAllBrowser:", "type2-browserName =", resolveInfo.activityInfo.packageName, "\n");
            }
        }

        // type4
        Intent browserIntent4 = new Intent(Intent.ACTION_MAIN);
        browserIntent4.addCategory(Intent.CATEGORY_APP_BROWSER);
        List<ResolveInfo> browserResolves4 = packageManager.queryIntentActivities(browserIntent4, PackageManager.GET_INTENT_FILTERS);
        if(!LauncherUtils.isEmpty(browserResolves4)){
            for(ResolveInfo resolveInfo : browserResolves4){
                if(resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                if(result.contains(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                result.add(resolveInfo.activityInfo.packageName);
                DebugLog.info("getAllBrowser:", "type4-browserName =", resolveInfo.activityInfo.packageName, "\n");
            }
        }

        // type1
        Intent browserIntent1 = new Intent(Intent.ACTION_VIEW);
        browserIntent1.addCategory(Intent.CATEGORY_BROWSABLE);
        browserIntent1.setData(Uri.parse("http://"));
        List<ResolveInfo> browserResolves1 = packageManager.queryIntentActivities(browserIntent1, 0);
        if(!LauncherUtils.isEmpty(browserResolves1)){
            for(ResolveInfo resolveInfo : browserResolves1){
                if(resolveInfo.activityInfo == null || TextUtils.isEmpty(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                if(result.contains(resolveInfo.activityInfo.packageName)){
                    continue;
                }

                result.add(resolveInfo.activityInfo.packageName);
                DebugLog.info("getAllBrowser:", "type1-browserName =", resolveInfo.activityInfo.packageName, "\n");
            }
        }

        return  result;
    }

    /**
     * True when either file exists in FileUtils.getBackupDir(); only existence is checked.
     */
    public static boolean hasLauncherDatabase() {
        File backupDir = FileUtils.getBackupDir();
        File launcherDb = new File(backupDir, "launcher.db");
        File launcherBackupDb = new File(backupDir, "launcher.backup");

        return launcherDb.exists() || launcherBackupDb.exists();
    }
}

/*
 * Looks up app shortcuts through LauncherApps, keyed by package name. loadShortcutsByPackage walks
 * each enabled app that has a launcher activity and collects its dynamic, manifest and pinned
 * shortcuts. getShortcutsForPackage takes one package's list from that map, and findShortcut scans
 * that list for an id. Each lookup rebuilds the whole map, so nothing is kept between calls.
 */
package com.evrarel.dolauncher.nougat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;

import com.android.launcher3.Launcher;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortcutRepository {
    private static final String TAG = ShortcutRepository.class.getSimpleName();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, through the JVM's one-time
     * class initialisation. The constructor is public, so separate instances can still be created.
     */
    public static ShortcutRepository getInstance() {
        return ShortcutRepository.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ShortcutRepository INSTANCE = new ShortcutRepository();
    }

    public ShortcutRepository(){
    }

    /**
     * Returns null when shortcut host permission is missing, the PackageManager is missing or no
     * launcher activity resolves. Below N_MR1 it returns an empty map, because no shortcuts are
     * queried.
     */
    private HashMap<String, List<ShortcutInfo>> loadShortcutsByPackage(Launcher launcher) {
        HashMap<String, List<ShortcutInfo>> shortcutsByPkgName = new HashMap();
        LauncherApps launcherApps = (LauncherApps)launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
            // LauncherApps allows reading other apps' shortcuts only to the app holding shortcut
            // host permission, which is the default launcher.
            if (!launcherApps.hasShortcutHostPermission()) {
                DebugLog.info(TAG, "::has no shortcut host permission.");
                return null;
            }
        }

        PackageManager mPackageManager = launcher.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        //all installed app
        if (mPackageManager==null) {
            DebugLog.info(TAG, "::has no valid app with main activity.");
            return null;
        }
        List<ResolveInfo> packages = mPackageManager.queryIntentActivities(mainIntent, 0);
        if (LauncherUtils.isEmpty(packages)){
            DebugLog.info(TAG, "::has no valid app with main activity.");
            return null;
        }

        Set<String> addedPackageNames = new HashSet<>();
        for (ResolveInfo resolveInfo: packages) {
            if (resolveInfo == null || resolveInfo.activityInfo == null) continue;
            ApplicationInfo ai = resolveInfo.activityInfo.applicationInfo;
            // An app with several launcher activities resolves more than once; the set limits it
            // to one query per package, and disabled apps are skipped.
            if (ai == null || !ai.enabled || addedPackageNames.contains(ai.packageName)) continue;
            addedPackageNames.add(ai.packageName);
            List<ShortcutInfo> shortcutInfos = null;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N_MR1) {
                LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery()
                        .setPackage(ai.packageName)
                        .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                                LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST |
                                LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
                // The query runs under the user derived from the app's uid.
                UserHandle user = UserHandle.getUserHandleForUid(ai.uid);
                shortcutInfos = launcherApps.getShortcuts(shortcutQuery, user);
            }
            // Packages with no shortcuts get no entry, so a missing key means no shortcuts.
            if (!LauncherUtils.isEmpty(shortcutInfos))  {
                shortcutsByPkgName.put(ai.packageName, shortcutInfos);
            }
        }
        return shortcutsByPkgName;
    }

    public ShortcutInfo findShortcut(Launcher launcher,String packageNames, String shortcutId){
        ShortcutInfo shortcut=null;

        // Returns null if any argument is empty or the launcher is null.
        if (TextUtils.isEmpty(shortcutId)||TextUtils.isEmpty(packageNames)||launcher==null) return shortcut;
        List<ShortcutInfo> tempShortcutList=getShortcutsForPackage(launcher,packageNames);
        // Also returns null below N_MR1 or when the package has no shortcut list.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.N_MR1||LauncherUtils.isEmpty(tempShortcutList)) return shortcut;

        int tempSize=tempShortcutList.size();
        for (int temp=0;temp<tempSize;temp++){
            // Takes the first shortcut whose id equals shortcutId; if none match, shortcut stays
            // null.
            if (!shortcutId.equals(tempShortcutList.get(temp).getId())) continue;
            shortcut=tempShortcutList.get(temp);
            DebugLog.info(TAG, "::findShortcutAccordingPkgAndId-> find success:",shortcut.toString());
            break;
        }

        return shortcut;
    }

    public List<ShortcutInfo> getShortcutsForPackage(Launcher launcher,String pkgName) {
        List<ShortcutInfo> shortcutList=null;
        // Returns null for a null launcher or an empty package name.
        if (launcher==null||TextUtils.isEmpty(pkgName)) return shortcutList;

        // Queries every package each time, even though only one list is returned.
        HashMap<String, List<ShortcutInfo>> shortcutListMap = loadShortcutsByPackage(launcher);
        // Scanning the entries gives the same result as looking up the key: the package's list, or
        // null when the map is null, empty or lacks that package.
        if (shortcutListMap!=null&&shortcutListMap.size()>0){
            for (Map.Entry<String, List<ShortcutInfo>> map: shortcutListMap.entrySet()) {
                if (pkgName.equals(map.getKey())){
                    shortcutList=map.getValue();
                    break;
                }
            }
        }
        return shortcutList;
    }

}

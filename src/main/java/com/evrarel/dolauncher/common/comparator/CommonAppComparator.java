/*
 * Orders launcher items by title when both items are AppInfo or both are FolderInfo; mixed pairs
 * and nulls compare equal. For apps, pyTitle decides when both items have one, then title, then
 * componentName. Folders stop at title. All title checks go through compareTitles.
 */
package com.evrarel.dolauncher.common.comparator;

import android.text.TextUtils;

import com.android.launcher3.AppInfo;
import com.android.launcher3.FolderInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * Common App Comparator
 */
public class CommonAppComparator<T> implements Comparator<T> {

    public static int compareTitles(String str1, String str2) {
        boolean t1IsPoundSign = str1.length() > 0 && Character.isLetterOrDigit(str1.codePointAt(0));
        boolean t2IsPoundSign = str2.length() > 0 && Character.isLetterOrDigit(str2.codePointAt(0));

        if (t1IsPoundSign && !t2IsPoundSign) {
            return -1;
        } else if (t1IsPoundSign || !t2IsPoundSign) {
            return Collator.getInstance().compare(str1, str2);
        } else {
            return 1;
        }
    }

    @Override
    public int compare(T t1, T t2) {
        if (null == t1 || null == t2)
            return 0;
        int dis = 0;
        if (t1 instanceof AppInfo && t2 instanceof AppInfo) {
            AppInfo appInfo1 = (AppInfo) t1;
            AppInfo appInfo2 = (AppInfo) t2;
            if (!TextUtils.isEmpty(appInfo1.pyTitle) && !TextUtils.isEmpty(appInfo2.pyTitle)) {
                dis = compareTitles(appInfo1.pyTitle.toString(), appInfo2.pyTitle.toString());
            }
            if (0 == dis) {
                dis = compareTitles(appInfo1.title.toString(), appInfo2.title.toString());
            }
            if (dis == 0) {
                // Comparing component names gives two apps with equal titles a definite order
                // instead of treating them as equal.
                dis = appInfo1.componentName.compareTo(appInfo2.componentName);
            }
        } else if (t1 instanceof FolderInfo && t2 instanceof FolderInfo) {
            FolderInfo folderInfo1 = (FolderInfo) t1;
            FolderInfo folderInfo2 = (FolderInfo) t2;
            if (!TextUtils.isEmpty(folderInfo1.pyTitle) && !TextUtils.isEmpty(folderInfo2.pyTitle)) {
                dis = compareTitles(folderInfo1.pyTitle.toString(), folderInfo2.pyTitle.toString());
            }
            if (0 == dis) {
                dis = compareTitles(folderInfo1.title.toString(), folderInfo2.title.toString());
            }
        }
        return dis;
    }
}

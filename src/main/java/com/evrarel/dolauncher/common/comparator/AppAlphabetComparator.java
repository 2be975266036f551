package com.evrarel.dolauncher.common.comparator;

import android.text.TextUtils;

import com.android.launcher3.AppInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppAlphabetComparator implements Comparator<AppInfo> {
    private boolean isChineseEnglish = false;

    public AppAlphabetComparator(boolean isChineseEnglish) {
        this.isChineseEnglish = isChineseEnglish;
    }

    /**
     * Titles that start with a letter or digit sort before empty titles or titles that start with
     * a symbol, so "Mail" comes before "#tag". Within one group the default-locale Collator
     * decides.
     */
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

    /**
     * Null entries compare equal to everything. pyTitle decides when both entries have one, and
     * title breaks ties; an entry with an empty title, which has no pyTitle, goes by its title.
     * With the flag set, a plain case-insensitive compare replaces compareTitles.
     */
    @Override
    public int compare(AppInfo appInfo1, AppInfo appInfo2) {
        if (appInfo1 == null || appInfo2 == null)
            return 0;

        int dis = 0;
        if (!TextUtils.isEmpty(appInfo1.pyTitle) && !TextUtils.isEmpty(appInfo2.pyTitle)) {
            dis = isChineseEnglish ? appInfo1.pyTitle.compareToIgnoreCase(appInfo2.pyTitle) : compareTitles(appInfo1.pyTitle.toString(), appInfo2.pyTitle.toString());
        }

        if (0 == dis) {
            dis = isChineseEnglish ? String.valueOf(appInfo1.title).compareToIgnoreCase(String.valueOf(appInfo2.title)) : compareTitles(String.valueOf(appInfo1.title), String.valueOf(appInfo2.title));
        }

        return dis;
    }
}

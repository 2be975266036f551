package com.android.launcher3.allapps;

import android.content.Context;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.util.AppKey;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.color.PaletteHelper;
import com.evrarel.dolauncher.common.comparator.AppAlphabetComparator;
import com.evrarel.dolauncher.common.comparator.ColorSortComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The drawer's apps: all of them, sorted by title (pinyin-aware) or by icon colour as the sort
 * setting says, and the ones a search leaves. The list is cut into sections by first letter;
 * the merge algorithm decides whether a section goes on in the row of the one before or starts
 * a new row (the adapter's items then hold empty cells).
 */
public class AppsList {
    /** A letter of the fast scroller: where its section starts. */
    public static class FastScrollSection {
        public String sectionName;
        public float touchFraction;
        public int position;
    }

    /** Whether a section goes on in the current row instead of starting a new one. */
    public interface MergeAlgorithm {
        boolean continueMerging(int sectionAppCount, int mergedAppCount, int numAppsPerRow, int mergeCount);
    }

    private final Context context;
    private AllAppsGridAdapter adapter;
    private final ArrayList<AppInfo> allApps = new ArrayList<>();
    private final ArrayList<AppInfo> apps = new ArrayList<>();
    private final ArrayList<AppInfo> adapterItems = new ArrayList<>();
    private final ArrayList<FastScrollSection> sections = new ArrayList<>();
    private ArrayList<AppKey> searchResults;
    private int numAppsPerRow = 1;
    private MergeAlgorithm mergeAlgorithm = new FullMergeAlgorithm();

    public AppsList(Context context) {
        this.context = context;
    }

    public void setAdapter(AllAppsGridAdapter adapter) {
        this.adapter = adapter;
    }

    public void setNumAppsPerRow(int numAppsPerRow, MergeAlgorithm mergeAlgorithm) {
        this.numAppsPerRow = Math.max(1, numAppsPerRow);
        this.mergeAlgorithm = mergeAlgorithm;
        refresh();
    }

    public void setApps(List<AppInfo> list) {
        allApps.clear();
        allApps.addAll(list);
        refresh();
    }

    /** Adds the apps, in place of those with the same component. */
    public void addApps(List<AppInfo> list) {
        updateApps(list);
    }

    public void updateApps(List<AppInfo> list) {
        removeComponents(list);
        allApps.addAll(list);
        refresh();
    }

    public void removeApps(List<AppInfo> list) {
        removeComponents(list);
        refresh();
    }

    private void removeComponents(List<AppInfo> list) {
        for (AppInfo info : list) {
            for (int i = allApps.size() - 1; i >= 0; i--) {
                if (allApps.get(i).componentName.equals(info.componentName)) {
                    allApps.remove(i);
                }
            }
        }
    }

    /** Shows only these apps (null: all of them). */
    public void setSearchResults(ArrayList<AppKey> results, boolean sortMode) {
        searchResults = results;
        refresh();
    }

    public boolean hasFilter() {
        return searchResults != null;
    }

    /** Every app, sorted, whatever the search. */
    List<AppInfo> getAllApps() {
        return allApps;
    }

    /** The apps shown, in order. */
    public List<AppInfo> getApps() {
        return apps;
    }

    /** The apps shown, with null for an empty cell that ends a section's row. */
    public List<AppInfo> getAdapterItems() {
        return adapterItems;
    }

    public List<FastScrollSection> getFastScrollerSections() {
        return sections;
    }

    public void refresh() {
        if (AllAppsUtils.isAppSortDefault(context)) {
            Collections.sort(allApps, new AppAlphabetComparator(AllAppsUtils.isEnglishOrChineseLocale(context)));
        } else {
            for (AppInfo info : allApps) {
                if (info.colorModel == null) {
                    PaletteHelper.applyPaletteColor(info);
                }
            }
            Collections.sort(allApps, new ColorSortComparator());
        }
        apps.clear();
        if (searchResults == null) {
            apps.addAll(allApps);
        } else {
            HashMap<AppKey, AppInfo> byKey = new HashMap<>();
            for (AppInfo info : allApps) {
                byKey.put(new AppKey(info.componentName, info.user), info);
            }
            for (AppKey key : searchResults) {
                if (byKey.containsKey(key)) {
                    apps.add(byKey.get(key));
                }
            }
        }
        buildSections();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        ArrayList<String> names = new ArrayList<>();
        for (FastScrollSection section : sections) {
            names.add(section.sectionName);
        }
        AllAppsUtils.updateAppsView(context instanceof Launcher ? (Launcher) context : null, names, names);
    }

    private static String sectionNameOf(AppInfo info) {
        String title = info.pyTitle != null && info.pyTitle.length() > 0 ? info.pyTitle : String.valueOf(info.title);
        char first = title.length() > 0 ? Character.toUpperCase(title.charAt(0)) : '#';
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    private void buildSections() {
        adapterItems.clear();
        sections.clear();
        boolean sectioned = searchResults == null && AllAppsUtils.isAppSortDefault(context);
        int mergeCount = 0;
        int rowApps = 0;
        for (int i = 0; i < apps.size(); ) {
            String name = sectioned ? sectionNameOf(apps.get(i)) : "";
            int end = i;
            while (end < apps.size() && (!sectioned || sectionNameOf(apps.get(end)).equals(name))) {
                end++;
            }
            int count = end - i;
            if (rowApps > 0) {
                if (mergeAlgorithm.continueMerging(count, rowApps, numAppsPerRow, mergeCount)) {
                    mergeCount++;
                } else {
                    while (adapterItems.size() % numAppsPerRow != 0) {
                        adapterItems.add(null);
                    }
                    mergeCount = 0;
                }
            }
            if (sectioned) {
                FastScrollSection section = new FastScrollSection();
                section.sectionName = name;
                section.position = adapterItems.size();
                sections.add(section);
            }
            adapterItems.addAll(apps.subList(i, end));
            rowApps = adapterItems.size() % numAppsPerRow;
            i = end;
        }
        for (int i = 0; i < sections.size(); i++) {
            sections.get(i).touchFraction = i / (float) sections.size();
        }
    }
}

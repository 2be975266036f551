package com.android.launcher3.allapps;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.android.launcher3.DeviceProfile;

import java.util.List;

/**
 * The drawer's scrolling list of apps. The side bar moves it to a section through
 * getSectionName.
 */
public class AllAppsRecyclerView extends RecyclerView {
    private AppsList apps;
    private final Rect paddingRect = new Rect();
    private final int scrollbarWidth;

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scrollbarWidth = getVerticalScrollbarWidth();
    }

    public void setApps(AppsList apps) {
        this.apps = apps;
    }

    public void setNumAppsPerRow(DeviceProfile grid, int numAppsPerRow) {
        getRecycledViewPool().setMaxRecycledViews(0, numAppsPerRow * Math.max(1, grid.allAppsNumRows) * 2);
    }

    public void setPaddingRect(Rect padding) {
        paddingRect.set(padding);
    }

    public int getMaxScrollbarWidth() {
        return scrollbarWidth;
    }

    /** Whether a search narrows the apps shown. */
    public boolean isFiltered() {
        return apps != null && apps.hasFilter();
    }

    /**
     * Scrolls to the section that starts at or before the fraction of the side bar, and returns
     * its name; null when there are no sections.
     */
    public String getSectionName(float touchFraction) {
        List<AppsList.FastScrollSection> sections = apps.getFastScrollerSections();
        AppsList.FastScrollSection found = null;
        for (AppsList.FastScrollSection section : sections) {
            if (section.touchFraction <= touchFraction) {
                found = section;
            }
        }
        if (found == null) {
            return null;
        }
        ((GridLayoutManager) getLayoutManager()).scrollToPositionWithOffset(found.position, 0);
        return found.sectionName;
    }

    public void onFastScrollCompleted() {
        stopScroll();
    }

    public void refreshList() {
        getAdapter().notifyDataSetChanged();
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public void reset() {
        scrollToTop();
    }
}

/*
 * Turns the adapter items of an AppsList into grid cells. A null item becomes a zero-size empty
 * cell and any other item becomes an app icon. When a search filter leaves no items, the whole
 * list becomes one full-width no-results line. The span lookup built in the constructor asks
 * getItemViewType for each position, so setNumAppsPerRow, setRtl and setLastSearchQuery shape what
 * later creation and binding produce.
 */
package com.android.launcher3.allapps;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;

/**
 * The drawer's grid: an icon per app, an empty cell where a section's row ends, and a line when
 * a search finds nothing. A tap goes to the Launcher; long-presses and touches to the drawer.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ICON = 0;
    private static final int TYPE_EMPTY_CELL = 1;
    private static final int TYPE_NO_RESULTS = 2;

    private final Launcher launcher;
    private final AppsList apps;
    private final View.OnTouchListener touchListener;
    private final View.OnClickListener clickListener;
    private final View.OnLongClickListener longClickListener;
    private final GridLayoutManager layoutManager;
    private final Rect insets = new Rect();
    private String lastSearchQuery;
    private boolean rtl;

    public AllAppsGridAdapter(Launcher launcher, AppsList apps, View.OnTouchListener touchListener,
                              View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.launcher = launcher;
        this.apps = apps;
        this.touchListener = touchListener;
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Starts at one column; setNumAppsPerRow sets the real width.
        layoutManager = new GridLayoutManager(launcher, 1);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The no-results line takes every column of the current span count (with 5 columns
                // it spans 5), while icons and empty cells take one.
                return getItemViewType(position) == TYPE_NO_RESULTS ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        // Clamped at 1 because GridLayoutManager rejects span counts below 1; a value of 0 gives a
        // single column.
        layoutManager.setSpanCount(Math.max(1, numAppsPerRow));
    }

    public void setInsets(Rect insets) {
        this.insets.set(insets);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public void setLastSearchQuery(String query) {
        lastSearchQuery = query;
    }

    /**
     * True only while a filter is set and it left nothing, so an unfiltered empty list has zero
     * items and no message.
     */
    private boolean showsNoResults() {
        return apps.hasFilter() && apps.getAdapterItems().isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsNoResults() ? 1 : apps.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsNoResults()) {
            return TYPE_NO_RESULTS;
        }
        // Null items are the padding AppsList adds where a section's row ends early.
        return apps.getAdapterItems().get(position) == null ? TYPE_EMPTY_CELL : TYPE_ICON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ICON) {
            BubbleTextView icon = (BubbleTextView) launcher.getLayoutInflater().inflate(R.layout.all_apps_icon, parent, false);
            icon.setIconAndTextSize(launcher.getDeviceProfile().allAppsIconSizePx, 0);
            icon.setOnClickListener(clickListener);
            icon.setOnLongClickListener(longClickListener);
            icon.setOnTouchListener(touchListener);
            // The direction is fixed when the icon is created, so a later setRtl reaches only
            // icons created afterwards.
            icon.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            view = icon;
        } else if (viewType == TYPE_NO_RESULTS) {
            view = launcher.getLayoutInflater().inflate(R.layout.all_apps_no_results, parent, false);
        } else {
            view = new View(launcher);
            // Zero size, so the cell draws nothing but still fills a column, pushing the next
            // section onto a new row.
            view.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding goes by the view's class; BubbleTextView is tested first so an icon never gets
        // the no-results text, and empty cells are left unbound.
        if (holder.itemView instanceof BubbleTextView) {
            AppInfo info = apps.getAdapterItems().get(position);
            ((BubbleTextView) holder.itemView).applyFromApplicationInfo(info);
        } else if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setText(launcher.getString(R.string.all_apps_no_search_results, lastSearchQuery));
        }
    }
}

/*
 * Binds a list of apps to launcher icon cells that start their app when tapped. Subclasses set
 * only how many cells show while collapsed. Callers swap data with updateData and then notify.
 */
package com.evrarel.dolauncher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;

import java.util.ArrayList;

/**
 * The app cells of a search card: the first collapsedCount apps, or all of them when expanded.
 * A tap starts the app. FavourAppAdapter and FavourListAdapter differ only in that count.
 */
public abstract class AppCellAdapter extends RecyclerView.Adapter<AppCellAdapter.AppViewHolder> {

    private final Launcher launcher;
    private final int collapsedCount;
    private ArrayList<AppInfo> apps;
    private boolean expanded;

    AppCellAdapter(Launcher launcher, ArrayList<AppInfo> apps, boolean expanded, int collapsedCount) {
        this.launcher = launcher;
        this.collapsedCount = collapsedCount;
        updateData(apps, expanded);
    }

    /** Does not notify. The caller follows this with notifyDataSetChanged. */
    public void updateData(ArrayList<AppInfo> apps, boolean expanded) {
        this.apps = apps;
        this.expanded = expanded;
    }

    @Override
    public int getItemCount() {
        // Example with collapsedCount 5: 7 apps show 5 cells collapsed and 7 expanded; 3 apps show
        // 3 either way; a null list shows none.
        return apps == null ? 0 : expanded ? apps.size() : Math.min(apps.size(), collapsedCount);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(launcher).inflate(R.layout.item_favour_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        ((BubbleTextView) holder.itemView).applyFromApplicationInfo(apps.get(position));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppViewHolder(View itemView) {
            super(itemView);
            // The listener is set once per holder and reads the app at click time, so it stays
            // correct when the holder is rebound.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The app comes from the cell's tag rather than from the list position.
            AppInfo app = (AppInfo) v.getTag();
            launcher.startActivitySafely(v, app.getIntent(), app);
        }
    }
}

/*
 * Shows widget providers as a vertical list of text rows. setWidgets replaces the held provider
 * list and rebinds. Each row shows the provider's label and carries the provider info as its tag.
 * Long presses and touches on rows go to the Launcher's apps view.
 */
package com.android.launcher3.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Launcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the widgets that can be put on the home screen, one row per provider.
 */
public class WidgetsContainerView extends RecyclerView {
    /**
     * Owned copy of the providers; setWidgets copies into it, so later changes to the caller's
     * list show only after another setWidgets call.
     */
    private final ArrayList<AppWidgetProviderInfo> widgets = new ArrayList<>();

    public WidgetsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The context must be the Launcher activity, as the listeners below cast it.
                TextView row = new TextView(parent.getContext());
                row.setPadding(32, 24, 32, 24);
                // The drawer drags a long-pressed provider to the home screen.
                row.setOnLongClickListener(((Launcher) getContext()).getAppsView());
                row.setOnTouchListener(((Launcher) getContext()).getAppsView());
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                AppWidgetProviderInfo info = widgets.get(position);
                ((TextView) holder.itemView).setText(info.loadLabel(getContext().getPackageManager()));
                // Stores the provider on the row, so a handler given only the view can tell which
                // provider it is.
                holder.itemView.setTag(info);
            }

            @Override
            public int getItemCount() {
                return widgets.size();
            }
        });
    }

    public void setWidgets(List<AppWidgetProviderInfo> providers) {
        widgets.clear();
        widgets.addAll(providers);
        getAdapter().notifyDataSetChanged();
    }

    /** Back to the top of the list. */
    public void reset() {
        scrollToPosition(0);
    }
}

/*
 * Lists clone sources, each with an icon, a title and a check mark, and tracks one selected row. A
 * tap records its position, tells CloneManager the new source, redraws every row so that only that
 * row shows the selected mark, and then informs the optional callback. The selection lives only in
 * selectedPosition; starting at 0 marks the first row before any tap.
 */
package com.evrarel.dolauncher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.clone.CloneCallback;
import com.evrarel.dolauncher.clone.CloneManager;
import com.evrarel.dolauncher.model.CloneSource;

import java.util.ArrayList;

/**
 * The launchers a desktop can be cloned from, one row each. A tapped row becomes the source that
 * CloneManager clones; the first row is selected at the start, as CloneManager preselects it.
 */
public class CloneSourceAdapter extends RecyclerView.Adapter<CloneSourceAdapter.SourceHolder> {

    private final Context context;
    private final ArrayList<CloneSource> sources;
    private final CloneCallback callback;
    private int selectedPosition = 0;

    public CloneSourceAdapter(Context context, ArrayList<CloneSource> sources, CloneCallback callback) {
        this.context = context;
        this.sources = sources;
        this.callback = callback;
    }

    @Override
    public SourceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SourceHolder(LayoutInflater.from(context).inflate(R.layout.item_clone_source, parent, false));
    }

    @Override
    public void onBindViewHolder(final SourceHolder holder, int position) {
        final CloneSource source = sources.get(position);
        holder.icon.setImageDrawable(source.iconDrawable);
        holder.title.setText(source.title);
        holder.check.setImageResource(position == selectedPosition ? R.drawable.ic_pop_select : R.drawable.ic_pop_not_select);
        // A new listener is attached on every bind, capturing this row's source.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time; NO_POSITION means the row is being removed or
                // is not yet laid out, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = position;
                CloneManager.getInstance().setSelectedSource(source);
                // A full refresh is needed because both the old and the new selected rows change
                // their check icon.
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onCloneSourceSelected(source, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null source list shows an empty list instead of failing.
        return sources == null ? 0 : sources.size();
    }

    static class SourceHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final ImageView check;

        SourceHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.cloneSourceIcon);
            title = (TextView) itemView.findViewById(R.id.cloneSourceTitle);
            check = (ImageView) itemView.findViewById(R.id.cloneSourceCheck);
        }
    }
}

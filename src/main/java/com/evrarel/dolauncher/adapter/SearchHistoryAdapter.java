/*
 * Lists search-history entries inside the history card's nested list, followed by a footer row
 * that clears the history. A state of 101 turns on expanded mode, which reserves position 0 for a
 * view type 1 row and shifts each entry down by one; otherwise entries start at position 0.
 * getItemCount, getItemViewType and getItem share this position mapping and must change together.
 * Tapping an entry sends its content to SearchCallback.searchText, and tapping the footer text
 * calls clearHistory.
 */
package com.evrarel.dolauncher.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.interfaces.SearchCallback;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private ArrayList<SearchHistory> history;
    private Launcher launcher;
    private SearchCallback callback;
    private boolean expanded;

    public SearchHistoryAdapter(Launcher context, ArrayList<SearchHistory> data, SearchCallback cb,
                                int state) {
        history = data;
        launcher = context;
        callback = cb;
        // Only state 101 expands; every other value gives the unshifted layout.
        expanded = (state == 101);
    }

    /**
     * Maps a row back to its entry using the same offset; position 0 when expanded and the footer
     * position return null. With three expanded entries, positions 1 to 3 read indexes 0 to 2.
     */
    public SearchHistory getItem(int position) {
        SearchHistory item = null;
        if (LauncherUtils.isEmpty(history)) {
            return item;
        }

        if (expanded) {
            if (position > 0 && position < history.size() + 1) {
                item = history.get(position - 1);
            }
        } else {
            if (position < history.size()) {
                item = history.get(position);
            }
        }

        return item;
    }

    /**
     * Swaps data and mode without notifying; SearchCardAdapter.bindHistory calls
     * notifyDataSetChanged right after.
     */
    public void setHistory(ArrayList<SearchHistory> data, int state) {
        history = data;
        expanded = (state == 101);
    }

    @Override
    public int getItemCount() {
        if (LauncherUtils.isEmpty(history)) {
            return expanded ? 1 : 0;
        }
        // Counts the entries plus the footer, plus the leading row when expanded. Three entries
        // give 5 rows expanded and 4 collapsed; with none there is 1 row expanded and 0 collapsed,
        // so an empty history shows no footer.
        return expanded ? history.size() + 2 : history.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int vt = getItemViewType(position);
        if (vt == 2) {
            // Only entry rows receive text, and a null from getItem leaves the row unchanged.
            SearchHistory h = getItem(position);
            if (h != null) {
                HistoryViewHolder hh = (HistoryViewHolder)holder;
                hh.bind(position, h);
                hh.contentText.setText(h.getContent());
            }
        } else if (vt == 1) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(launcher);
        View view;
        // 3: clear-history footer, 2: history entry
        if (viewType == 3) {
            view = layoutInflater.inflate(R.layout.item_search_footer, parent, false);
            holder = new FooterViewHolder(view);
        } else if (viewType == 2) {
            view = layoutInflater.inflate(R.layout.item_search_content, parent, false);
            holder = new HistoryViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (expanded) {
            if (LauncherUtils.isEmpty(history)) {
                if (position == 0) {
                    type = 1;
                } else {
                    type = 4;
                }
            } else {
                if (position == 0) {
                    type = 1;
                } else if (position == history.size()+1) {
                    type = 3;
                } else {
                    type = 2;
                }
            }
        } else {
            if (LauncherUtils.isEmpty(history)) {
                type = 4;
            } else {
                if (position == history.size()) {
                    type = 3;
                } else {
                    type = 2;
                }
            }
        }
        return type;
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        int position;
        private LinearLayout contentLayout;
        private TextView contentText;

        private SearchHistory history;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            contentLayout = (LinearLayout)itemView.findViewById(R.id.searchContentLayout);
            contentText = (TextView)itemView.findViewById(R.id.searchContentText);
            contentLayout.setOnClickListener(this);
            LollipopDrawablesCompat.setBackground(contentLayout,
                    R.drawable.ripple_background_demo, null, true);
        }

        /**
         * Records the entry so onClick can send its content to the callback.
         */
        public void bind(int pos, SearchHistory h) {
            position = pos;
            history = h;
        }

        @Override
        public void onClick(View v) {
            if (history != null && callback != null) {
                callback.searchText(history.getContent());
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout clearLayout;
        private TextView clearText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            clearLayout = (RelativeLayout)itemView.findViewById(R.id.searchClearLayout);
            clearText = (TextView)itemView.findViewById(R.id.searchClearTV);
            // Only the clear text, not the layout around it, listens for clicks.
            clearText.setOnClickListener(this);
            LollipopDrawablesCompat.setBackground(clearText,
                    R.drawable.ripple_background_demo, null, true);
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.clearHistory();
            }
        }
    }
}

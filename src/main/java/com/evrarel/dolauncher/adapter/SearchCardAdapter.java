/*
 * Feeds the search panel's card list, using each SearchCard's cardType as its view type.
 * onCreateViewHolder picks a layout and holder for that type, and onBindViewHolder fills it from
 * the card's data. Favourite-app cards nest a FavourAppAdapter or FavourListAdapter, history cards
 * nest a SearchHistoryAdapter, and the more-search card routes its buttons to the SearchCallback.
 * Two adapter-wide flags, favourExpanded and searchExpanded, are shared by every favourite-app
 * holder; clicks flip them and call notifyDataSetChanged so all cards rebind with the new state.
 * The cards list is held by reference, so the spacer card added or removed on expand and collapse
 * changes the caller's list as well.
 */
package com.evrarel.dolauncher.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.interfaces.SearchCallback;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.model.SearchCard;
import com.evrarel.dolauncher.model.SearchHistory;
import com.evrarel.dolauncher.search.SearchHelper;
import com.evrarel.dolauncher.search.SearchModeManager;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.util.ArrayList;

public class SearchCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private Launcher launcher;
    private ArrayList<SearchCard> cards;
    private SearchCallback callback;
    private boolean favourExpanded = false;
    private boolean searchExpanded = false;
    /**
     * Status-bar height in pixels, used as the blank spacer's height with a floor of 48 px.
     */
    private int minHeight;

    public SearchCardAdapter(Launcher context, ArrayList<SearchCard> data, SearchCallback cb) {
        launcher = context;
        callback = cb;
        cards = data;
        minHeight = DisplayUtils.getStatusBarHeight(context);
    }

    /**
     * Null when the list is empty; any other position must be within range.
     */
    private SearchCard getCard(int position) {
        return LauncherUtils.isEmpty(cards)?null : cards.get(position);
    }

    /**
     * Empties the very list that was passed in, which the caller may still hold, then drops the
     * reference so getItemCount returns 0 until setCards is called.
     */
    public void clearCards() {
        if (cards != null) {
            cards.clear();
            cards = null;
        }
    }

    /**
     * Only stores the reference; the caller must notify the adapter for the change to show.
     */
    public void setCards(ArrayList<SearchCard> data) {
        cards = data;
    }

    @Override
    public int getItemCount() {
        return LauncherUtils.isEmpty(cards)?0 : cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no cards the default type is returned, which matches getItemCount being 0.
        return LauncherUtils.isEmpty(cards)?super.getItemViewType(position) 
                : cards.get(position).cardType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchCard c = getCard(position);
        if (c != null) {
            int vt = getItemViewType(position);
            // Each branch casts the holder to the class that onCreateViewHolder creates for the
            // same type, so type and holder stay paired.
            if (vt == 4096) {
                FavourAppViewHolder fh = (FavourAppViewHolder)holder;
                ArrayList<AppInfo> appInfos = (ArrayList<AppInfo>)c.data;
                // extend 2 binds the grid variant driven by favourExpanded, extend 1 the list
                // variant driven by searchExpanded; any other extend value binds nothing.
                int extend = c.extend;
                if (extend == 2) {
                    fh.bottomExtendLayout.setVisibility(View.GONE);
                    fh.topExtendLayout.setVisibility(View.VISIBLE);
                    // The more toggle only matters past five apps, one row of the 5-column grid;
                    // INVISIBLE rather than GONE keeps its space so the layout does not shift.
                    if (LauncherUtils.isEmpty(appInfos) || appInfos.size() <=5) {
                        fh.moreLayout.setVisibility(View.INVISIBLE);
                        fh.bindFavourApps(appInfos, favourExpanded, true);
                    } else {
                        fh.moreLayout.setVisibility(View.VISIBLE);
                        fh.bindFavourApps(appInfos, favourExpanded, true);
                    }
                } else if (extend == 1) {
                    fh.topExtendLayout.setVisibility(View.GONE);
                    // The bottom expander appears only past ten apps; with ten or fewer it is
                    // GONE.
                    if (LauncherUtils.isEmpty(appInfos) || appInfos.size() <=10) {
                        fh.bottomExtendLayout.setVisibility(View.GONE);
                        fh.bindFavourApps(appInfos, searchExpanded, false);
                    } else {
                        fh.bottomExtendLayout.setVisibility(View.VISIBLE);
                        fh.bindFavourApps(appInfos, searchExpanded, false);
                    }
                }
            } else if (vt == 4097) {
                HistoryCardViewHolder hist = (HistoryCardViewHolder)holder;
                // Passes the holder's own nested list, so its SearchHistoryAdapter is reused on
                // every rebind instead of being recreated.
                hist.bindHistory(hist.historyList, (ArrayList<SearchHistory>)c.data, c.state);
            } else if (vt == 4099) {
                ((MoreSearchViewHolder)holder).bindButtons();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(launcher);
        View view;
        // 4096: favourite apps, 4097: history, 4098: blank spacer, 4099: more search
        if (viewType == 4096) {
            view = layoutInflater.inflate(R.layout.item_de_favour_app, parent, false);
            holder = new FavourAppViewHolder(view);
        } else if (viewType == 4097) {
            view = layoutInflater.inflate(R.layout.item_de_search_history, parent, false);
            holder = new HistoryCardViewHolder(view);
        } else if (viewType == 4098) {
            view = new View(launcher);
            // The blank spacer is built in code with height max(minHeight, 48) px: a 24 px status
            // bar gives 48, a 63 px one gives 63.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    minHeight > 48?minHeight : 48));
            holder = new BlankViewHolder(view);
        } else if (viewType == 4099) {
            view = layoutInflater.inflate(R.layout.item_de_more_search, parent, false);
            holder = new MoreSearchViewHolder(view);
        }
        return holder;
    }

    public class BlankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public BlankViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Exits only when the manager reports search mode, so a tap at other times does
            // nothing.
            if (SearchModeManager.getInstance().isSearchMode()) {
                SearchModeManager.getInstance().exitSearchMode(launcher,
                        launcher.getSearchDropTargetBar(),launcher.getCustomSearchContainer());
            }
        }
    }

    public class MoreSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View htmlButton;
        private View gpButton;
        private View divider;

        public MoreSearchViewHolder(View itemView) {
            super(itemView);
            htmlButton = itemView.findViewById(R.id.search_html);
            gpButton = itemView.findViewById(R.id.search_gp);
            divider = itemView.findViewById(R.id.globalSearchDivider);
        }

        /**
         * The store button is shown and made clickable only when SearchHelper.isVendingMissing
         * returns false.
         */
        public void bindButtons() {
            boolean vm = SearchHelper.isVendingMissing(launcher);
            if (vm) {
                gpButton.setVisibility(View.GONE);
            } else {
                gpButton.setVisibility(View.VISIBLE);
                LollipopDrawablesCompat.setBackground(gpButton,
                        R.drawable.ripple_background_demo, null, true);
                gpButton.setOnClickListener(this);
            }
            // The browser package is cached in ScreenLayoutHelper's title. The lookup runs only
            // when that value is empty, and its result is written back even when empty, so an
            // empty result means the lookup repeats on the next bind.
            String browserPackage = ScreenLayoutHelper.getInstance().getTitle();
            if (TextUtils.isEmpty(browserPackage)) {
                browserPackage = SearchHelper.findPreferredBrowser(launcher);
            }
            ScreenLayoutHelper.getInstance().setTitle(browserPackage);
            boolean bm = TextUtils.isEmpty(browserPackage);
            if (!bm) {
                htmlButton.setVisibility(View.VISIBLE);
                LollipopDrawablesCompat.setBackground(htmlButton,
                        R.drawable.ripple_background_demo, null, true);
                htmlButton.setOnClickListener(this);
            } else {
                htmlButton.setVisibility(View.GONE);
            }
            // The divider sits between the two buttons, so it shows only when both are visible.
            int dv = (vm || bm) ? View.GONE : View.VISIBLE;
            divider.setVisibility(dv);
        }

        @Override
        public void onClick(View v) {
            // Clicks are told apart by view identity, and each branch checks the callback because
            // the adapter can be built with a null one.
            if (v == htmlButton) {
                if (callback != null) {
                    callback.queryInHTML(v);
                }
            } else if (v == gpButton) {
                if (callback != null) {
                    callback.queryInGooglePlay();
                }
            }
        }
    }

    public class HistoryCardViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView historyList;

        public HistoryCardViewHolder(View itemView) {
            super(itemView);
            historyList = (RecyclerView)itemView.findViewById(R.id.searchHistoryRecycleView);
            historyList.setLayoutManager(new LinearLayoutManager(launcher));
        }

        /**
         * Creates a SearchHistoryAdapter when the nested list has none; when it already holds one,
         * that adapter takes the new data and state and is refreshed; an adapter of any other
         * class is left as is.
         */
        public void bindHistory(RecyclerView hList, ArrayList<SearchHistory> data, int state) {

            if (hList != null) {
                if (hList.getAdapter() == null) {
                    SearchHistoryAdapter adapter = new SearchHistoryAdapter(launcher, data, callback,
                            state);
                    hList.setAdapter(adapter);
                } else if (hList.getAdapter() instanceof SearchHistoryAdapter) {
                    SearchHistoryAdapter adapter = (SearchHistoryAdapter) hList.getAdapter();
                    adapter.setHistory(data, state);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class FavourAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RecyclerView favourList;
        private LinearLayout moreLayout;
        private ImageView moreIndicator;

        private LinearLayout topExtendLayout;
        private FrameLayout bottomExtendLayout;
        private ImageView bottomIndicator;

        public FavourAppViewHolder(View itemView) {
            super(itemView);
            favourList = (RecyclerView)itemView.findViewById(R.id.favourAppRecycleView);
            // Both favourite variants render in this single RecyclerView with a 5-column grid; the
            // nested adapter set by bindFavourList decides the content.
            favourList.setLayoutManager(new GridLayoutManager(launcher, 5));
            moreIndicator = (ImageView)itemView.findViewById(R.id.appMoreIndicator);
            moreLayout = (LinearLayout)itemView.findViewById(R.id.appMoreLayout);
            topExtendLayout = (LinearLayout)itemView.findViewById(R.id.deTopExtendLayout);
            bottomExtendLayout = (FrameLayout)itemView.findViewById(R.id.deBottomExtendLayout);
            bottomIndicator = (ImageView)itemView.findViewById(R.id.appBottomIndicator);
            bottomExtendLayout.setOnClickListener(this);
            LollipopDrawablesCompat.setBackground(bottomExtendLayout,
                    R.drawable.ripple_background_demo, null, true);
            moreLayout.setOnClickListener(this);
            moreIndicator.setOnClickListener(this);
        }

        /**
         * Reuses and refreshes the existing adapter when it is already the right class, and swaps
         * in a new one when the holder was last bound as the other variant. Empty or missing items
         * return early, leaving whatever the list showed before.
         */
        private void bindFavourList(RecyclerView recyclerView, ArrayList<AppInfo> items, boolean expanded,
                                    boolean topGrid) {
            if (LauncherUtils.isEmpty(items) || recyclerView == null) {
                return;
            }
            if (topGrid) {
                if (recyclerView.getAdapter() == null) {
                    FavourAppAdapter adapter = new FavourAppAdapter(launcher, items, expanded);
                    recyclerView.setAdapter(adapter);
                } else if (recyclerView.getAdapter() instanceof FavourAppAdapter) {
                    FavourAppAdapter adapter = (FavourAppAdapter)recyclerView.getAdapter();
                    adapter.updateData(items, expanded);
                    adapter.notifyDataSetChanged();
                } else {
                    FavourAppAdapter adapter = new FavourAppAdapter(launcher, items, expanded);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                if (recyclerView.getAdapter() == null) {
                    FavourListAdapter adapter = new FavourListAdapter(launcher, items, expanded);
                    recyclerView.setAdapter(adapter);
                } else if (recyclerView.getAdapter() instanceof FavourListAdapter) {
                    FavourListAdapter adapter = (FavourListAdapter)recyclerView.getAdapter();
                    adapter.updateData(items, expanded);
                    adapter.notifyDataSetChanged();
                } else {
                    FavourListAdapter adapter = new FavourListAdapter(launcher, items, expanded);
                    recyclerView.setAdapter(adapter);
                }
            }
        }

        public void bindFavourApps(ArrayList<AppInfo> list,boolean expanded, boolean topGrid) {
            // The grid variant uses the top indicator and the list variant the bottom one;
            // expanded shows ic_hang_up, collapsed ic_hang_down.
            ImageView indicator = topGrid ? moreIndicator : bottomIndicator;
            indicator.setImageResource(expanded ? R.drawable.ic_hang_up : R.drawable.ic_hang_down);
            bindFavourList(favourList, list, expanded, topGrid);
        }

        @Override
        public void onClick(View v) {
            if (v == moreLayout || v == moreIndicator) {
                // The icon is picked from the flag before it flips, so it already shows the new
                // state; the rebind that follows sets the same icon.
                moreIndicator.setImageResource(favourExpanded ? R.drawable.ic_hang_down : R.drawable.ic_hang_up);
                favourExpanded = !favourExpanded;
                notifyDataSetChanged();
            } else if(v == bottomExtendLayout) {
                int dr = searchExpanded ?R.drawable.ic_hang_down : R.drawable.ic_hang_up;
                bottomIndicator.setImageResource(dr);
                searchExpanded = !searchExpanded;
                // Collapsing removes the card that findWebSearchCardIndex locates; expanding
                // appends a blank-spacer card only when that lookup returns -1, then highlights
                // the expander.
                if (!searchExpanded) {
                    int index = SearchHelper.findWebSearchCardIndex(cards);
                    if (index != -1) {
                        cards.remove(index);
                    }
                } else {
                    if (SearchHelper.findWebSearchCardIndex(cards) == -1) {
                        SearchCard card = new SearchCard(4098, null,
                                0, 102);
                        cards.add(card);
                    }
                    LauncherUtils.highlightView(launcher, bottomExtendLayout);
                }
                notifyDataSetChanged();
            }
        }
    }

}

package com.android.launcher3.allapps;

import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.util.AppKey;

import java.util.ArrayList;

/**
 * The drawer's search bar: it filters the apps and reports the result to its callbacks.
 */
public abstract class SearchBarController {
    /** Where the search results go: the drawer. */
    public interface Callbacks {
        void onSearchResult(String query, ArrayList<AppKey> apps);

        void showSortAppsView(ArrayList<AppKey> sortApps);

        void clearSearchResult();
    }

    protected AppsList apps;
    protected Callbacks callbacks;

    public final void initialize(AppsList apps, Callbacks callbacks) {
        this.apps = apps;
        this.callbacks = callbacks;
    }

    /** The bar's view, made for the parent it goes into. */
    public abstract View getView(ViewGroup parent);

    public abstract void focusSearchField();

    public abstract boolean isSearchFieldFocused();

    /** Empties the search and shows all apps again. */
    public abstract void reset();

    /** Shows the apps tab (true) or the widgets tab (false) as current. */
    public abstract void updateMode(boolean showingAllApps);
}

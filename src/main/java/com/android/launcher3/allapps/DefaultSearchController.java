/*
 * Filters the drawer's apps as the user types. getView inflates the bar and registers this object
 * as the input's text watcher. Each edit then runs afterTextChanged, which matches the trimmed,
 * lowercased text against every app's title and pinyin title and passes the matches to the
 * callbacks, or clears the result when the text is empty. initialize must supply the apps list
 * before the first edit. reset empties the field through the same watcher and so restores the full
 * list.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ExtendedEditText;
import com.android.launcher3.util.AppKey;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsUtils;
import com.evrarel.dolauncher.view.AllAppWidgetSearchBar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The search field of the drawer, above its apps and widgets tabs: typing keeps the apps whose
 * title (or pinyin title) holds the text; an empty field shows all apps again. The tab bar's
 * "more" button opens the drawer's menu.
 */
public class DefaultSearchController extends SearchBarController implements TextWatcher {
    private final Context context;
    private final AllAppsRecyclerView appsView;
    private AllAppWidgetSearchBar searchBar;
    private ExtendedEditText input;

    public DefaultSearchController(Context context, Callbacks callbacks, AllAppsRecyclerView appsView) {
        this.context = context;
        this.appsView = appsView;
        // Set here as well as in initialize; the click handler in getView casts it to a View, so
        // the callbacks object must be the drawer view itself.
        this.callbacks = callbacks;
    }

    @Override
    public View getView(ViewGroup parent) {
        searchBar = (AllAppWidgetSearchBar) LayoutInflater.from(context).inflate(R.layout.all_apps_search_bar, parent, false);
        input = (ExtendedEditText) searchBar.findViewById(R.id.search_box_input);
        input.addTextChangedListener(this);
        searchBar.findViewById(R.id.allAppsMoreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllAppsUtils.showNavigationIfNeeded((View) callbacks);
            }
        });
        return searchBar;
    }

    @Override
    public void focusSearchField() {
        // Uses input, which only getView sets, so this must be called after getView.
        input.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
    }

    @Override
    public boolean isSearchFieldFocused() {
        return input != null && input.isFocused();
    }

    @Override
    public void reset() {
        if (input != null) {
            // Clearing the text fires afterTextChanged with an empty query, which calls
            // clearSearchResult; that is how reset brings back all apps.
            input.setText("");
            input.clearFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public void updateMode(boolean showingAllApps) {
        if (searchBar != null) {
            searchBar.updateTabSwitch(showingAllApps);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: "  Ma " becomes "ma" and matches the title "Maps"; text of only spaces counts
        // as empty.
        String query = s.toString().trim().toLowerCase(Locale.getDefault());
        if (query.isEmpty()) {
            callbacks.clearSearchResult();
            return;
        }
        ArrayList<AppKey> found = new ArrayList<>();
        for (AppInfo info : apps.getAllApps()) {
            String title = String.valueOf(info.title).toLowerCase(Locale.getDefault());
            // An app without a pinyin title matches on its title alone, since the empty string
            // contains no non-empty query.
            String pinyin = info.pyTitle == null ? "" : info.pyTitle.toLowerCase(Locale.getDefault());
            if (title.contains(query) || pinyin.contains(query)) {
                found.add(new AppKey(info.componentName, info.user));
            }
        }
        // The untrimmed text goes out as the query; only the matching uses the normalized form.
        callbacks.onSearchResult(s.toString(), found);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

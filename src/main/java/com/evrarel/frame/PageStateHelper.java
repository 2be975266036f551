package com.evrarel.frame;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root a non-plain BaseFragment is shown in: a frame whose content container holds the
 * fragment's content view. A cached root is kept by init(); otherwise init() builds a new one.
 */
public class PageStateHelper {

    private final Context context;
    private final boolean cacheEnabled;
    private FrameLayout rootView;
    private FrameLayout contentContainer;

    public PageStateHelper(Context context, boolean cacheEnabled) {
        this.context = context;
        this.cacheEnabled = cacheEnabled;
    }

    public void init() {
        if (cacheEnabled && rootView != null) {
            return;
        }
        rootView = new FrameLayout(context);
        contentContainer = new FrameLayout(context);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public ViewGroup getRootParent() {
        return (ViewGroup) rootView.getParent();
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }
}

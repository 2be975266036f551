/*
 * Splits a flat app list into pages of 25 for a ViewPager. Each page is a RelativeLayout holding a
 * five-column RecyclerView, whose SharePhoneAdapter is told its page position and page size. Pages
 * the pager destroys are kept in a pool and reused by createPage. Each page's grid adapter is
 * stored by position, so refreshPages can redraw them all. release empties and nulls all three
 * collections, so the adapter cannot be used after it.
 */
package com.evrarel.dolauncher.sharephone;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.interfaces.PageNotifyCallBack;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.AppInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SortPageAdapter extends PagerAdapter {
    public static enum PageSort {
        share_phone(101),hide_app(102),batch(103);

        int type = 0;

        PageSort(int type){
            this.type = type;
        }

    }
    private PageSort sort;
    private Context context;
    private PageNotifyCallBack callback;
    /**
     * Layouts handed back by destroyItem; createPage reuses them last in, first out.
     */
    private ArrayList<View> recycledViews = new ArrayList<View>();
    /**
     * The adapter's own copy of the app list, filled by setApps.
     */
    private ArrayList<AppInfoModel> apps = new ArrayList<AppInfoModel>();
    /**
     * Grid adapter for each page position; rebuilding a position replaces its entry.
     */
    private TreeMap<Integer,SharePhoneAdapter> pageViews = new TreeMap<Integer,SharePhoneAdapter>();
    private String guestId;

    /**
     * Builds an adapter with no page callback and no guest id.
     */
    public SortPageAdapter(PageSort sort,ArrayList<AppInfoModel> apps,Context context) {
        this(sort, apps, context, null, null);
    }


    public SortPageAdapter(PageSort sort,ArrayList<AppInfoModel> apps,Context context,PageNotifyCallBack callback,String guestId) {
        this.setApps(apps);
        this.context = context;
        this.callback=callback;
        this.sort = sort;
        this.guestId=guestId;
    }

    /**
     * A reused layout keeps its margins and keeps its RecyclerView as child 0; this holds because
     * layouts are only built here, with that one child. A new layout manager and grid adapter are
     * set either way.
     */
    View createPage(int position) {
        int privateApps_recycleView_margin_top = context.getResources().getDimensionPixelSize(R.dimen.private_apps_recycleView_margin_top);
        int privacy_app_margin_left = context.getResources().getDimensionPixelSize(R.dimen.privacy_app_margin_left);

        RelativeLayout layout;
        RecyclerView recyclerView;
        if (!recycledViews.isEmpty()) {
            layout = (RelativeLayout) recycledViews.remove(recycledViews.size() - 1);
            recyclerView = (RecyclerView) layout.getChildAt(0);
        } else {
            layout = new RelativeLayout(context);
            recyclerView = new RecyclerView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.leftMargin=privacy_app_margin_left;
            params.rightMargin=0;
            params.topMargin=privateApps_recycleView_margin_top;
            layout.addView(recyclerView, params);
        }

        // Five columns, so a full page of 25 apps fills five rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(gridLayoutManager);

        // each page shows 25 apps
        SharePhoneAdapter adapter =new SharePhoneAdapter(sort, context, apps,guestId,position,25,callback);
        recyclerView.setAdapter(adapter);
        pageViews.put(position, adapter);
        return layout;
    }

    /**
     * Redraws each stored page's grid in place without changing the page count. Does nothing when
     * no page has been built.
     */
    public void refreshPages(){
        if (pageViews==null || pageViews.size()<=0){
            return;
        }
        Iterator<Map.Entry<Integer,SharePhoneAdapter>> iter = pageViews.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer,SharePhoneAdapter> entry = iter.next();
            SharePhoneAdapter adapter = entry.getValue();
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setApps(ArrayList<AppInfoModel> apps) {
        // Replaces the contents of the adapter's own list, so later changes to the caller's list
        // are not seen here.
        this.apps.clear();
        this.apps.addAll(apps);
    }

    public void release(){
        if (!LauncherUtils.isEmpty(recycledViews)){
            recycledViews.clear();
        }
        if (!LauncherUtils.isEmpty(apps)){
            apps.clear();
        }
        if (pageViews!=null && pageViews.size()>0){
            pageViews.clear();
        }
        recycledViews=null;
        apps=null;
        pageViews=null;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The removed page goes into the pool for createPage to reuse.
            recycledViews.add((View) object);
    }

    @Override
    public int getCount() {
        // Must match the fragment's dot count: 51 apps give ceil(2.04) = 3 pages.
        return (int) Math.ceil(apps.size() * 1.0 / 25.0);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each call builds a page, reusing a destroyed one when available, and registers its grid
        // adapter under this position.
        View view = createPage(position);
        // A view may have only one parent, so a page still attached elsewhere is detached first
        // when the container itself sits in a ViewGroup.
        if (view.getParent() != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}

/*
 * Pages over a fixed list of prebuilt views. instantiateItem adds the view at a position and
 * returns that same view as the page key, and destroyItem removes it, so views are reused rather
 * than rebuilt. An empty list gives zero pages, and instantiateItem then returns null.
 */
package com.evrarel.dolauncher.sharephone;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.dolauncher.data.LauncherUtils;

import java.util.ArrayList;

public class ViewListPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ViewListPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        if (!LauncherUtils.isEmpty(views)) {
            container.removeView(views.get(position));
        }
    }

    @Override
    public int getCount() {
        return LauncherUtils.isEmpty(views) ? 0 : views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (LauncherUtils.isEmpty(views)) {
            return null;
        }
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

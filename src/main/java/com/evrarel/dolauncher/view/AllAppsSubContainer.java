/*
 * Sub-menu panel with two options whose labels and selection icons switch between an app sort
 * choice and a scroll direction choice. setMenuType fills the labels and forces the icons to be
 * redrawn. The refresh methods read the current setting from AllAppsUtils, marking option one for
 * value 0 and option two otherwise. The option views are looked up in onFinishInflate, so these
 * methods need to run after inflation. Back key releases are handed to a listener before the input
 * method sees them.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.ExtendedEditText;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.allapps.AllAppsUtils;

public class AllAppsSubContainer extends RelativeLayout{
    public enum SubMenuType {
        none(100),
        app_sort(101),
        scroll_direction(102);

        int type;
        SubMenuType(int t) {
            type = t;
        }
    }

    private ExtendedEditText.OnBackKeyListener backKeyListener;
    /**
     * The menu currently shown; onMenuTypeChanged checks it to decide whether the scroll icons
     * apply.
     */
    private SubMenuType menuType = SubMenuType.none;
    private ImageView option1Icon;
    private TextView option1Label;
    private ImageView option2Icon;
    private TextView option2Label;
    /**
     * The icons change only when a mode differs from the last one seen. Both fields start at 0,
     * the value for the first option; setMenuType clears them so that showing a menu always draws.
     */
    private int lastSortMode;
    private int lastScrollMode;

    public AllAppsSubContainer(Context context){
        this(context,null);
    }

    public AllAppsSubContainer(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public AllAppsSubContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){

    }

    /**
     * Reads the stored sort type on each call; the icons are only touched when it differs from
     * lastSortMode, so repeated calls with an unchanged setting do no work.
     */
    public void refreshSortIcons() {
        int sortType = AllAppsUtils.getAppSortType(getContext());
        if(sortType != lastSortMode) {

            // Value 0 selects option one, which is alphabetical in the sort menu; any other value
            // selects option two.
            if(sortType == 0) {
                option1Icon.setImageResource(R.drawable.ic_select_v);
                option2Icon.setImageResource(R.drawable.ic_not_select_v);
            } else {
                option1Icon.setImageResource(R.drawable.ic_not_select_v);
                option2Icon.setImageResource(R.drawable.ic_select_v);
            }
        }

        lastSortMode = sortType;
    }

    public void setMenuType(SubMenuType menuType) {

        this.menuType = menuType;

        if(menuType == SubMenuType.app_sort) {

            option1Label.setText(R.string.sort_by_alphabet);
            option2Label.setText(R.string.sort_by_color);
            // Resetting to Integer.MIN_VALUE makes the following refresh see a change for any
            // ordinary stored type, so the icons are redrawn to match the new labels.
            lastSortMode = Integer.MIN_VALUE;
            refreshSortIcons();
        } else if(menuType == SubMenuType.scroll_direction) {

            option1Label.setText(R.string.scroll_vertical);
            option2Label.setText(R.string.scroll_horizontal);
            lastScrollMode = Integer.MIN_VALUE;
            refreshScrollIcons();
        }
    }

    public void refreshScrollIcons() {
        int scrollType = AllAppsUtils.getScrollDirectionType(getContext());
        // Same change check as refreshSortIcons: 0 marks vertical as option one, and any other
        // value marks horizontal as option two.
        if(lastScrollMode != scrollType) {
            if(scrollType == 0) {
                option1Icon.setImageResource(R.drawable.ic_select_v);
                option2Icon.setImageResource(R.drawable.ic_not_select_v);
            } else {
                option1Icon.setImageResource(R.drawable.ic_not_select_v);
                option2Icon.setImageResource(R.drawable.ic_select_v);
            }
        }

        lastScrollMode = scrollType;
    }

    /**
     * An app_sort change refreshes the sort icons whatever menu is showing; any other type
     * refreshes the scroll icons only while the scroll direction menu is shown.
     */
    public void onMenuTypeChanged(SubMenuType type) {
        if(type == SubMenuType.app_sort) {
            refreshSortIcons();
        } else {
            if(menuType == SubMenuType.scroll_direction) {
                refreshScrollIcons();
            }
        }
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        option1Icon = findViewById(R.id.sub_option1_iv);
        option1Label = findViewById(R.id.sub_option1_tv);
        option2Icon = findViewById(R.id.sub_option2_iv);
        option2Label = findViewById(R.id.sub_option2_tv);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            if(backKeyListener!=null){
                return backKeyListener.onBackKey(this);
            } else {
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackKeyListener(ExtendedEditText.OnBackKeyListener listener){
        backKeyListener = listener;
    }
}

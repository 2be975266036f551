/*
 * Draws a tab row for a ViewPager: setViewPager adds one tab per page, wires each tap to that page
 * and listens to the pager. Each scroll step stores the page and its offset and redraws;
 * dispatchDraw then draws the bar under the tabs, slid between the current tab and the next. An
 * optional listener set with setOnPageChangeListener gets every pager event after the strip has
 * stored it.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.util.DisplayUtils;

/**
 * A row of tabs, one per page of a ViewPager, with a bar under the current tab that follows the
 * pager as it scrolls. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * The page at the left of the current scroll, as reported by onPageScrolled; it indexes the
     * tab children.
     */
    private int position;
    /**
     * How far the scroll has moved from position toward the next page, from 0 up to 1.
     */
    private float positionOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        indicatorPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.seek_bar_dark, null));
        indicatorHeight = DisplayUtils.dpToPx(context, 2);
    }

    /**
     * The tabs share the width equally, in the order of the pages.
     */
    public void setViewPager(final ViewPager pager, View[] tabs) {
        // Old tabs are removed so a second call replaces them instead of adding to them.
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i for the click listener, which can only capture final values.
            final int page = i;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the strip.
            addView(tabs[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Puts the bar under the pager's current page before any scroll has been reported.
        position = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {
                position = page;
                positionOffset = offset;
                // Redraws the strip so the bar follows the scroll.
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(page, offset, offsetPixels);
                }
            }

            @Override
            public void onPageSelected(int page) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Receives the pager's page changes after the strip has followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Null when there are no tabs or position has no tab, and then no bar is drawn.
        View tab = getChildAt(position);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        // Example: tabs 100 px wide, position 1, offset 0.25: left = 100 + (200 - 100) * 0.25 =
        // 125, right = 200 + (300 - 200) * 0.25 = 225. With no next tab the bar stays under the
        // last one.
        View next = getChildAt(position + 1);
        if (next != null) {
            left += (next.getLeft() - left) * positionOffset;
            right += (next.getRight() - right) * positionOffset;
        }
        // Drawn after the children, along the bottom edge, so the bar sits on top of the tabs.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

/*
 * Builds a popup frame of app shortcuts beside a tapped launcher icon and later takes it down
 * again. The constructor sets the frame width from the screen width. showTouchFrame inflates one
 * hidden row per shortcut, measures the layout for its height, picks a FloatMode from where the
 * icon sits and places boxLayout. It then hands off to applyShortcuts, which sorts the list, binds
 * each row and starts the expand animation. Rows report clicks and long clicks through
 * ShortcutCallback with their ShortcutInfo and index. exitTouchBox runs the removal animation when
 * a mode was chosen, then reset releases the views, the layout and the launcher.
 */
package com.evrarel.dolauncher.nougat;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.AppInfo;
import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.comparator.StDecRankComparator;
import com.evrarel.dolauncher.common.comparator.StIncRankComparator;
import com.evrarel.dolauncher.common.interfaces.ShortcutCallback;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.layout.ScreenLayoutHelper;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.CircleTextImageView;
import com.evrarel.dolauncher.view.ShortcutContainer;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NougatTouchBox implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = NougatTouchBox.class.getSimpleName();

    /**
     * Where the tapped icon lives. showTouchFrame derives it from the icon's tag and uses it to
     * choose which placement rules and which icon size apply.
     */
    public enum FrameSourceFrom{
        desktop(301),
        hotSeat(302),
        allApps(303),
        folder(304);
        private int type;
        FrameSourceFrom(int type){
        this.type=type;
        }
    }

    /**
     * Fraction of the screen width given to the frame; e.g. normal on a 1080 px screen gives
     * round(1080 * 0.5) = 540 px.
     */
    public enum FrameScreenRatio{
        normal(0.5f),
        small(0.3f),
        large(1f);
        private float ratio;

        FrameScreenRatio(float ratio) {
            this.ratio=ratio;
        }

        public float getRatio() {
            return ratio;
        }
    }

    /**
     * Created on the main looper and passed to NougatBoxAnimator; reset removes every callback and
     * message still queued on it.
     */
    private Handler handler;
    private Launcher launcher;
    private ShortcutContainer shortcutContainer;
    private NougatShortcutLayout shortcutLayout;
    private NougatBoxInfo touchBoxListener;
    private ShortcutCallback shortcutCallback;

    /**
     * popViewWidth is set once in the constructor, while popViewHeight is measured again on each
     * showTouchFrame and stays 0 before the first one.
     */
    private int popViewWidth, popViewHeight;
    private int screenWidth, screenHeight;

    /**
     * Stays none until showTouchFrame places a frame; exitTouchBox skips the removal animation
     * while it is none.
     */
    private FloatMode floatMode=FloatMode.none;

    /**
     * One inflated row per shortcut, in the same order as the shortcuts list; bindShortcutViews
     * reads both by the same index. Null after reset.
     */
    private ArrayList<View> itemViews;

    public NougatTouchBox(ShortcutContainer shortcutContainer, NougatShortcutLayout shortcutLayout,Launcher launcher,ShortcutCallback shortcutCallback){
        this.launcher=launcher;
        this.shortcutContainer=shortcutContainer;
        this.shortcutLayout=shortcutLayout;
        this.shortcutCallback=shortcutCallback;
        this.handler = new Handler(Looper.getMainLooper());
        this.screenWidth= LauncherUtils.getScreenWidth(launcher);
        this.screenHeight=LauncherUtils.getScreenHeight(launcher);
        // Must come after shortcutLayout is stored, because it sets that layout's width.
        checkPopViewWidth();
    }

    /**
     * Asks LauncherApps for the shortcut icon at the display's density; without the service or
     * below Android 7.1 (N_MR1) the icon view is left as it is.
     */
    private void loadShortcutIcon(ShortcutInfo info, CircleTextImageView icon) {
        LauncherApps mLauncherApps = (LauncherApps) launcher.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (mLauncherApps != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Drawable drawable = mLauncherApps.getShortcutIconDrawable(info, launcher.getResources().getDisplayMetrics().densityDpi);
            icon.setImageDrawable(drawable);
        }
    }

    private void checkPopViewWidth(){
        // getFrameRatio always returns normal, so the width is half the screen width, rounded.
        this.popViewWidth= Math.round(screenWidth*getFrameRatio().getRatio());
        // Height stays WRAP_CONTENT so the number of rows decides it; showTouchFrame measures it
        // afterwards.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(popViewWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        shortcutLayout.setLayoutParams(params);
    }

    private void setPosition(FrameLayout boxLayout, int locX, int locY){
        boxLayout.setX(locX);
        boxLayout.setY(locY);
    }

    private void applyShortcuts(List<ShortcutInfo> shortcuts, FloatMode mode){
        // Below N_MR1 nothing is bound or animated, so the rows inflated by showTouchFrame stay
        // invisible.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        // Top modes sort with StIncRankComparator and every other mode with StDecRankComparator;
        // Collections.sort reorders the caller's list in place.
        if (mode==FloatMode.leftTop||mode==FloatMode.rightTop){
            Collections.sort(shortcuts, new StIncRankComparator());
        }else {
            Collections.sort(shortcuts, new StDecRankComparator());
        }

        if (LauncherUtils.isEmpty(itemViews)) return;
        bindShortcutViews(shortcuts, mode);
        // Animates the rows in for the chosen mode; this is the step that turns the invisible rows
        // visible.
        NougatBoxAnimator.expandBoxes(this.handler,itemViews, mode,0,null);
    }

    private void bindShortcutViews(List<ShortcutInfo> shortcuts, FloatMode mode) {
        // shortcuts.get(index) stays in range because showTouchFrame inflates exactly one row per
        // shortcut.
        int shortcutSize=itemViews.size();
        for (int index=0; index<shortcutSize; index++){
            View itemView=itemViews.get(index);
            ShortcutInfo shortcutInfo=shortcuts.get(index);
            if (itemView!=null){
                TextView tvLabel=(TextView)itemView.findViewById(R.id.scTipView);
                LinearLayout llTip=(LinearLayout)itemView.findViewById(R.id.scLayout);
                // The row next to the icon gets a corner-specific bubble: the first row in top
                // modes, where the frame opens below the icon, and the last row in bottom modes,
                // where it opens above. E.g. three rows in leftBottom: index 2 gets ic_lb_bubble,
                // while 0 and 1 get ic_bubble_n.
                if (mode==FloatMode.leftTop&&index==0){
                    llTip.setBackgroundResource(R.drawable.ic_lt_bubble);
                }else if (mode==FloatMode.rightTop&&index==0){
                    llTip.setBackgroundResource(R.drawable.ic_rt_bubble);
                }else if (mode==FloatMode.leftBottom&&index==shortcutSize-1){
                    llTip.setBackgroundResource(R.drawable.ic_lb_bubble);
                }else if (mode==FloatMode.rightBottom&&index==shortcutSize-1){
                    llTip.setBackgroundResource(R.drawable.ic_rb_bubble);
                }else {
                    llTip.setBackgroundResource(R.drawable.ic_bubble_n);
                }

                CircleTextImageView icon= (CircleTextImageView) itemView.findViewById(R.id.scIconView);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    tvLabel.setText(shortcutInfo.getShortLabel());
                    loadShortcutIcon(shortcutInfo,icon);
                }
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                // onClick and onLongClick read this tag to hand the bound ShortcutInfo to the
                // callback.
                itemView.setTag(shortcutInfo);
            }
        }
    }

    public FrameScreenRatio getFrameRatio(){
        return FrameScreenRatio.normal;
    }

    public void showTouchFrame(FrameLayout boxLayout, List<ShortcutInfo> shortcuts, int[] originXY, View shortcutView){
        // An empty or missing list leaves the layout untouched and floatMode unchanged.
        if (LauncherUtils.isEmpty(shortcuts)) return;

        itemViews=new ArrayList<>();
        int listSize = shortcuts.size();
        for (int i=0; i<listSize; i++) {
            View itemView= LayoutInflater.from(launcher).inflate(R.layout.frame_shortcut_item,null);
            itemViews.add(itemView);
            shortcutLayout.addView(itemView);
            // Rows start invisible; only the expand animation in applyShortcuts reveals them.
            itemView.setVisibility(View.INVISIBLE);
        }

        // Measured with every row added, so popViewHeight covers the whole list before placement
        // tests whether it fits above the icon.
        shortcutLayout.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        popViewHeight=shortcutLayout.getMeasuredHeight();
        int locationX=originXY[0];int locationY=originXY[1];
        int frameItemHeight=launcher.getResources().getDimensionPixelSize(R.dimen.shortcuts_frame_item_height);
        int frame_circle_wh=launcher.getResources().getDimensionPixelSize(R.dimen.shortcuts_frame_icon_fuc_wh);
        int statusBarH=DisplayUtils.getStatusBarHeight(launcher);
        // Reserved top band: status bar height plus 68 dp. The frame goes above the icon only if
        // the distance from the icon centre up to this band exceeds popViewHeight.
        int statusBarOverHeight = DisplayUtils.dpToPx(launcher,68.0f)+statusBarH;
        int frame_shadow_width=DisplayUtils.dpToPx(launcher,2.0f);

        int bViewLeft=shortcutView.getLeft();
        int bViewRight=shortcutView.getRight();
        int bViewBottom=shortcutView.getBottom();
        int bViewTop=shortcutView.getTop();
        int bViewHeight=shortcutView.getHeight();
        int bViewWidth=shortcutView.getWidth();

        // Icon centre in originXY's coordinates; e.g. originXY (300, 900) with a 200x240 view
        // gives (400, 1020).
        int desktop_center_x=locationX+bViewWidth/2;
        int desktop_center_y=locationY+bViewHeight/2;

        int frame_margin_center=DisplayUtils.dpToPx(launcher,12.0f);
        DebugLog.info(TAG, "::showTouchFrame -> locX =",locationX,",locY =",locationY,",popViewWidth =",
                popViewWidth,",popViewHeight =",popViewHeight,",screenW =",screenWidth,",screenH =",screenHeight,
                ",left =",bViewLeft,",right =",bViewRight,",bottom =",bViewBottom,", top =",bViewTop,",touchH =",bViewHeight,
                ", touchW =",bViewWidth,",frame_item_height =",frameItemHeight,",frame_circle_wh =",frame_circle_wh,
                ",frame_shadow_width =",frame_shadow_width);

        // Stays desktop when the tag is neither a launcher3 ShortcutInfo nor an AppInfo.
        FrameSourceFrom frameSourceFrom=FrameSourceFrom.desktop;

        // Placement, binding and animation run only for a BubbleTextView with a tag; otherwise the
        // hidden rows stay in the layout and floatMode keeps its value.
        if (shortcutView instanceof BubbleTextView && shortcutView.getTag()!=null){
            com.android.launcher3.ShortcutInfo shortcutInfo = null;
            if (shortcutView.getTag() instanceof com.android.launcher3.ShortcutInfo){
                shortcutInfo=(com.android.launcher3.ShortcutInfo)shortcutView.getTag();
                if (shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP) {
                    frameSourceFrom=FrameSourceFrom.desktop;
                } else if(shortcutInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    frameSourceFrom=FrameSourceFrom.hotSeat;
                } else {
                    frameSourceFrom=FrameSourceFrom.folder;
                }
            }else if (shortcutView.getTag() instanceof AppInfo){
                frameSourceFrom=FrameSourceFrom.allApps;
            }
            // Default used if none of the branches below assigns a mode.
            FloatMode tempMode=FloatMode.leftBottom;

            if (frameSourceFrom==FrameSourceFrom.desktop){
                float size =ScreenLayoutHelper.getInstance().loadIconSize(launcher,false).x;
                // Half the icon size in pixels; it shifts the frame's x and y relative to the icon
                // centre.
                int smallIconH=DisplayUtils.dpToPx(launcher,size)/2;
                int posIconXOnFrame=0,posIconYOnFrame=0;

                // A right mode is chosen when a frame starting at the icon centre would reach the
                // right screen edge, and a bottom mode when the room above the centre, below the
                // reserved band, exceeds popViewHeight. Example: screen 1080, popViewWidth 540,
                // popViewHeight 400, band 250, centre (400, 1020): 940 < 1080 and 770 > 400, so
                // leftBottom with y = 1020 - 400 - smallIconH - margin.
                if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.leftBottom;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.rightBottom;
                    // Right-aligned: x + popViewWidth equals centre + smallIconH, so the frame's
                    // right edge sits smallIconH past the icon centre.
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.leftTop;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    // Opens below the icon; unlike the all-apps and folder branches, desktop also
                    // adds smallIconH to y here.
                    posIconYOnFrame=desktop_center_y+smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.rightTop;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y+smallIconH-frame_margin_center;
                }
                setPosition(boxLayout,posIconXOnFrame,posIconYOnFrame);
            }else if (frameSourceFrom==FrameSourceFrom.allApps){
                float size=ScreenLayoutHelper.getInstance().loadIconSize(launcher,false).x;
                int smallIconH=DisplayUtils.dpToPx(launcher,size)/2;
                int posIconXOnFrame=0,posIconYOnFrame=0;

                // Same four tests as desktop; only the top-mode y differs, using the margin alone.
                if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.leftBottom;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.rightBottom;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.leftTop;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    posIconYOnFrame=desktop_center_y+frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.rightTop;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y+frame_margin_center;
                }
                setPosition(boxLayout,posIconXOnFrame,posIconYOnFrame);
            }else if (frameSourceFrom==FrameSourceFrom.hotSeat){
                // Hotseat icons are sized with argument true, the other sources with false.
                float size=ScreenLayoutHelper.getInstance().loadIconSize(launcher,true).x;
                int smallIconH=DisplayUtils.dpToPx(launcher,size)/2;
                int posIconXOnFrame=0,posIconYOnFrame=0;

                // the hotseat frame always opens above the icon
                if (desktop_center_x+popViewWidth<screenWidth){
                    tempMode=FloatMode.leftBottom;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    // No frame_margin_center here, so the frame's bottom edge sits exactly
                    // smallIconH above the icon centre.
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH;
                }else if (desktop_center_x+popViewWidth>=screenWidth){
                    tempMode=FloatMode.rightBottom;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH;
                }
                setPosition(boxLayout,posIconXOnFrame,posIconYOnFrame);
            }else if (frameSourceFrom==FrameSourceFrom.folder){
                float size=ScreenLayoutHelper.getInstance().loadIconSize(launcher,false).x;
                int smallIconH=DisplayUtils.dpToPx(launcher,size)/2;
                int posIconXOnFrame=0,posIconYOnFrame=0;

                // Folder placement repeats the all-apps rules exactly.
                if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.leftBottom;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight>popViewHeight){
                    tempMode=FloatMode.rightBottom;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y-popViewHeight-smallIconH-frame_margin_center;
                }else if (desktop_center_x+popViewWidth<screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.leftTop;
                    posIconXOnFrame=desktop_center_x-smallIconH;
                    posIconYOnFrame=desktop_center_y+frame_margin_center;
                }else if (desktop_center_x+popViewWidth>=screenWidth&&desktop_center_y-statusBarOverHeight<=popViewHeight){
                    tempMode=FloatMode.rightTop;
                    posIconXOnFrame=desktop_center_x-popViewWidth+smallIconH;
                    posIconYOnFrame=desktop_center_y+frame_margin_center;
                }
                setPosition(boxLayout,posIconXOnFrame,posIconYOnFrame);
            }

            // Recorded so exitTouchBox knows which removal animation to run.
            floatMode=tempMode;
            applyShortcuts(shortcuts,tempMode);

            DebugLog.info(TAG, "::current mode = ",tempMode.toString());
        }

    }

    /**
     * exit current mode
     */
    public void exitTouchBox(){
        DebugLog.info(TAG,"-> mode: exitNougatTouchBox.");

        // Returns when reset has already run or there was never a layout.
        if (shortcutLayout==null) return;
        // With no mode, no frame was placed or animated, so reset runs at once; otherwise reset
        // waits for the removal animation's end runnable.
        if (floatMode==FloatMode.none){
            reset();
        }else {
            Runnable endRunnable=new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            };
            NougatBoxAnimator.removeBoxes(handler,itemViews,floatMode,0,endRunnable);
        }
    }

    public void reset(){
        if (itemViews!=null){
            if (!LauncherUtils.isEmpty(itemViews)){
                itemViews.clear();
            }
            itemViews=null;
        }

        if (shortcutLayout!=null){
            // Rows leave the layout before the container holding it is detached from the drag
            // layer.
            shortcutLayout.removeAllViews();
            // The container is detached only while the launcher and its drag layer are still
            // present.
            if (launcher!=null&&launcher.getDragLayer()!=null&&shortcutContainer!=null){
                shortcutContainer.removeAllViews();
                launcher.getDragLayer().removeView(shortcutContainer);
            }
            shortcutLayout=null;
        }

        if (handler!=null){
            // Drops every callback and message still queued on the main-looper handler, including
            // a pending end runnable.
            handler.removeCallbacksAndMessages(null);
        }

        // With launcher and shortcutLayout null, a later exitTouchBox returns at its first check.
        launcher=null;
    }

    @Override
    public void onClick(View v) {
        if (LauncherUtils.isEmpty(itemViews)) return;
        // An index of -1 is treated as no match and ignored, as is a missing callback.
        int index= NougatBoxAnimator.findViewIndex(itemViews,v);
        if (index==-1||shortcutCallback==null) return;
        // The tag was set by bindShortcutViews.
        ShortcutInfo shortcutInfo = (ShortcutInfo) v.getTag();
        shortcutCallback.clickNougatShortcutUnit(shortcutInfo,v,index);
    }

    @Override
    public boolean onLongClick(View v) {
        if (LauncherUtils.isEmpty(itemViews)) return false;
        int index= NougatBoxAnimator.findViewIndex(itemViews,v);
        // Returns true only when the long press was handed on as a drag, so the event is consumed
        // just in that case.
        if (index==-1||shortcutCallback==null) return false;
        ShortcutInfo shortcutInfo = (ShortcutInfo) v.getTag();
        shortcutCallback.dragNougatShortcutUnit(shortcutInfo,v,index);
        return true;
    }

    /**
     * Corner the frame takes relative to the icon: top modes open it below the icon, bottom modes
     * above it, and left or right follows the horizontal room; none means no frame has been
     * placed.
     */
    public enum FloatMode {
        none(100),
        leftTop(101),
        rightTop(102),
        leftBottom(103),
        rightBottom(104);
        private int value;
        private FloatMode(int value) {
            this.value = value;
        }
    }

    public void setTouchBoxListener(NougatBoxInfo listener){
        touchBoxListener=listener;
    }

    public NougatBoxInfo getTouchBoxListener() {
        return touchBoxListener;
    }

    public NougatShortcutLayout getShortcutLayout() {
        return shortcutLayout;
    }

    public int getPopViewHeight() {
        return popViewHeight;
    }

    public int getPopViewWidth() {
        return popViewWidth;
    }

}

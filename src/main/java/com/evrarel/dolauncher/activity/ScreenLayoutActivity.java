/*
 * Hosts ScreenLayoutFragment over a BlurView with a transparent toolbar. About 250 ms after
 * creation it posts an update-wallpaper event through NotificationCenter. Its own listener for
 * that topic invalidates the blur view so the blur is redrawn. The listener is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.evrarel.dolauncher.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.fragment.ScreenLayoutFragment;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.blur.BlurView;
import com.evrarel.frame.ActionBarHost;

public class ScreenLayoutActivity extends ActionBarHost {

    private BlurView blurView;

    /**
     * The Handler is built on the UI thread in onCreate, so the post runs there after 250 ms.
     * Every listener registered for the topic receives it, not only this activity.
     */
    private void scheduleWallpaperUpdate() {
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().post("topic_update_wallpaper", new BaseEvent());
                }
            },
        250);
    }

    /**
     * Reacts only to the update-wallpaper topic, and only once the blur view has been found; the
     * invalidate makes the blur redraw.
     */
    KeyValueCallback<BaseEvent> wallpaperListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String topic, BaseEvent value) {
            if ("topic_update_wallpaper".equals(topic) && blurView != null) {
                blurView.invalidate();
            }
        }
    };


    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_screen_layout, null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
            // The status bar is fully transparent (0), while the navigation bar is opaque black
            // (alpha 0xff).
            window.setNavigationBarColor(0xff000000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translation layout is pushed down by the status bar height so the visible toolbar
        // clears the status bar drawn over the content.
        if(toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setTitleTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_hide_search_sp, null));
            toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.transparent, null));
            View view = findViewById(R.id.translation_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.topMargin = DisplayUtils.getStatusBarHeight(this);
            view.setLayoutParams(params);
        }

        blurView = (BlurView) findViewById(R.id.screenGridView);

        showFragment(ScreenLayoutFragment.newInstance());

        // The listener is registered before the delayed post is scheduled, so it is in place when
        // the 250 ms event arrives.
        NotificationCenter.getInstance().register("topic_update_wallpaper", wallpaperListener);
        scheduleWallpaperUpdate();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register in onCreate, so NotificationCenter stops calling
        // this listener once the activity is destroyed.
        NotificationCenter.getInstance().unregister("topic_update_wallpaper", wallpaperListener);
        super.onDestroy();
    }
}

/*
 * Hosts a two-page ViewPager, with the main and second pallet pages inflated from layouts and two
 * dot indicators, and forwards refresh and state calls from its owner to those pages.
 * onFinishInflate binds the child views, builds the pages, sets the adapter and attaches a page
 * listener that moves the dots and refreshes the main page's sound mode on each page change. While
 * attached to a window it registers a receiver for wifi, connectivity, bluetooth, airplane,
 * ringer, volume and screen-off broadcasts. The receiver passes each change to a static
 * PalletVolumeUtils refresh, and on screen off it hides the PalletBox given through setListener.
 */
package com.evrarel.dolauncher.pallet;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.sharephone.ViewListPagerAdapter;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.util.DebugLog;

import java.util.ArrayList;

public class PalletContainer extends FrameLayout {
    private static final String TAG = PalletContainer.class.getSimpleName();

    public PalletContainer(Context context) {
        super(context);
        initContext(context);
    }
    public PalletContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public PalletContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    /**
     * The PalletBox the screen-off branch hides; set by setListener and cleared by clearListener.
     */
    protected PalletBox listener;

    private RelativeLayout dotLayout;
    private ViewPager viewPager;

    private PalletMainPage mainPage;
    private PalletSecondPage secondPage;

    private ImageView indicator1;
    private ImageView indicator2;
    /**
     * Only read in bindViews, so the dots start on the first page.
     */
    private int currentPage = 0;

    /**
     * Two pages only: index 0 selects the first dot, and any other index selects the second.
     */
    private void updateDots(int index) {
        if (indicator2 == null || indicator1 == null) return;
        indicator1.setImageResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_normal);
        indicator2.setImageResource(index == 0 ? R.drawable.dot_normal : R.drawable.dot_selected);
    }

    private void initContext(Context context) {

    }

    /**
     * Each handled action hands its change through PalletVolumeUtils to the PalletBox, and screen
     * off hides the box. The wifi state and network state actions are only logged, and
     * connectivity changes refresh the network state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                DebugLog.info(TAG, "->接受到wifi改变的广播1");
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                DebugLog.info(TAG, "->接受到wifi改变的广播2");
                PalletVolumeUtils.refreshPalletBoxNetwork();
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                DebugLog.info(TAG, "->接受到wifi改变的广播3");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                DebugLog.info(TAG, "->接受到蓝牙改变的广播");
                PalletVolumeUtils.refreshPalletBoxBluetooth();
            } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                DebugLog.info(TAG, "->飞行模式改变");
                PalletVolumeUtils.refreshPalletBoxAirplaneMode();
            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action) || "android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION".equals(action)) {
                DebugLog.info(TAG, "->声音模式改变");
                PalletVolumeUtils.refreshPalletBoxSound();
            } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
                DebugLog.info(TAG, "->声音大小改变");
                PalletVolumeUtils.refreshPalletBoxSound();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                DebugLog.info(TAG, "->屏幕关闭");
                // The box is hidden only if PalletVolumeUtils reports it as currently shown.
                if (PalletVolumeUtils.isPalletBoxShown()) {
                    listener.hide();
                }
            }
        }
    };


    private void afterBindViews() {

    }

    /**
     * Page order in the list is page order in the pager, so index 0 is the main page.
     */
    private void setPages(ArrayList<View> pages) {
        ViewListPagerAdapter viewPagers = new ViewListPagerAdapter(pages);
        viewPager.setAdapter(viewPagers);
    }

    private void bindViews() {
        // Runs from onFinishInflate, so the child ids exist; the two pages are inflated with no
        // parent and are added to the pager by the adapter.
        viewPager = (ViewPager) findViewById(R.id.palletViewPager);
        dotLayout = (RelativeLayout) findViewById(R.id.palletDotLayout);
        //inits the others
        mainPage = (PalletMainPage) View.inflate(getContext(), R.layout.ui_pallet_main, null);
        secondPage = (PalletSecondPage) View.inflate(getContext(), R.layout.ui_pallet_second, null);
        indicator1 = (ImageView) dotLayout.findViewById(R.id.pageIndicator1);
        indicator2 = (ImageView) dotLayout.findViewById(R.id.pageIndicator2);
        //set pages
        ArrayList<View> pages = new ArrayList<>();
        pages.add(mainPage);
        pages.add(secondPage);
        setPages(pages);
        // Called last because attachPager returns silently unless the dot layout and both
        // indicators are already bound.
        attachPager(viewPager, currentPage);
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Each call adds another page-change listener; it does nothing if the pager, dot layout or
     * either indicator is missing.
     */
    public void attachPager(ViewPager pager, int selectIndex) {
        if (dotLayout == null || pager == null || indicator1 == null || indicator2 == null) return;
        updateDots(selectIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                // 翻页时更新
                setMainPageRefresh(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    public void setListener(PalletBox listener) {
        this.listener = listener;
    }

    /**
     * Each forwarder below does nothing until bindViews has created the pages; this one passes the
     * flag to the main page's bluetooth-state update.
     */
    public void setMainPageSelected(boolean isSelected) {
        if (mainPage != null) {
            mainPage.updateBluetoothState(isSelected);
        }
    }

    public void resetMainPage() {
        if (mainPage != null) {
            mainPage.updateFlightMode();
        }
    }

    public void setMainPageActive(boolean isActive) {
        if (mainPage != null) {
            mainPage.updateRotateState(isActive);
        }
    }

    public void pauseMainPage() {
        if (mainPage != null) {
            mainPage.resetWriteSettingsPrompt();
        }
    }

    /**
     * Also called from the page listener with true on every page change.
     */
    public void setMainPageRefresh(boolean refresh) {
        if (mainPage != null) {
            mainPage.updateSoundMode(refresh);
        }
    }
    /**
     * 更新亮度
     */
    public void refreshMainPage() {
        if (mainPage != null) {
            mainPage.updateBrightness();
        }
    }

    /**
     * 刷新声音
     */
    public void refreshSecondPage() {
        if (secondPage != null) {
            secondPage.refreshVolumes();
        }
    }

    public void scrollMainPageFirst() {
        if (mainPage != null) {
            mainPage.updateFlashLightState();
        }
    }

    /**
     * Full refresh: every component status on the main page, then every volume row on the second
     * page.
     */
    public void refreshAllPages() {
        if (mainPage != null) {
            mainPage.updateAllComponentStatus();
        }
        if (secondPage != null) {
            secondPage.refreshVolumes();
        }
    }

    public PalletMainPage getMainPage() {
        return mainPage;
    }

    public PalletSecondPage getSecondPage() {
        return secondPage;
    }

    /**
     * Returns to the main page; if the page changes, the page listener updates the dots and
     * refreshes the sound mode.
     */
    public void resetPager() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered only while the view is attached, so broadcasts are handled
        // only in that window; onDetachedFromWindow removes it through the LauncherUtils helper.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LauncherUtils.unregisterReceiver(getContext(), receiver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The pages and indicators exist only after this, so the forwarding methods are no-ops
        // before inflation finishes.
        bindViews();
        afterBindViews();
    }

    public void stopMainPage() {
        if (mainPage != null) {
            // Forwards to the main page's wifi-changed notification.
            mainPage.notifyWifiChanged();
        }
    }

    public void setViewPagerCanScroll() {
        if (null != viewPager) {
            // A touch listener that returns false consumes nothing, so the ViewPager still handles
            // swipes; it replaces any touch listener set on the pager before.
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }
}

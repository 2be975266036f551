package com.evrarel.dolauncher.pallet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrarel.anolelauncher.R;

/**
 * The quick-settings panel over the top of the home screen. It holds the PalletContainer and
 * passes each change that the system reports to the page that shows it.
 */
public class PalletBox extends FrameLayout {
    private PalletContainer container;

    public PalletBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (PalletContainer) findViewById(R.id.palletContainer);
        container.setListener(this);
    }

    /** Shows the main page, every toggle and slider read afresh. */
    public void show() {
        syncState();
        syncViews();
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** The network changed: the Wi-Fi toggle. */
    public void refresh() {
        container.stopMainPage();
    }

    /** Bluetooth turned on or off. */
    public void update() {
        container.setMainPageSelected(true);
    }

    /** Airplane mode changed. */
    public void reload() {
        container.resetMainPage();
    }

    /** Reads every toggle and slider again; a refused write may open its settings screen again. */
    public void syncState() {
        container.pauseMainPage();
        container.refreshAllPages();
    }

    /** Back to the main page. */
    public void syncViews() {
        container.resetPager();
    }

    /** The ringer mode or a volume changed: the sound mode, and with it the volume sliders. */
    public void invalidateState() {
        container.setMainPageRefresh(true);
    }

    /** The sound mode was read or set: the volume sliders follow it. */
    public void refreshViews() {
        container.refreshSecondPage();
    }

    /** The torch turned on or off: its icon. */
    public void refreshContent() {
        container.scrollMainPageFirst();
    }
}

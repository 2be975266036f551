package com.evrarel.dolauncher.lscreen.base;

import android.os.Bundle;
import android.view.View;

/**
 * The left screen, as the Launcher drives it: its view, and the Launcher's lifecycle and
 * scrolling passed on.
 */
public interface LScreenCallback {
    View getView();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle instanceState);

    void onBackPressed();

    /** The left screen became the current page. */
    void onShowScreen();

    /** The left screen stopped being the current page. */
    void onHideScreen();

    /** How much of the left screen shows: 1 when it fills the screen, 0 when it is gone. */
    void onScrollProgress(float progress);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

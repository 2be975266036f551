/*
 * Shows a transient overlay on top of other apps from a started service. For step -4 it builds a
 * full-screen guide view and fills in its texts. It then posts message 0x0101, which attaches the
 * view and fades its content in. Message 0x0100, sent after 5 s or at once on a tap, fades the
 * content out with the service as listener, and the end of that fade removes the view and stops
 * the service. Any other step hands the step string to a StepWindow instead, and startWithStep and
 * start2 build the intent that starts the service.
 */
package com.evrarel.dolauncher.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.view.StepWindow;

public class StepWindowService extends Service implements ViewPropertyAnimatorListener, OnClickListener {

    private StepWindow stepPanel;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private View guideView;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Attaches the guide, fades its content in, then schedules the fade-out 5000 ms
                // later.
                case 0x0101:

                    try {
                        // When the view is already attached from an earlier request, addView
                        // throws; the exception is ignored so the fade-in and the timer still run.
                        windowManager.addView(guideView, windowParams);
                    } catch (Exception e) {

                    }

                    View v = guideView.findViewById(android.R.id.content);
                    ViewCompat.setAlpha(v,0);
                    ViewCompat.animate(v)
                            .alpha(1)
                            .setDuration(300)
                            .setListener(null)
                            .start();
                    sendEmptyMessageDelayed(0x0100,5000);
                    break;
                // Fades out with this service as listener; onAnimationEnd then detaches the view
                // and calls stopSelf.
                case 0x0100:
                        ViewCompat.animate(guideView.findViewById(android.R.id.content))
                                .alpha(0)
                                .setDuration(300)
                                .setListener(StepWindowService.this)
                                .start();

                    break;
           }
        }
    };

    private void showGuide(int step,Context act){

        // The window parameters and the inflated view are built on the first call only and reused
        // afterwards; later calls just refresh the texts and show the guide again.
        if(windowManager == null){
            windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            windowParams = new WindowManager.LayoutParams();
            if(LauncherUtils.SDK_VERSION >= 19){
                // On API 19 and above the window type depends on overlay permission: TYPE_PHONE
                // when it is granted, TYPE_TOAST otherwise.
                windowParams.type = LauncherUtils.canDrawOverlays(this) ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            windowParams.format = PixelFormat.RGBA_8888;
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    |WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.height = WindowManager.LayoutParams.FILL_PARENT;
            windowParams.width = WindowManager.LayoutParams.FILL_PARENT;
            windowParams.gravity = Gravity.CENTER;


            guideView = LayoutInflater.from(this).inflate(R.layout.enable_accessability_guide_window,null);
            ((TextView)guideView.findViewById(android.R.id.title)).setText(R.string.app_final_name);
            // A tap anywhere on the guide goes to onClick, which hides it early.
            guideView.setOnClickListener(this);

        }
        // Only step -4 fills in the guide texts: the summary shows the off string, and the message
        // formats the app name into the usage stats guide.
        if(step == -4){
            guideView.findViewById(android.R.id.icon).setVisibility(View.VISIBLE);
            ((TextView)guideView.findViewById(android.R.id.summary)).setText(R.string.off);
            String msg = String.format(act.getString(R.string.enable_usage_stats_guide), act.getString(R.string.app_final_name));
            ((TextView)guideView.findViewById(android.R.id.message)).setText(msg);
        }
        handler.sendEmptyMessage(0x0101);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.AppDefaultTheme);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        try {
            // Any failure here, including a null intent or an error while building the window,
            // ends in the catch below and is only logged.
            String step = intent.getStringExtra("com.evrarel.applock.EXTRA_STEP");
            int stepInt = intent.getIntExtra("com.evrarel.applock.EXTRA_STEP_INT", 0);
            // Step -4 uses the built-in guide overlay; every other value goes to a StepWindow
            // built from the string extra, which is null when none was supplied.
            if (stepInt == -4) {
                showGuide(stepInt, this);
            } else {
                stepPanel = new StepWindow(this, step);
                stepPanel.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void start2(Context context, String step) {
        // Passes 0 as the numeric step, so the service always takes the StepWindow path.
        startWithStep(context, step, 0);
    }

    public static void startWithStep(Context context, String step, int stepInt) {
        Intent intent = new Intent(context, StepWindowService.class);
        if (step != null) {
            intent.putExtra("com.evrarel.applock.EXTRA_STEP", step);
        }
        intent.putExtra("com.evrarel.applock.EXTRA_STEP_INT", stepInt);
        context.startService(intent);
    }


    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        // Detaches only while the view is still attached, so removeView is not called for a view
        // the window manager does not hold.
        if (guideView.getParent() != null) {
            try {
                windowManager.removeView(guideView);
            } catch (Exception e) {
            }
        }
        stopSelf();
    }

    @Override
    public void onAnimationCancel(View view) {

    }

    @Override
    public void onClick(View view) {
        if(view == guideView){
            // Drops the pending timed fade-out and sends it now, so the guide fades out once
            // rather than twice.
            handler.removeMessages(0x0100);
            handler.sendEmptyMessage(0x0100);
        }

    }
}

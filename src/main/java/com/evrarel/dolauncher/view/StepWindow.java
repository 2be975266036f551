/*
 * Shows a full-screen overlay holding one text label that scales in, stays for 100ms, fades out
 * and then removes itself. show posts the add-and-animate step to the handler. When the scale-in
 * ends, hide is scheduled; when the fade-out ends, the view is removed and
 * LauncherUtils.startActivityByAction is called with the ACTION_STEP_REMOVED action. The window is
 * neither focusable nor touchable, so input passes through to what lies beneath, and it keeps the
 * screen on while shown.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.data.LauncherUtils;

public class StepWindow implements android.view.animation.Animation.AnimationListener {
    private View stepView;
    private TextView textView;
    LayoutInflater inflater;
    WindowManager windowManager;
    private Animation inAnimation;
    private Animation outAnimation;
    WindowManager.LayoutParams windowParams;
    private final byte [] lock = new byte[0];
    /**
     * Set as soon as showing starts, so a repeated show does nothing; cleared by startFadeOut.
     */
    private boolean visible = false;
    private String text;
    Context context;
    private Handler handler = new Handler();

    private View findView(int id) {
        return stepView.findViewById(id);
    }

    public StepWindow(Context ctx, String txt) {
        this.context = ctx;
        this.text = txt;
        init();
    }

    /**
     * If adding the overlay throws, visible is reset and removeView runs, so the removal action is
     * still sent.
     */
    private void showView() {
        if (!visible) {
            try {
                visible = true;
                if (stepView.getParent() == null) {
                    try {
                        windowManager.addView(stepView, windowParams);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        visible = false;
                        removeView();
                        return;
                    }
                }

                textView.startAnimation(inAnimation);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * The fade-out starts only when the view is attached; otherwise this path never reaches
     * removeView.
     */
    private void startFadeOut() {
        visible = false;
        if (stepView.getParent() != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    textView.startAnimation(outAnimation);
                }
            });
        }
    }

    /**
     * Errors from WindowManager.removeView are ignored so that the action is still sent
     * afterwards.
     */
    private void removeView() {
        try {
            if (stepView.getParent() != null) {
                try {
                    windowManager.removeView(stepView);
                } catch (Exception ex) {

                }
            }
            LauncherUtils.startActivityByAction(context, "com.evrarel.applock.ACTION_STEP_REMOVED");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both animations report to this object, and the callbacks tell them apart by identity. The
     * label starts invisible and appears when the scale-in starts.
     */
    public void init() {
        inflater = LayoutInflater.from(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        windowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        windowParams.format = -3;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.gravity = Gravity.CENTER;
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.step_window_scale_in);
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
        inAnimation.setDuration(300);
        outAnimation.setDuration(300);
        outAnimation.setAnimationListener(this);
        inAnimation.setAnimationListener(this);
        stepView = inflater.inflate(R.layout.step_window, null);
        textView = (TextView) findView(R.id.step_window_text);
        textView.setVisibility(View.INVISIBLE);
        textView.setText(text);
    }

    public void show() {
        synchronized (lock) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showView();
                }
            });
        }
    }

    public void hide() {
        synchronized (lock) {
            startFadeOut();
        }
    }


    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == inAnimation) {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any animation other than the fade-out is the scale-in, and its end queues hide 100ms later.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == outAnimation) {
            removeView();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 100);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

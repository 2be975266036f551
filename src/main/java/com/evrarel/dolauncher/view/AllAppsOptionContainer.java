/*
 * Relative layout that lets a registered back-key listener handle the back key before the input
 * method sees it. Back key releases go only to the listener, while every other key event follows
 * the normal pre-IME path.
 */
package com.evrarel.dolauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.android.launcher3.ExtendedEditText;

public class AllAppsOptionContainer extends RelativeLayout {
    private ExtendedEditText.OnBackKeyListener backKeyListener;

    public AllAppsOptionContainer(Context context){
        this(context,null);
    }

    public AllAppsOptionContainer(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public AllAppsOptionContainer(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is intercepted, so the press and all other keys reach super.
        // Without a listener the release is reported as unhandled.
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

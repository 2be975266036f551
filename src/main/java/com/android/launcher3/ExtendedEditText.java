package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * An EditText that offers the Back key to a listener before the input method takes it.
 */
public class ExtendedEditText extends EditText {
    /** Told of the Back key on a view; true when it took it. */
    public interface OnBackKeyListener {
        boolean onBackKey(View v);
    }

    private OnBackKeyListener backKeyListener;

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backKeyListener != null) {
            return backKeyListener.onBackKey(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}

package com.evrarel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrarel.common.R;

/**
 * A spinning wheel, with a message below it when one is given, over the current screen.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, CharSequence message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView messageView = (TextView) findViewById(R.id.loading_message);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Back and a touch outside close the dialog only when cancelable. */
    public void show(boolean cancelable) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        show();
    }
}

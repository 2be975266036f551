/*
 * Builds one `CustomAlertDialog` in the constructor. Each setter writes straight into that dialog
 * and returns this builder, so calls can chain. Title, message and buttons go through the dialog's
 * `controller` field, while cancel flags go to the dialog itself. `create()` builds the views
 * without showing them, and `show()` displays the dialog. A button listener receives that button's
 * `View` rather than the `DialogInterface`.
 */
package com.evrarel.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.evrarel.common.R;
import com.evrarel.dolauncher.view.CustomAlertDialog;

/**
 * Chained set-up of the app's alert dialog (CustomAlertDialog). A button click runs its
 * listener, if any, and then closes the dialog.
 */
public class DialogBuilder {

    private final Context context;
    private final CustomAlertDialog dialog;

    public DialogBuilder(Context context) {
        this.context = context;
        this.dialog = new CustomAlertDialog(context);
    }

    public DialogBuilder setTitle(int resId) {
        // `Context.getText` keeps any styling in the resource, unlike `getString`.
        return setTitle(context.getText(resId));
    }

    public DialogBuilder setTitle(CharSequence title) {
        dialog.controller.setTitle(title);
        return this;
    }

    public DialogBuilder setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public DialogBuilder setMessage(CharSequence message) {
        dialog.controller.setMessage(message);
        return this;
    }

    public DialogBuilder setPositiveButton(int textId, View.OnClickListener listener) {
        // Positive is wired to the view `dialog_button2` and negative to `dialog_button1`. These
        // ids decide which `View` a listener is handed, so swapping them would pass the wrong
        // button.
        return setButton(DialogInterface.BUTTON_POSITIVE, R.id.dialog_button2, textId, listener);
    }

    public DialogBuilder setNegativeButton(int textId, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, R.id.dialog_button1, textId, listener);
    }

    private DialogBuilder setButton(int which, final int viewId, int textId,
                                    final View.OnClickListener listener) {
        // For a null listener, no `DialogInterface` listener is created and null is passed on, so
        // the click does only what the controller does by itself.
        DialogInterface.OnClickListener onClick = listener == null ? null
                : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int button) {
                        // The button view is looked up when the click happens, by which point the
                        // dialog's views exist, rather than when the button is set.
                        listener.onClick(dialog.findViewById(viewId));
                    }
                };
        // `context.getText(textId)` resolves the label here, so `textId` must be a valid string
        // resource id.
        dialog.controller.setButton(which, context.getText(textId), onClick, null);
        return this;
    }

    public DialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /** Builds the dialog's views without showing it. */
    public DialogBuilder create() {
        dialog.create();
        return this;
    }

    public DialogBuilder show() {
        dialog.show();
        return this;
    }
}

/*
 * Builds and shows a themed alert dialog with an optional title, icon, message or custom view and
 * up to two text buttons. Callers create the dialog, for example through one of the static
 * showDialog helpers, and fill the AlertController with text, icon, view and button listeners
 * before show. On first show the dialog's onCreate runs installContent, which inflates the
 * dialog_alert_custom layout and binds each panel from the values stored so far. Button taps go
 * through ButtonHandler as Messages: the button's listener message first, then a dismiss message.
 * Key events are offered to the message scroll view before default dialog handling.
 */
package com.evrarel.dolauncher.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;

import java.lang.ref.WeakReference;

public class CustomAlertDialog extends Dialog {
    /**
     * Holds all content and view references; the dialog forwards onCreate and key events to it.
     */
    public AlertController controller;

    public int style;

    /**
     * Requested panel height in dp, handed to the controller; 0 or less makes setupView pick a
     * default height.
     */
    public int heightDp;

    /**
     * Stores content set before creation and, once installContent has run, the views it was bound
     * to. setTitle, setMessage and setIcon also update the live view when it already exists, while
     * button text and the custom view are read only once, in setupView.
     */
    public static class AlertController implements View.OnClickListener {
        public CharSequence message;
        public CharSequence title;
        public Drawable icon;
        /**
         * 0 means no resource icon, and setupTitle then falls back to the icon drawable.
         */
        public int iconResId = 0;
        public View customView;
        /**
         * When true, setupView applies the four padding fields to the custom panel; setCustomView
         * resets it to false.
         */
        public boolean hasCustomPadding;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public int paddingBottom;
        Context context;
        DialogInterface dialog;
        Window window;
        ScrollView scrollView;
        public CharSequence positiveButtonText;
        /**
         * Template sent as a copy when the positive button is clicked; null means a click only
         * dismisses.
         */
        Message positiveButtonMessage;
        public CharSequence negativeButtonText;
        Message negativeButtonMessage;
        Handler handler;
        TextView positiveButton;
        TextView negativeButton;
        TextView messageView;
        public ListView listView;
        View titleGap;
        ImageView iconView;
        TextView titleView;
        public View customTitleView;
        /**
         * Panel height in dp; 0 or less selects the title-dependent default in setupView.
         */
        public int customHeight;
        View spacer;

        public int style;

        /**
         * The ButtonHandler holds the dialog only weakly. It is built with Handler's default
         * constructor, so the constructing thread must have a Looper.
         */
        public AlertController(Context context, DialogInterface di, Window window, int style, int height) {
            this.context = context;
            this.dialog = di;
            this.handler = new ButtonHandler(di);
            this.window = window;
            this.customHeight = height;
            this.style = style;
        }

        /**
         * Binds the message text view inside the scroll view. The scroll view is stored before the
         * null check, so key handling works even without a message view. With no message, both the
         * text view and the scroll view are hidden, leaving the space to the custom view.
         */
        private void setupContentScroll(LinearLayout parentPanel) {
            ScrollView scrollView = (ScrollView)findButtonView(R.id.dialog_content_scroll_view);
            scrollView.setFocusable(false);
            this.scrollView = scrollView;
            TextView textView = (TextView) window.findViewById(R.id.dialog_content_message);
            if (textView == null) {
                return;
            }
            this.messageView = textView;
            if (message != null) {
                textView.setText(message);
            } else {
                textView.setVisibility(View.GONE);
                scrollView.removeView(textView);
                scrollView.setVisibility(View.GONE);

            }
        }

        /**
         * Used when only one button is visible. Width -1 is MATCH_PARENT and weight 0 drops the
         * weighted split, so the lone button spans the row with centered gravity.
         */
        private void centerButtonText(TextView button) {
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.weight = 0.0f;
            params.width = -1;
            button.setLayoutParams(params);
        }

        private View findButtonView(int viewId) {
            return  window.findViewById(viewId);
        }

        /**
         * Sizes the parent panel, then fills the content, the buttons, the title and the custom
         * panel in that order. Height: customHeight <= 0 gives 142dp without a title or 182dp with
         * one; otherwise customHeight dp is used. For example, customHeight 0 with title "Delete"
         * gives dpToPx(182). Width comes from the custom_alert_dialog_min_width dimension, and
         * both values are clamped to the screen size.
         */
        private void setupView() {
            LinearLayout parentPanel = (LinearLayout)findButtonView(R.id.dialog_parent_panel);
            ViewGroup.LayoutParams params = parentPanel.getLayoutParams();
            int screenHeight = DisplayUtils.getScreenHeight(context);
            int screenWidth = DisplayUtils.getScreenWidth(context);
            int height = 0;
            int width = 0;
            if (customHeight <= 0) {
                if (TextUtils.isEmpty(title)) {
                    height = DisplayUtils.dpToPx(context, 142);
                } else {
                    height = DisplayUtils.dpToPx(context, 182);
                }
            } else {
                height = DisplayUtils.dpToPx(context, customHeight);
            }
            width = context.getResources().getDimensionPixelSize(R.dimen.custom_alert_dialog_min_width);
            params.width = width < screenWidth? width : screenWidth;
            params.height = height < screenHeight? height : screenHeight;
            parentPanel.setLayoutParams(params);
            LinearLayout contentPanel = (LinearLayout) findButtonView(R.id.dialog_bottom_panel);
            setupContentScroll(contentPanel);
            LinearLayout topPanel = (LinearLayout) findButtonView(R.id.dialog_top_panel);
            boolean hasButton = setupButtons();
            boolean hasTitle = setupTitle(topPanel);
            View buttonPanel = findButtonView(R.id.dialog_button_panel);
            if (!hasButton) {
                buttonPanel.setVisibility(View.GONE);
            }
            RelativeLayout customPanel = (RelativeLayout) window.findViewById(R.id.dialog_custom_content);
            if (customView != null) {
                customPanel.setVisibility(View.VISIBLE);
                // The view is added with match-parent width and wrap-content height. customView
                // must not already have a parent, since addView throws in that case.
                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                customPanel.addView(customView, frameParams);
                if (hasCustomPadding) {
                    customPanel.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                }
                // With both a custom view and a list, weight 0 keeps the custom panel at its
                // wrap-content height instead of sharing leftover space. The cast assumes the
                // layout puts the custom panel in a LinearLayout.
                if (listView != null) {
                    ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
                }
            } else {
                customPanel.setVisibility(View.GONE);
            }
            if (hasTitle && message == null) {
                if (customView == null && listView != null) {
                }
            }
            return;
        }

        /**
         * Returns false only when there is no custom title view and the title text is empty; in
         * that case the whole top panel is hidden. A custom title view is inserted at index 0 of
         * the top panel and replaces the built-in title template. For a text title, iconResId > 0
         * wins over the icon drawable, and with neither set the icon and its gap are hidden. A
         * negative iconResId with no drawable leaves both as the layout declares them.
         */
        private boolean setupTitle(LinearLayout topPanel) {
            boolean hasTitle = true;
            if (customTitleView != null) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                topPanel.addView(
                        customTitleView, 0, lp);
                View titleTemplate = window.findViewById(R.id.dialog_title_template);
                titleTemplate.setVisibility(View.GONE);
            } else {
                final boolean hasTextTitle = !TextUtils.isEmpty(title);
                ImageView iconView = (ImageView)window.findViewById(R.id.dialog_title_icon);
                View titleGap = findButtonView(R.id.dialog_title_gap);
                this.iconView = iconView;
                this.titleGap = titleGap;
                if (hasTextTitle) {
                    TextView textView = (TextView) window.findViewById(R.id.dialog_title_text);
                    this.titleView = textView;
                    this.titleView.setText(title);
                    if (iconResId > 0) {
                        iconView.setImageResource(iconResId);
                        titleGap.setVisibility(View.VISIBLE);
                    } else if (icon != null) {
                        iconView.setImageDrawable(icon);
                        titleGap.setVisibility(View.VISIBLE);
                    } else if (iconResId == 0){
                        titleGap.setVisibility(View.GONE);
                        iconView.setVisibility(View.GONE);
                    }
                } else {
                    View titleTemplate = window.findViewById(R.id.dialog_title_template);
                    titleTemplate.setVisibility(View.GONE);
                    iconView.setVisibility(View.GONE);
                    topPanel.setVisibility(View.GONE);
                    hasTitle = false;
                }
            }
            return hasTitle;
        }

        /**
         * Returns true when at least one button has text. Click listeners are attached even to
         * buttons that stay hidden.
         */
        private boolean setupButtons() {
            // bit 2: button1 (negative) shown, bit 1: button2 (positive) shown
            int whichButtons = 0;
            negativeButton = (TextView) window.findViewById(R.id.dialog_button1);
            negativeButton.setOnClickListener(this);
            spacer = window.findViewById(R.id.dialog_spacer);
            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText.toString());
                negativeButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | 2;
            }

            positiveButton = (TextView) window.findViewById(R.id.dialog_button2);
            positiveButton.setOnClickListener(this);
            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveButtonText.toString());
                positiveButton.setVisibility(View.VISIBLE);
                whichButtons = whichButtons | 1;
            }

            // One visible button gets the single-button background, focus and no spacer. For
            // example, only positive text set gives whichButtons 1. With both buttons (3) they get
            // separate cancel and ok backgrounds with the spacer between them, and focus goes to
            // the positive one.
            if (whichButtons == 1) {
                centerButtonText(positiveButton);
                LollipopDrawablesCompat.setBackground(this.positiveButton, R.drawable.ripple_dialog_cancel_ok, null);
                positiveButton.requestFocus();
                spacer.setVisibility(View.GONE);
            } else if (whichButtons == 2) {
                centerButtonText(negativeButton);
                LollipopDrawablesCompat.setBackground(this.negativeButton, R.drawable.ripple_dialog_cancel_ok, null);

                negativeButton.requestFocus();
                spacer.setVisibility(View.GONE);
            } else if (whichButtons == 3) {
                LollipopDrawablesCompat.setBackground(this.negativeButton, R.drawable.ripple_dialog_cancel, null);
                LollipopDrawablesCompat.setBackground(this.positiveButton, R.drawable.ripple_dialog_ok, null);
                positiveButton.requestFocus();
                spacer.setVisibility(View.VISIBLE);
            }
            return whichButtons != 0? true:false;
        }
        /**
         * Must run before the window has content, because requestFeature fails once setContentView
         * has been called; CustomAlertDialog calls it from onCreate. FLAG_ALT_FOCUSABLE_IM is set
         * unless the custom view holds a text editor, so only dialogs with an editable field
         * interact with the soft keyboard.
         */
        public void installContent() {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            if (customView == null || !containsTextEditor(customView)) {
                window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            window.setContentView(R.layout.dialog_alert_custom);
            setupView();
        }

        /**
         * Before installContent only the id is kept, and setupTitle applies it later. Once the
         * views exist, a value <= 0 hides the icon and its gap.
         */
        public void setIcon(int resId) {
            iconResId = resId;
            if (iconView != null) {
                if (iconResId > 0) {
                    iconView.setImageResource(iconResId);
                    titleGap.setVisibility(View.VISIBLE);
                } else if (iconResId <=0 ) {
                    iconView.setVisibility(View.GONE);
                    titleGap.setVisibility(View.GONE);
                }
            }
        }

        /**
         * When no Message is given but a listener is, a Message is built with what = whichButton
         * and obj = listener for ButtonHandler to dispatch. Only BUTTON_POSITIVE and
         * BUTTON_NEGATIVE are accepted; any other id, BUTTON_NEUTRAL included, throws. Call this
         * before the dialog is created, because setupButtons reads the text only then.
         */
        public void setButton(int whichButton, CharSequence text,
                              DialogInterface.OnClickListener listener, Message msg) {
            if (msg == null && listener != null) {
                msg = handler.obtainMessage(whichButton, listener);
            }

            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE:
                    positiveButtonText = text;
                    positiveButtonMessage = msg;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    negativeButtonText = text;
                    negativeButtonMessage = msg;
                    break;
                default:
                    throw new IllegalArgumentException("Button does not exist");
            }
        }

        /**
         * Must be set before the dialog is created; also clears any earlier custom padding flag.
         */
        public void setCustomView(View view) {
            customView = view;
            hasCustomPadding = false;
        }

        public void setTitle(CharSequence text) {
            title = text;
            if (titleView != null) {
                titleView.setText(text);
            }
        }

        /**
         * Sends a copy of the stored Message, because a sent Message is recycled and the template
         * must survive later clicks. Every click dismisses the dialog, even one on a button
         * without a listener.
         */
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            }

            if (m != null) {
                m.sendToTarget();
            }

            // Post a message so we dismiss after the above handlers are executed
            handler.obtainMessage(1, dialog).sendToTarget();
        }

        public void setMessage(CharSequence msg) {
            this.message = msg;
            if (messageView != null) {
                this.messageView.setText(msg);
            }
        }

        /**
         * Lets the message scroll view use the key first. Returns false when there is no scroll
         * view or it ignored the key, so the dialog falls back to default handling.
         */
        public boolean handleKeyDown(int keyCode, KeyEvent event) {
            return scrollView != null && scrollView.executeKeyEvent(event);
        }

        public boolean handleKeyUp(int keyCode, KeyEvent event) {
            return scrollView != null && scrollView.executeKeyEvent(event);
        }

    }

    public CustomAlertDialog(Context context) {
        this(context, 0);
    }

    /**
     * Uses the AlertDialogTheme style. The window is captured before the controller is built
     * because the controller keeps it for all later view lookups.
     */
    public CustomAlertDialog(Context context, int height) {
        super(context, R.style.AlertDialogTheme);
        heightDp = height;
        window = getWindow();
        controller = new AlertController(getContext(), this, window, style, heightDp);
    }

    /**
     * Resource ids of 0 or less become null text. The CharSequence overload then skips those
     * buttons, and a null title hides the top panel.
     */
    public static Dialog showDialog(Context context, int titleId, int iconId, View customView, int positiveButtonTextId, int negativeButtonTextId, DialogInterface.OnClickListener listener) {
        CharSequence titleText = titleId > 0  ? context.getText(titleId) : null;
        CharSequence positiveText = positiveButtonTextId > 0? context.getText(positiveButtonTextId) : null;
        CharSequence negativeText = negativeButtonTextId > 0? context.getText(negativeButtonTextId) : null;
        return showDialog(context, titleText, iconId, customView, positiveText, negativeText, listener);
    }

    public static Dialog showDialog(Context context, int titleId, int iconId, CharSequence message, int positiveButtonTextId, int negativeButtonTextId, DialogInterface.OnClickListener listener) {
        CharSequence titleText = titleId > 0  ? context.getText(titleId) : null;
        CharSequence positiveText = positiveButtonTextId > 0? context.getText(positiveButtonTextId) : null;
        CharSequence negativeText = negativeButtonTextId > 0? context.getText(negativeButtonTextId) : null;
        return showDialog(context, titleText, iconId, message, positiveText, negativeText, listener);
    }

    /**
     * Builds, fills and shows the dialog in one call with a custom height in dp. One listener
     * serves both buttons and tells them apart by its which argument (BUTTON_POSITIVE or
     * BUTTON_NEGATIVE). Empty button text adds no button.
     */
    public static Dialog showDialog(Context context, CharSequence title, int iconId, View customView,
                                    CharSequence positiveButtonText, CharSequence negativeButtonText, int height, DialogInterface.OnClickListener listener) {
        CustomAlertDialog dlg = new CustomAlertDialog(context, height);
        dlg.controller.setTitle(title);
        dlg.controller.setIcon(iconId);
        dlg.controller.setCustomView(customView);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_POSITIVE, positiveButtonText, listener, null);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_NEGATIVE, negativeButtonText, listener, null);
        }
        dlg.show();
        return dlg;
    }

    /**
     * Same as the height overload, but passes height 0 so setupView picks the default.
     */
    public static Dialog showDialog(Context context, CharSequence title, int iconId, View customView,
                                    CharSequence positiveButtonText, CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
        CustomAlertDialog dlg = new CustomAlertDialog(context);
        dlg.controller.setTitle(title);
        dlg.controller.setIcon(iconId);
        dlg.controller.setCustomView(customView);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_POSITIVE, positiveButtonText, listener, null);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_NEGATIVE, negativeButtonText, listener, null);
        }
        dlg.show();
        return dlg;
    }

    /**
     * Message variant: with no custom view the custom panel is hidden and the message scroll area
     * shows.
     */
    public static Dialog showDialog(Context context, CharSequence title, int iconId, CharSequence message,
                                    CharSequence positiveButtonText, CharSequence negativeButtonText, DialogInterface.OnClickListener listener) {
        CustomAlertDialog dlg = new CustomAlertDialog(context);
        dlg.controller.setTitle(title);
        dlg.controller.setIcon(iconId);
        dlg.controller.setMessage(message);

        if (!TextUtils.isEmpty(positiveButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_POSITIVE, positiveButtonText, listener, null);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            dlg.controller.setButton(Dialog.BUTTON_NEGATIVE, negativeButtonText, listener, null);
        }
        dlg.show();
        return dlg;
    }

    Window window;
    /**
     * Searches the view tree depth-first, children from last to first, and stops at the first view
     * whose onCheckIsTextEditor is true, for example an EditText nested in a LinearLayout.
     */
    static boolean containsTextEditor(View view) {
        boolean ret = false;
        if (view.onCheckIsTextEditor()) {
            ret = true;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for (int i = group.getChildCount() - 1; i>= 0; i--) {
                if (containsTextEditor(group.getChildAt(i))) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * Content is installed here rather than in the constructor so that every setter called before
     * show is applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (controller.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.handleKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Static and holding the dialog weakly, so the handler itself does not keep the dialog alive;
     * dialogRef.get() may return null after collection, and that null reaches the listener.
     * Listener messages carry the button id in what and the listener in obj. The dismiss request
     * from onClick uses what = 1 with the dialog as obj, which does not clash with the negative
     * button constants.
     */
    private static final class ButtonHandler extends Handler {
        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE:
                    if (msg.obj != null) ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                case 1:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                    break;
            }
        }
    }
}

/*
 * Runs the guest sharing screen. A toolbar shows the current guest, a popup lets the user pick,
 * add or delete guests, a search mode forwards typed text to SharePhoneFragment, and a lock
 * pattern panel can cover the content. The current guest is held as currentGuest plus
 * currentGuestId, and each change goes through setCurrentGuest, which also stores the id in
 * preferences. Adds and deletes post handler messages 4352 and 4353, which reload the list, pick
 * the current guest, refresh the name and post a topic_switch_guest event. onCreate must find its
 * views before restoreState loads the guests and shows the fragment.
 */
package com.evrarel.dolauncher.sharephone;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.dao.GuestDao;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.dolauncher.model.GuestModel;
import com.evrarel.dolauncher.util.DisplayUtils;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.dolauncher.view.GuestPopupWindow;
import com.evrarel.frame.ActionBarHost;
import com.evrarel.frame.BaseFragment;
import com.evrarel.lock.pattern.LockPatternProxy;

import java.util.ArrayList;

public class SharePhoneActivity extends ActionBarHost
        implements TextWatcher, View.OnClickListener, GuestPopupWindow.OnGuestActionListener,
        LockPatternProxy.ResultCallback {

    private ArrayList<GuestModel> guestList = new ArrayList<>();
    protected boolean searchMode = false;
    private View leftLockLayout;
    private LockPatternProxy lockView;
    private RelativeLayout toolBarLayout;

    private LinearLayout searchLayout;
    private ImageView searchBackView;
    private EditText searchInput;
    private ImageView searchView;
    private String currentGuestId;
    private GuestModel currentGuest;
    private TextView guestNameView;
    private FrameLayout userNameLayout;
    private LinearLayout guestSwitchLayout;
    private RelativeLayout actionBarLayout;
    private boolean searchShown = false;
    private View translationLayout;
    private ImageView navigationView;

    /**
     * Adding a guest sends 4352 with the new guest list; deleting sends 4353 with the id of the
     * guest that was current. Removing pending messages with the same code first collapses a burst
     * of requests into one refresh.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4352:
                    handler.removeMessages(4352);
                    updateGuests(msg);
                    SharePhoneHelper.postSwitchGuestEvent("topic_switch_guest", currentGuest);
                    break;
                case 4353:
                    handler.removeMessages(4353);
                    handleGuestSwitch(msg);
                    SharePhoneHelper.postSwitchGuestEvent("topic_switch_guest", currentGuest);
                    break;
            }
        }
    };

    @Override
    public View createContentView() {
        return View.inflate(this, R.layout.activity_share_phone, null);
    }

    @Override
    public void onMenuItemClick(int itemId) {
        if (itemId == R.id.lock_board_menus_forget_passwd) {
            startActivity(GuideActivity.newIntent(this, 4098));
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every queued guest message so none reaches the views after the activity is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets loadGuests recover the selection after recreation when the intent carries no id.
        outState.putString("current_guest_id", currentGuestId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Window features must be requested before super.onCreate, which sets the content view.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        View contentView = findViewById(R.id.rootView);
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        leftLockLayout = contentView.findViewById(R.id.leftLockLayout);
        translationLayout = contentView.findViewById(R.id.translation_layout);
        lockView = (LockPatternProxy) contentView.findViewById(R.id.lock);

        toolBarLayout = (RelativeLayout) contentView.findViewById(R.id.showToolBarLayout);
        navigationView = (ImageView)contentView.findViewById(R.id.showNavigation);
        guestSwitchLayout = (LinearLayout) contentView.findViewById(R.id.showGuestSwitchLayout);
        guestNameView = (TextView) contentView.findViewById(R.id.showGuestTV);
        searchView = (ImageView) contentView.findViewById(R.id.showSearchView);
        userNameLayout = (FrameLayout) contentView.findViewById(R.id.userNameFrameLayout);

        View actionbarMarginView = contentView.findViewById(R.id.domo_activity_actionbar_margin);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionbarMarginView.getLayoutParams();
        int defaultHeight = getResources()
                .getDimensionPixelSize(android.support.design.R.dimen.abc_action_bar_default_height_material);
        // The margin view spans the action bar plus the status bar, because the layout draws under
        // the status bar; with a 168 px default height and a 72 px status bar it is 240 px tall.
        lp.height = defaultHeight + DisplayUtils.getStatusBarHeight(this);
        actionbarMarginView.setLayoutParams(lp);

        FrameLayout appInfoLayout = (FrameLayout) contentView.findViewById(R.id.lock_board_appinfo);
        ImageView appIconView = new ImageView(this);
        appIconView.setImageResource(R.drawable.ic_app);
        int iconSize = DisplayUtils.dpToPx(this, 52);
        FrameLayout.LayoutParams iconLP = new FrameLayout.LayoutParams(iconSize, iconSize);
        iconLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        iconLP.topMargin = DisplayUtils.dpToPx(this, 85);
        appInfoLayout.addView(appIconView, iconLP);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lockView.setPaddingRelative(0, DisplayUtils.dpToPx(this, 20), 0, DisplayUtils.dpToPx(this, 10));
        } else {
            lockView.setPadding(0, DisplayUtils.dpToPx(this, 20), 0, DisplayUtils.dpToPx(this, 10));
        }
        lockView.setBackgroundResource(R.color.transparent);
        lockView.setResultCallback(this);
        // Starts with the lock panel hidden and the content layer visible.
        setSearchShown(false);

        userNameLayout.setOnClickListener(this);
        navigationView.setOnClickListener(this);
        actionBarLayout = (RelativeLayout) contentView.findViewById(R.id.customActionBarLayout);
        RelativeLayout.LayoutParams actionBarlayoutParams = (RelativeLayout.LayoutParams) actionBarLayout
                .getLayoutParams();
        actionBarlayoutParams.leftMargin = DisplayUtils.dpToPx(this, 24);
        actionBarlayoutParams.rightMargin = DisplayUtils.dpToPx(this, 24);
        // Pushes the custom action bar below the status bar, matching the fullscreen layout flags
        // set above.
        actionBarlayoutParams.topMargin = DisplayUtils.getStatusBarHeight(this);
        actionBarLayout.setLayoutParams(actionBarlayoutParams);

        int margin = DisplayUtils.getScreenWidth(this);
        LinearLayout.LayoutParams usernameLayoutParams = (LinearLayout.LayoutParams) userNameLayout.getLayoutParams();
        // Keeps the name area out of the right third of the screen; on a 1080 px wide screen the
        // margin is 360 px.
        usernameLayoutParams.rightMargin = margin / 3;
        userNameLayout.setLayoutParams(usernameLayoutParams);

        searchLayout = (LinearLayout) contentView.findViewById(R.id.searchLayout);
        searchBackView = (ImageView) contentView.findViewById(R.id.searchBack);
        searchInput = (EditText) contentView.findViewById(R.id.searchInput);
        setupActionBar();
        setSearchMode(false);
        // Runs last because it fills guestNameView and shows the fragment, both of which need the
        // views found above.
        restoreState(savedInstanceState);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Whatever animations a caller asks for, the dialog appear and disappear animations are
        // used instead.
        super.overridePendingTransition(R.anim.custom_dialog_appear, R.anim.custom_dialog_disappear);
    }

    @Override
    public void onGuestSelected(int position, GuestModel guestModel) {

        // A selection from the popup updates the state and the toolbar directly, with no handler
        // round trip.
        setCurrentGuest(guestModel);
        showGuest(guestModel);
        SharePhoneHelper.postSwitchGuestEvent("topic_switch_guest", currentGuest);
    }

    @Override
    public void onGuestLongPressed(int position, GuestModel guestModel) {
    }

    @Override
    public void onGuestsSubmitted(ArrayList<String> userIds, String currentGuest) {
        // An empty list does nothing; otherwise the deletion happens only after the user confirms.
        if (!LauncherUtils.isEmpty(userIds)) {
            confirmDeleteGuest(userIds, currentGuest);
        }
    }

    @Override
    public void onManageClicked() {
        showAddGuestDialog();
    }

    @Override
    public void onClick(View v) {
        if (v == searchView) {
            setSearchMode(true);
        } else if (v == userNameLayout || v == navigationView) {
            showGuestPopup(guestList, v);
        } else if (v == searchBackView) {
            setSearchMode(false);
        }

    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // Entering search hides the toolbar, clears and focuses the input and opens the keyboard;
        // leaving does the reverse. The text is cleared before the watcher is added and after it
        // is removed, so clearing never starts a search. The search button is unhooked while
        // search is open so it cannot enter search again.
        if (searchMode) {
            searchLayout.setVisibility(View.VISIBLE);
            toolBarLayout.setVisibility(View.GONE);
            searchBackView.setOnClickListener(this);
            searchInput.setText("");
            searchInput.requestFocus();
            searchInput.addTextChangedListener(this);
            searchView.setOnClickListener(null);
            LauncherUtils.showSoftInput(this, searchInput);
        } else {
            searchLayout.setVisibility(View.GONE);
            toolBarLayout.setVisibility(View.VISIBLE);
            searchBackView.setOnClickListener(null);
            searchInput.removeTextChangedListener(this);
            searchInput.setText("");
            searchInput.clearFocus();
            searchView.setOnClickListener(this);
            LauncherUtils.hideSoftInput(this, searchInput);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Typing triggers a search only when the shown fragment is a SharePhoneFragment; otherwise
        // the text is ignored.
        if (getCurrentFragment() == null || !(getCurrentFragment() instanceof SharePhoneFragment)) {
            return;
        }
        ((SharePhoneFragment) getCurrentFragment()).search(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    private void restoreState(Bundle savedInstanceState) {
        guestList = loadGuests(savedInstanceState);
        showGuest(currentGuest);
        // The fragment receives the resolved guest id through its arguments.
        BaseFragment fragment = SharePhoneFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("current_guest_id", currentGuestId);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void handleGuestSwitch(Message msg) {
        // msg.obj is the id of the guest that was current when the deletion was confirmed, and
        // String.valueOf turns a null into the text null. The list is reread from GuestDao, and
        // the guest nearest that id becomes current.
        String userId = String.valueOf(msg.obj);
        guestList = GuestDao.queryAllGuests();
        GuestModel guest = SharePhoneHelper.getGuestNearestUserId(this, userId);
        setCurrentGuest(guest);
        showGuest(currentGuest);
    }

    private void addGuest(String guestName, EditText editText) {
        ArrayList<GuestModel> guests = null;
        // An empty name calls getOrCreateGuests without a name, and the resulting list is posted
        // as message 4352.
        if (TextUtils.isEmpty(guestName)) {
            guests = SharePhoneHelper.getOrCreateGuests(false, this);
            handler.sendMessage(handler.obtainMessage(4352, guests));
            LauncherUtils.hideSoftInput(this, editText);
        } else {
            // A name made only of spaces does nothing and leaves the keyboard as it is; a name
            // already used as a nickname shows a toast instead of adding a guest.
            if (com.evrarel.dolauncher.util.LauncherUtils.hasNonSpace(guestName)) {
                boolean hasSameName = GuestDao.hasNickName(guestName);
                if (hasSameName) {
                    LauncherUtils.showToast(this, R.string.repeat_nick_name);
                } else {
                    if (!TextUtils.isEmpty(guestName)) {
                        guests = SharePhoneHelper.getOrCreateGuests(false, this, guestName);
                        handler.sendMessage(handler.obtainMessage(4352, guests));
                        LauncherUtils.hideSoftInput(this, editText);
                    }
                }
            }
        }
    }

    private void setCurrentGuest(GuestModel guest) {
        this.currentGuest = guest;
        // The guest must not be null, as its id is read at once; the id is saved as a preference
        // so the next launch can start from it.
        this.currentGuestId = this.currentGuest.getUserId();
        LauncherUtils.setStringPref(this, "current_guest_id", currentGuestId);
    }

    private ArrayList<GuestModel> loadGuests(Bundle savedInstanceState) {
        // Loading must yield at least one guest; an empty result throws and aborts onCreate.
        ArrayList<GuestModel> guests = SharePhoneHelper.getOrCreateGuests(true, this);
        if (LauncherUtils.isEmpty(guests)) {
            throw new IllegalArgumentException("SharePhoneActivity : the status of current user is illegal!");
        }
        Intent intent = getIntent();
        // The id comes from the first non-empty source in this order: intent extra, saved state,
        // stored preference, then the first guest in the list. For example, a fresh start with no
        // extra and no preference selects guests.get(0).
        if (intent != null) {
            currentGuestId = intent.getStringExtra("current_guest_id");
        }

        if (TextUtils.isEmpty(currentGuestId) && savedInstanceState != null) {
            currentGuestId = savedInstanceState.getString("current_guest_id");
        }

        if (TextUtils.isEmpty(currentGuestId)) {
            currentGuestId = LauncherUtils.getStringPref(this, "current_guest_id");
        }
        if (TextUtils.isEmpty(currentGuestId)) {
            currentGuestId = guests.get(0).getUserId();
        }
        // Stores the resolved id so a later start without an extra picks the same guest.
        LauncherUtils.setStringPref(this, "current_guest_id", currentGuestId);
        currentGuest = SharePhoneHelper.findGuestByUserId(guests, currentGuestId);
        return guests;
    }

    private void updateGuests(Message msg) {
        // msg.obj carries the guest list built by addGuest; SharePhoneHelper then chooses the
        // current guest from it.
        guestList = (ArrayList<GuestModel>) msg.obj;
        GuestModel guestModel = SharePhoneHelper.getCurrentGuest(this, guestList);
        setCurrentGuest(guestModel);
        showGuest(currentGuest);
    }

    private void confirmDeleteGuest(final ArrayList<String> userIds, final String currentGuest) {
        CustomAlertDialog.showDialog(this, R.string.title_del_guest, 0, getText(R.string.delete_user_tip),
                R.string.title_yes, R.string.title_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {

                            // Only the positive button deletes; cancel leaves the guests
                            // untouched.
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteGuest(userIds, currentGuest);
                                break;
                        }
                    }
                });
    }

    private void deleteGuest(ArrayList<String> userIds, String currentGuest) {
        SharePhoneHelper.deleteGuests(userIds);
        // The refresh runs later on the handler, after the deletion call has returned.
        handler.sendMessage(handler.obtainMessage(4353, currentGuest));
    }

    private void showAddGuestDialog() {
        View view = View.inflate(this, R.layout.layout_dialog_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialogEditText);
        // The hint shows a generated default name; leaving the field empty takes the empty-name
        // branch in addGuest.
        editText.setHint(SharePhoneHelper.getNewUserName(this));
        editText.requestFocus();
        Dialog dlg = CustomAlertDialog.showDialog(this, R.string.title_add_guest, 0, view, R.string.title_yes,
                R.string.title_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                editText.clearFocus();
                                addGuest(editText.getText().toString(), editText);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                LauncherUtils.hideSoftInput(SharePhoneActivity.this, editText);
                                break;
                        }
                    }
                });
        // Forces the keyboard open as the dialog appears so the user can type at once.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void showGuest(GuestModel guestModel) {
        // Shows the nickname, falling back to the account name when the nickname is empty.
        guestNameView.setText(TextUtils.isEmpty(guestModel.getNickName()) ? guestModel.getAccountName() : guestModel.getNickName());
        guestSwitchLayout.requestLayout();
    }

    private void showGuestPopup(ArrayList<GuestModel> guests, View anchorView) {
        // A new popup is built on each open from the current list and is given the current guest
        // id.
        GuestPopupWindow mGuestPopupWindow = new GuestPopupWindow(this, guests, currentGuestId);
        mGuestPopupWindow.setListener(this);
        mGuestPopupWindow.showAsDropDown(anchorView);
    }

    /**
     * Shows the lock layout when true, otherwise the content layout.
     */
    public void setSearchShown(boolean searchShown) {
        this.searchShown = searchShown;
        if (this.searchShown) {
            leftLockLayout.setVisibility(View.VISIBLE);
            translationLayout.setVisibility(View.GONE);
        } else {
            leftLockLayout.setVisibility(View.GONE);
            translationLayout.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On Lollipop and above the status bar stops being translucent, the content lays out
        // beneath the system bars, and both bars are drawn transparent. This is why onCreate adds
        // the status bar height to the top margins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window mWindow = getWindow();
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(Color.TRANSPARENT);
            mWindow.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onUnlockFailure() {

    }

    @Override
    public void onUnlockSuccess() {
        // Resets the pattern board for the next unlock, reveals the content layer and fades it
        // from transparent to opaque over 1000 ms, then sends a broadcast with the left screen
        // roll back action.
        lockView.setupPatternBoard();
        searchShown = false;
        leftLockLayout.setVisibility(View.GONE);
        translationLayout.setVisibility(View.VISIBLE);
        final ValueAnimator valueAnimator = ObjectAnimator.ofFloat(translationLayout, "alpha", 0f, 1f);
        valueAnimator.setDuration(1000);
        valueAnimator.start();
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (float) animation.getAnimatedValue();
                // On each frame the alpha is set and a hardware layer is kept on the layout while
                // the fade runs.
                translationLayout.setAlpha(currentValue);
                DisplayUtils.setHardwareLayer(translationLayout, true);
            }
        });
        Intent intent = new Intent("com.evrarel.dolauncher.roll.back.leftScreen");
        sendBroadcast(intent);
    }

}

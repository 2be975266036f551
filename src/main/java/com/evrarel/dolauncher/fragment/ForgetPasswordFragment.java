/*
 * Shows the forgotten-password screen and, when the base class reports setup done, starts the
 * guide activity with reset_password set to true, then finishes itself. FLAG_ACTIVITY_CLEAR_TOP
 * clears any activities above an existing guide instance in the task. A kill-launcher listener
 * registered in onCreate and removed in onDestroy finishes the activity when such an event
 * arrives.
 */
package com.evrarel.dolauncher.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.lock.SecureBaseFragment;

public class ForgetPasswordFragment extends SecureBaseFragment {

    public static ForgetPasswordFragment newInstance() {
        Bundle args = new Bundle();

        ForgetPasswordFragment fragment = new ForgetPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateContentView(inflater, container, savedInstanceState);

        LinearLayout automicView = (LinearLayout) findView(R.id.retrieve_automic);

        Context c = getContext();
        if (c != null) {
            // Padding is the small dimension on three sides and twice that on top; for example, 8
            // px gives 8, 16, 8 and 8.
            int savePadding = c.getResources().getDimensionPixelSize(R.dimen.PaddingSizeSmaller);
            // Relative padding from API 17 puts start and end on the right sides in right-to-left
            // layouts; older versions fall back to left and right.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                automicView.setPaddingRelative(savePadding, savePadding*2, savePadding, savePadding);
            } else {
                automicView.setPadding(savePadding, savePadding*2, savePadding, savePadding);
            }
        }
    }

    @Override
    public void onSetupDone() {

        Intent saveEmail;
        saveEmail = GuideActivity.newIntent(activity,
                4097);
        // Marks the request as a password reset through the reset_password extra.
        saveEmail.putExtra("reset_password", true);
        saveEmail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(saveEmail);

        // Finishing after the start keeps this screen out of the back stack.
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setTheme(R.style.AppTheme);
        actionBarHost.setTitle(R.string.forget_passwd_title);
        // Removed again in onDestroy; the listener finishes the activity on a kill-launcher event
        // with a payload.
        NotificationCenter.getInstance().register("topic_kill_launcher", killListener);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unregister("topic_kill_launcher", killListener);
        super.onDestroy();
    }

    private KeyValueCallback<BaseEvent> killListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String key, BaseEvent object) {

            if (object != null && "topic_kill_launcher".equals(key)) {
                activity.finish();
            }
        }
    };
}

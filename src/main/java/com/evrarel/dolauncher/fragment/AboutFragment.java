/*
 * Shows an about screen with the app's version, contact links and an update-notes dialog.
 * onCreateContentView reads the installed package's version name and writes it with a "v" prefix.
 * It gives three buttons a ripple background and routes clicks on them and on three contact icons
 * to the single onClick handler. onClick dispatches on view id to open a web page, start an email
 * or show the dialog. onCreate registers killListener on the kill-launcher topic and onDestroy
 * unregisters the same object, so it can finish the host activity only while this fragment exists.
 */
package com.evrarel.dolauncher.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.common.event.BaseEvent;
import com.evrarel.dolauncher.notification.KeyValueCallback;
import com.evrarel.dolauncher.notification.NotificationCenter;
import com.evrarel.dolauncher.data.LauncherUtils;
import com.evrarel.frame.BaseFragment;
import com.evrarel.graphics.drawables.LollipopDrawablesCompat;
import com.evrarel.widget.DialogBuilder;

public class AboutFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Ignores events with another key or a null payload; a non-null kill event finishes the
     * hosting activity, which takes this fragment down with it.
     */
    private KeyValueCallback<BaseEvent> killListener = new KeyValueCallback<BaseEvent>() {
        @Override
        public void put(String key, BaseEvent value) {
            if (value == null || !"topic_kill_launcher".equals(key)) {
                return;
            }

            activity.finish();
        }
    };

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Static so any activity can build it. The dialog has no title and one OK button with no click
     * handler, and back or a touch outside dismisses it. It is returned unshown; onClick calls
     * show() on it.
     */
    public static DialogBuilder createUpdateDialog(Activity ctx) {
        return new DialogBuilder(ctx)
                .setTitle((String) null)
                .setMessage(R.string.domo_update_content)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create();
    }

    @Override
    public void onMessage(int msgId, Message msg) {

    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against a
        // container.
        contentView = inflater.inflate(R.layout.fragment_about, null);

        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo;
        try {
            // Flag 0 asks only for basic package data, which includes versionName. If the lookup
            // fails, the stack trace is printed, the version text keeps its layout default, and
            // the rest of the setup still runs.
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            TextView tvAppVersion = (TextView) findView(R.id.about_app_version);
            tvAppVersion.setText(LauncherUtils.joinObjects("v",packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button aboutEmail = (Button) contentView.findViewById(R.id.about_email);
        Button aboutWeburl = (Button) contentView.findViewById(R.id.about_weburl);
        Button whatisnewBtn = (Button) contentView.findViewById(R.id.what_is_new);
        LollipopDrawablesCompat.setBackground(aboutEmail, R.drawable.ripple_background_demo, null);
        LollipopDrawablesCompat.setBackground(aboutWeburl, R.drawable.ripple_background_demo, null);
        LollipopDrawablesCompat.setBackground(whatisnewBtn, R.drawable.ripple_background_demo, null);

        ImageView facebookIV = (ImageView) contentView.findViewById(R.id.contact_facebook_iv);
        ImageView googleIV = (ImageView) contentView.findViewById(R.id.contact_google_iv);
        ImageView twitterIV = (ImageView) contentView.findViewById(R.id.contact_twitter_iv);

        // All six views share this fragment as listener, and onClick tells them apart by view id.
        aboutWeburl.setOnClickListener(this);
        aboutEmail.setOnClickListener(this);
        whatisnewBtn.setOnClickListener(this);
        facebookIV.setOnClickListener(this);
        googleIV.setOnClickListener(this);
        twitterIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.contact_facebook_iv) {
            // Each contact icon opens its fixed page through LauncherUtils.openUrl, using the host
            // activity as context.
            LauncherUtils.openUrl(activity, "https://www.facebook.com/ExampleHomeApp/");
        } else if (id == R.id.contact_google_iv) {
            LauncherUtils.openUrl(activity, "https://plus.google.com/u/0/communities/100000000000000000000");
        } else if (id == R.id.contact_twitter_iv) {
            LauncherUtils.openUrl(activity, "https://twitter.com/example_home_app");
        } else if (id == R.id.about_email) {
            LauncherUtils.sendEmail(activity, null);
        } else if (id == R.id.about_weburl) {
            LauncherUtils.openUrl(activity, "http://www.sampleapps.example");
        } else if (id == R.id.what_is_new) {
            // A new dialog is built on every tap; it uses getActivity() rather than the activity
            // field.
            createUpdateDialog(getActivity()).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy use the same listener object, so the
        // two calls must stay paired.
        NotificationCenter.getInstance().register("topic_kill_launcher", killListener);

        // actionBarHost can be null here, so the title is set only when a host is present.
        if (actionBarHost != null) {
            actionBarHost.setTitle(R.string.title_about);
        }
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().unregister("topic_kill_launcher", killListener);
        super.onDestroy();
    }
}

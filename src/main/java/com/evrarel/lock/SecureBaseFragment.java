package com.evrarel.lock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrarel.common.R;
import com.evrarel.frame.BaseFragment;
import com.evrarel.frame.util.AppUtils;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The forgotten-pattern screen. A code goes to the secure email saved by the guide, through the
 * device's mail app; typing it back within 30 minutes proves the owner, and onSetupDone() then
 * lets a new pattern be set. Only a hash of the code, tied to the email, is kept.
 */
public abstract class SecureBaseFragment extends BaseFragment {

	private static final long CODE_LIFETIME = 30 * 60 * 1000L;

	private EditText codeField;

	@Override
	public void onMessage(int what, Message msg) {
	}

	@Override
	public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.lock_retrieve, null);
		((TextView) findView(R.id.retrieve_email)).setText(SecurePrefs.getSecureEmail(activity));
		codeField = (EditText) findView(R.id.retrieve_code_edittext);
		findView(R.id.retrieve_send_code).setOnClickListener(this);
		findView(R.id.retrieve_confirm).setOnClickListener(this);
	}

	public abstract void onSetupDone();

	private void sendCode() {
		String email = SecurePrefs.getSecureEmail(activity);
		if (TextUtils.isEmpty(email)) {
			SecurePrefs.createDialog(activity, R.string.warning, R.string.secure_email_not_set, R.string.back);
			return;
		}
		String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
		SecurePrefs.saveSecureCode(activity, SecurePrefs.hashWithEmail(activity, code));
		SecurePrefs.saveCodeRequestTime(activity, System.currentTimeMillis());

		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
		mail.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.secure_code_mail_subject));
		mail.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.secure_code_mail_text, code));
		if (!AppUtils.startActivitySafely(activity, mail)) {
			SecurePrefs.createDialog(activity, R.string.warning, R.string.secure_no_mail_app, R.string.back);
		}
	}

	/**
	 * The code is used up once it matches; an expired or wrong one only shows a warning.
	 */
	private void checkCode() {
		String saved = SecurePrefs.getStringValue(activity, "secure_code");
		long requestTime = SecurePrefs.getLongValue(activity, "secure_code_request_time");
		String code = codeField.getText().toString().trim();
		if (TextUtils.isEmpty(saved) || System.currentTimeMillis() - requestTime > CODE_LIFETIME
				|| !saved.equals(SecurePrefs.hashWithEmail(activity, code))) {
			SecurePrefs.createDialog(activity, R.string.warning, R.string.secure_code_error, R.string.back);
			return;
		}
		SecurePrefs.removeValue(activity, "secure_code");
		SecurePrefs.removeValue(activity, "secure_code_request_time");
		onSetupDone();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.retrieve_send_code) {
			sendCode();
		} else if (id == R.id.retrieve_confirm) {
			checkCode();
		}
	}
}

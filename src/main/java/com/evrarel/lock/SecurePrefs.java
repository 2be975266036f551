/*
 * Static helpers over one private SharedPreferences file for the lock feature: typed writes, reads
 * with defaults, the recovery email, a secure code and its request time. Every write goes through
 * putValue, which commits synchronously. hashWithEmail appends the stored email to its input
 * before hashing, so its output changes whenever the email changes. An orientation check and a
 * one-button dialog factory sit alongside.
 */
package com.evrarel.lock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.evrarel.crypto.HashUtils;
import com.evrarel.widget.DialogBuilder;

/**
 * 通用存取
 * 
 */
public class SecurePrefs {

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	public static SharedPreferences getPrefs(Context context) {
		SharedPreferences pref = context.getSharedPreferences("secure_and_lock",
				Context.MODE_PRIVATE);
		return pref;
	}

	/**
	 * Picks the typed putter from the value's runtime class; null or any other type throws
	 * UnsupportedOperationException before anything is written.
	 */
	public static void putValue(Context context, String key, Object value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else
			throw new UnsupportedOperationException();

		// commit writes to disk before returning, so a following read sees the value.
		editor.commit();
	}

	/**
	 * Missing keys yield an empty string here and 0 in getLongValue.
	 */
	public static String getStringValue(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}
	
	public static long getLongValue(Context context, String key) {
		return getPrefs(context).getLong(key, 0);
	}
	
	public static void saveSecureEmail(Context context, String email) {
		putValue(context, "com.evrarel.lock.secure_email", email);
	}
	
	public static String getSecureEmail(Context context) {
		return getPrefs(context).getString("com.evrarel.lock.secure_email", "");
	}
	
	public static void saveSecureCode(Context context, String code) {
		putValue(context, "secure_code", code);
	}
	
	public static void saveCodeRequestTime(Context context, long time) {
		putValue(context, "secure_code_request_time", time);
	}
	
	public static void removeValue(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
	
	public static String hashWithEmail(Context context, String content) {
		String email = getSecureEmail(context);
		content += email;
		return HashUtils.digest(content).toUpperCase();
	}
	
	/**
	 * The single negative button has no listener, so it only closes the dialog; the dialog can
	 * also be cancelled.
	 */
	public static DialogBuilder createDialog(Activity activity, int titleResId, int msgResId, int buttonResId) {
		DialogBuilder builder = new DialogBuilder(activity);
		builder.setTitle(titleResId).setMessage(msgResId);
		builder.setNegativeButton(buttonResId, null);
		builder.setCancelable(true);
		DialogBuilder dialog = builder.show();
		return dialog;
	}
}

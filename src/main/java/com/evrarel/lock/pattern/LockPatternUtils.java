package com.evrarel.lock.pattern;

import android.content.Context;
import android.provider.Settings;

import com.evrarel.lock.SecurePrefs;

import java.util.List;

/**
 * Saves and checks the unlock pattern. Only a hash of the pattern is stored (see
 * LockPatternProxy.encodePassword), never the pattern itself.
 */
public class LockPatternUtils {

    private static final String KEY_PATTERN = "lock_pattern";

    public static boolean isLandscape(Context context) {
        return SecurePrefs.isLandscape(context);
    }

    /** Follows the system's touch-vibration setting. */
    public static boolean isTactileFeedbackEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
    }

    /** The dots in drawing order, each as its number 1 to 9 counted by rows. */
    private static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append((char) ('1' + cell.row * 3 + cell.column));
        }
        return sb.toString();
    }

    private static String hashPattern(Context context, List<LockPatternView.Cell> pattern) {
        return LockPatternProxy.encodePassword(context, patternToString(pattern));
    }

    public static void savePattern(Context context, List<LockPatternView.Cell> pattern) {
        SecurePrefs.putValue(context, KEY_PATTERN, hashPattern(context, pattern));
    }

    /** The hash of the saved pattern, or "" when none is saved. */
    public static String getPassword(Context context) {
        return SecurePrefs.getStringValue(context, KEY_PATTERN);
    }

    public static boolean checkPattern(Context context, List<LockPatternView.Cell> pattern) {
        String saved = getPassword(context);
        return saved.length() > 0 && saved.equals(hashPattern(context, pattern));
    }
}

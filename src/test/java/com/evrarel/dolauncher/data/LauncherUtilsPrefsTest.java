package com.evrarel.dolauncher.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherUtilsPrefsTest {

    @Test
    public void preferencesRoundTrip() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(LauncherUtils.hasPref(context, "flag"));
        LauncherUtils.setBooleanPref(context, "flag", true);
        assertTrue(LauncherUtils.getBooleanPref(context, "flag"));
        LauncherUtils.setStringPref(context, "grid", "45");
        assertEquals("45", LauncherUtils.getStringPref(context, "grid"));
        LauncherUtils.setIntPref(context, "count", 7);
        assertEquals(7, LauncherUtils.getIntPref(context, "count", 0));
        LauncherUtils.setFloatPref(context, "size", 1.5f);
        assertEquals(1.5f, LauncherUtils.getFloatPref(context, "size", 0f), 0f);
        assertTrue(LauncherUtils.hasPref(context, "flag"));
        LauncherUtils.removePref(context, "flag");
        assertFalse(LauncherUtils.hasPref(context, "flag"));
        assertFalse(LauncherUtils.getBooleanPref(context, "flag"));
    }
}

/*
 * Drives the pattern guide through Robolectric: each test starts the Launcher, takes the guide
 * intent it sends for a result, and builds GuideActivity from that intent. Patterns are entered as
 * synthetic touch strokes on the LockPatternView, and the main looper is idled after each stroke.
 * Results are checked through the board header, the stored password and the saved email. The
 * stored pattern and email carry state between steps: a later guide start or the forgotten-pattern
 * screen reads them back. draw and PATTERN are public so the demo runner can reuse them.
 */
package com.android.launcher3;

import static com.android.launcher3.LauncherTestSupport.installDefaultApps;
import static com.android.launcher3.LauncherTestSupport.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrarel.anolelauncher.R;
import com.evrarel.dolauncher.activity.GuideActivity;
import com.evrarel.dolauncher.view.CustomAlertDialog;
import com.evrarel.lock.SecurePrefs;
import com.evrarel.lock.pattern.LockPatternUtils;
import com.evrarel.lock.pattern.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The first-run guide that sets the pattern, and the forgotten-pattern screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {
    /** The pattern of the tests: the top row, then the middle of the right column. */
    public static final int[] PATTERN = {0, 1, 2, 5};

    /**
     * Set by every startWithGuide call, so after a second start it refers to the newer Launcher.
     * Tests read it for dialogs, for its finishing state and as a context for stored values.
     */
    private Launcher launcher;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application and package manager, so the apps are
        // installed again before every test.
        installDefaultApps();
    }

    /** Draws the dots, numbered 0 to 8 by rows, in one stroke. */
    public static void draw(LockPatternView view, int... dots) {
        // One cell is a third of the padded width, and the same size is used for rows, so the grid
        // is taken as square. For dot 5, column 5 % 3 = 2 and row 5 / 3 = 1, giving (left + 2.5
        // cell, top + 1.5 cell).
        float cell = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        long now = SystemClock.uptimeMillis();
        // Runs dots.length + 1 times, and the extra pass repeats the last dot as the lift. So {0,
        // 1, 2, 5} gives DOWN at 0, MOVE at 1, 2 and 5, and UP at 5.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getPaddingLeft() + (dot % 3 + 0.5f) * cell,
                    view.getPaddingTop() + (dot / 3 + 0.5f) * cell, 0));
        }
        // Lets the main thread run whatever the view posted while handling the stroke, before the
        // caller reads the header or the stored password.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.lock_board_header)).getText().toString();
    }

    /** Starts the Launcher and the guide it asks for. */
    private ActivityController<GuideActivity> startWithGuide() {
        launcher = startLauncher().get();
        // The Launcher asks for the guide with a result, so the request code and target class are
        // checked before the intent is reused.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Launcher.REQUEST_GUIDE, started.requestCode);
        assertEquals(GuideActivity.class.getName(), started.intent.getComponent().getClassName());
        // The same start is also queued as a plain started activity. Taking it here leaves later
        // getNextStartedActivity calls with only the starts a test causes itself.
        shadowOf(launcher).getNextStartedActivity();
        // setup runs the guide through create, start and resume with the Launcher's own intent.
        return Robolectric.buildActivity(GuideActivity.class, started.intent).setup();
    }

    @Test
    public void firstStartSetsThePatternTwiceThenOffersToBeTheHomeOnce() {
        ActivityController<GuideActivity> controller = startWithGuide();
        GuideActivity guide = controller.get();
        LockPatternView view = (LockPatternView) guide.findViewById(R.id.lock_board_patternview);
        // Three dots fall short of the four the message is formatted with, so the board asks
        // again.
        draw(view, 0, 1, 2);
        assertEquals(guide.getString(R.string.lockpattern_recording_incorrect_too_short, 4), header(guide));
        draw(view, PATTERN);
        // Four dots are taken as the first entry, and the header then asks for the same pattern
        // again.
        assertEquals(guide.getString(R.string.lockpattern_need_to_confirm), header(guide));
        draw(view, PATTERN);
        // The matching second entry stores the password and shows the layout for the recovery
        // email.
        assertFalse(LockPatternUtils.getPassword(guide).isEmpty());
        assertTrue(guide.findViewById(R.id.guide_security_layout).isShown());

        ((TextView) guide.findViewById(R.id.guide_security_email_edittext)).setText("me@example.com");
        guide.findViewById(R.id.guide_save_button).performClick();
        assertEquals("me@example.com", SecurePrefs.getSecureEmail(guide));
        // The guide closes after a delay, so two seconds of main-looper time are run before
        // checking that it is finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(guide.isFinishing());
        // The offer dialog is looked for only after the guide is torn down and the looper idled.
        // The Launcher must stay open while the offer shows.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        CustomAlertDialog offer = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.use_share_set_default_tip), offer.controller.message.toString());
        assertFalse(launcher.isFinishing());

        // A later start: the guide closes at once, and the offer is not made again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // A second Launcher starts over the stored pattern and still sends the guide, which
        // finishes at once.
        ActivityController<GuideActivity> again = startWithGuide();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown-dialog count taken before the restart must not grow, so the offer is made only
        // on the first start.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void twoDifferentPatternsDoNotSave() {
        GuideActivity guide = startWithGuide().get();
        LockPatternView view = (LockPatternView) guide.findViewById(R.id.lock_board_patternview);
        draw(view, PATTERN);
        // The second stroke adds dot 8, so the two entries differ: the header reports the mismatch
        // and the password stays empty.
        draw(view, 0, 1, 2, 5, 8);
        assertEquals(guide.getString(R.string.lockpattern_need_to_unlock_wrong), header(guide));
        assertEquals("", LockPatternUtils.getPassword(guide));
    }

    @Test
    public void backWithoutAPatternFinishesTheLauncher() {
        GuideActivity guide = startWithGuide().get();
        // Only a key-down is dispatched. With no pattern stored, the guide finishing takes the
        // Launcher with it.
        guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void forgottenPatternTakesTheCodeSentToTheSavedEmail() {
        ActivityController<GuideActivity> controller = startWithGuide();
        LockPatternView view = (LockPatternView) controller.get().findViewById(R.id.lock_board_patternview);
        draw(view, PATTERN);
        draw(view, PATTERN);
        // Read through the Launcher's context, so the comparison at the end uses the same context
        // after the reset.
        String saved = LockPatternUtils.getPassword(launcher);
        SecurePrefs.saveSecureEmail(launcher, "me@example.com");

        // The intent built with 4098 opens the screen that holds the code-sending and code-entry
        // views.
        GuideActivity forgot = Robolectric.buildActivity(GuideActivity.class, GuideActivity.newIntent(launcher, 4098)).setup().get();
        forgot.findViewById(R.id.retrieve_send_code).performClick();
        Intent mail = shadowOf(forgot).getNextStartedActivity();
        assertEquals("mailto:me@example.com", mail.getDataString());
        // The mail body must carry a six-digit code, and its first match is used for both attempts
        // below.
        Matcher code = Pattern.compile("\\d{6}").matcher(mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(code.find());

        TextView field = (TextView) forgot.findViewById(R.id.retrieve_code_edittext);
        // Picks a six-digit string sure to differ from the real code, so the first confirm must
        // fail. It is 000001 when the code is 000000, and 000000 otherwise.
        field.setText(code.group().equals("000000") ? "000001" : "000000");
        forgot.findViewById(R.id.retrieve_confirm).performClick();
        assertNull(shadowOf(forgot).getNextStartedActivity());
        assertFalse(forgot.isFinishing());

        field.setText(code.group());
        forgot.findViewById(R.id.retrieve_confirm).performClick();
        // The right code starts the reset intent and closes the retrieve screen, unlike the wrong
        // one above.
        Intent reset = shadowOf(forgot).getNextStartedActivity();
        assertTrue(forgot.isFinishing());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, reset).setup().get();
        assertFalse(guide.isFinishing());
        view = (LockPatternView) guide.findViewById(R.id.lock_board_patternview);
        // Bottom row, then the middle of the right column, drawn twice to set and confirm. It
        // differs from PATTERN, so the stored password must change.
        draw(view, 6, 7, 8, 5);
        draw(view, 6, 7, 8, 5);
        assertFalse(saved.equals(LockPatternUtils.getPassword(launcher)));
    }
}

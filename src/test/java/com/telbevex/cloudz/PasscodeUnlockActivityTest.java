/*
 * Tests PasscodeUnlockActivity's four flows, chosen by the requestCode extra: setting, changing,
 * removing and checking the passcode, plus the failed-attempt count, the lockout and the back key.
 * Each test starts with passcode 2468 stored and the lock on, and types entries with setText. The
 * screen reacts to each four-digit text at once, as the checks right after each call show. A
 * finished flow is read through status(), which expects the STATUS_LOGOUT result code and returns
 * the outcome from the "status" extra.
 */
package com.telbevex.cloudz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the passcode screen: its four flows, the failed-attempt count and the way out. */
@RunWith(CloudzTestRunner.class)
public class PasscodeUnlockActivityTest {

    private StorageManager storage;
    private PasscodeUnlockActivity activity;
    private EditText field;

    @Before
    public void lockIsOnWith2468() {
        storage = StorageManager.getInstance(RuntimeEnvironment.getApplication());
        storage.setPasscodeLock("2468");
        storage.setPasscodeLockActivated(true);
        // Clears earlier dialogs, so getLatestAlertDialog sees only this test's dialogs.
        ShadowDialog.reset();
    }

    /** Opens the screen as ContainerActivity does, with the request code as its extra. */
    private void open(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeUnlockActivity.class);
        intent.putExtra("requestCode", requestCode);
        // setup() takes the activity through create, start and resume, so the field exists before
        // it is looked up.
        activity = Robolectric.buildActivity(PasscodeUnlockActivity.class, intent).setup().get();
        field = (EditText) activity.findViewById(R.id.passcode_field);
    }

    private int status() {
        // Every finished flow in these tests sets the same result code. The outcome is told apart
        // only by the "status" extra, which reads -1 when missing.
        assertTrue(activity.isFinishing());
        assertEquals(PasscodeUnlockActivity.STATUS_LOGOUT, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getIntExtra("status", -1);
    }

    private static String lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idles the main looper, so any work queued by the key handling has run before the checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setFlowStoresTheSecondOfTwoMatchingEntries() {
        storage.setPasscodeLockActivated(false);
        open(PasscodeUnlockActivity.REQUEST_SET);
        field.setText("1111");
        field.setText("2222");
        // Mismatched entries show the error, go back to the first prompt and keep the screen open.
        // The next pair starts afresh.
        assertEquals("The two passcodes do not match. Please try again.", lastMessage());
        assertEquals("Enter passcode", field.getHint().toString());
        assertFalse(activity.isFinishing());
        field.setText("0135");
        // A matching pair stores the second entry and turns the lock on.
        field.setText("0135");
        assertEquals(PasscodeUnlockActivity.STATUS_USE_PASSCODE, status());
        assertEquals("0135", storage.getPasscodeLock());
        assertTrue(storage.isPasscodeLockActivated());
    }

    @Test
    public void changeFlowAsksTheOldPasscodeThenTheNewOneTwice() {
        open(PasscodeUnlockActivity.REQUEST_CHANGE);
        field.setText("2468");
        // The correct old passcode clears the field and moves on to the new-passcode prompt.
        assertEquals("", field.getText().toString());
        assertEquals("Enter a 4-digit passcode", field.getHint().toString());
        field.setText("1357");
        assertEquals("Repeat passcode", field.getHint().toString());
        field.setText("1357");
        assertEquals(PasscodeUnlockActivity.STATUS_USE_PASSCODE, status());
        assertEquals("1357", storage.getPasscodeLock());
    }

    @Test
    public void resetFlowTurnsTheLockOffOnlyWithTheRightPasscode() {
        open(PasscodeUnlockActivity.REQUEST_RESET);
        // A wrong passcode leaves the screen open and the lock on.
        field.setText("1357");
        assertFalse(activity.isFinishing());
        assertTrue(storage.isPasscodeLockActivated());
        field.setText("2468");
        assertEquals(PasscodeUnlockActivity.STATUS_NO_PASSCODE, status());
        assertFalse(storage.isPasscodeLockActivated());
    }

    @Test
    public void checkFlowCountsTwoFailuresThenLocksOutAndLogsOut() {
        open(PasscodeUnlockActivity.REQUEST_CHECK);
        field.setText("1111");
        assertEquals("1 failed attempt(s). Please enter your 4-digit passcode.", lastMessage());
        field.setText("2222");
        assertEquals("2 failed attempt(s). Please enter your 4-digit passcode.", lastMessage());
        // The third wrong entry opens the lockout dialog instead of a third count message. The
        // screen stays until its positive button is pressed. That press turns the lock off, marks
        // it turned off and ends with the logout status.
        field.setText("3333");
        AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Too many attempts", shadowOf(countdown).getTitle().toString());
        assertFalse(activity.isFinishing());
        countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(storage.isPasscodeLockActivated());
        assertTrue(storage.isPasscodeLockTurnedOff());
        assertEquals(PasscodeUnlockActivity.STATUS_LOGOUT, status());
    }

    @Test
    public void checkFlowUnlocksWithTheRightPasscodeAndTheCountStartsAgainAfterTheLockout() {
        open(PasscodeUnlockActivity.REQUEST_CHECK);
        field.setText("1111");
        field.setText("2222");
        field.setText("3333");
        // The lockout dialog from the third failure is left open, yet the fourth wrong entry
        // counts as failure 1 again.
        field.setText("4444");
        assertEquals("1 failed attempt(s). Please enter your 4-digit passcode.", lastMessage());
        field.setText("2468");
        assertEquals(PasscodeUnlockActivity.STATUS_UNLOCKED, status());
    }

    @Test
    public void backWhileLockedAsksAndLeavingLogsOut() {
        open(PasscodeUnlockActivity.REQUEST_CHECK);
        back();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave without setting a passcode?", shadowOf(exit).getMessage().toString());
        assertEquals("Stay", exit.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // "Stay" dismisses the dialog and keeps the screen. A second back followed by the positive
        // button leaves with the logout status.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PasscodeUnlockActivity.STATUS_LOGOUT, status());
    }

    @Test
    public void backWithoutALockJustCloses() {
        storage.setPasscodeLockActivated(false);
        open(PasscodeUnlockActivity.REQUEST_SET);
        back();
        // Without an active lock, back finishes at once, with no dialog and no result intent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }
}

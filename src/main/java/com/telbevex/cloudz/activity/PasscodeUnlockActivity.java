/*
 * Takes passcode input for request codes 6 (reset), 7 (set), 8 (change) and 9 (check), read from
 * the launching intent. Static accessors let listener and watcher objects attached in setLayout
 * and showExitDialog reach the private state and steps. verifyPasscode compares an entry with the
 * stored passcode and counts failures, while handleEnteredPasscode runs an enter-then-repeat flow
 * that stores and activates a new passcode. Every exit goes through finishWithStatus, which always
 * sets result code STATUS_LOGOUT and puts the real status in the "status" extra, so callers must
 * read the extra. While a passcode lock is active, Back opens an exit dialog instead of leaving.
 */
package com.telbevex.cloudz.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.baseActivity.BaseActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.alerts.CountDownTimerAlert;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.UserDataCache;

import unnamed.PasscodeAlertDismissListener;
import unnamed.PasscodeAlertYesListener;
import unnamed.PasscodeDismissListener;
import unnamed.PasscodeTextWatcher;

public class PasscodeUnlockActivity extends BaseActivity {
    private static final String logTag = PasscodeUnlockActivity.class.getSimpleName();

    public static final int REQUEST_RESET = 6;
    public static final int REQUEST_SET = 7;
    public static final int REQUEST_CHANGE = 8;
    public static final int REQUEST_CHECK = 9;

    public static final int STATUS_USE_PASSCODE = 1;
    public static final int STATUS_NO_PASSCODE = 2;
    public static final int STATUS_LOGOUT = 3;
    public static final int STATUS_UNLOCKED = 4;
    public static final int STATUS_LOCKED = 5;

    /**
     * -1 means the first of the two setup entries is awaited; otherwise it holds the parsed first
     * entry. A mismatch or a failed verification resets it to -1.
     */
    private int firstEntry = -1;
    private EditText passcodeField;
    /**
     * Counts verification failures from 0 up to 3, when it resets to 0.
     */
    private int failedAttempts = 0;
    /**
     * Stays 0 until onCreate reads the extra; outside code can change it through setRequestCode.
     */
    private int requestCode = 0;

    // Accessors used by the listener classes
    public static EditText getPasscodeField(PasscodeUnlockActivity activity) { return activity.passcodeField; }
    public static int getRequestCode(PasscodeUnlockActivity activity) { return activity.requestCode; }
    public static void setRequestCode(PasscodeUnlockActivity activity, int requestCode) { activity.requestCode = requestCode; }
    public static boolean verifyPasscodeFor(PasscodeUnlockActivity activity) { return activity.verifyPasscode(); }
    public static void handleEnteredPasscodeFor(PasscodeUnlockActivity activity) { activity.handleEnteredPasscode(); }
    public static void finishWithStatusFor(PasscodeUnlockActivity activity, int status) { activity.finishWithStatus(status); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode_unlock);
        // A missing extra gives -1, which PasscodeTextWatcher ignores like any code outside 6 to 9.
        requestCode = getIntent().getIntExtra("requestCode", -1);
        // The same view is fetched again in setLayout and kept as passcodeField.
        EditText passcodeInfo = (EditText) findViewById(2131230803);
        RobotoFont.getInstance().setRobotoFont(passcodeInfo, 1);
        actionBar.hide();
        setLayout();
    }

    @Override
    protected void onResume() {
        // An invalid cached login ends the screen with STATUS_LOCKED in the extra, before
        // super.onResume runs.
        if (!UserDataCache.getInstance().isLoginValid()) {
            finishWithStatus(STATUS_LOCKED);
        }
        super.onResume();
    }

    private void setLayout() {
        try {
            passcodeField = (EditText) findViewById(2131230803);
            // The watcher is attached inside the try, so a missing view is reported to
            // ErrorManager and the screen stays up with no input handling.
            passcodeField.addTextChangedListener(new PasscodeTextWatcher(this));
        } catch (Exception e) {
            Log.d(logTag, "setLayout " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">setLayout", "1", e.getMessage());
        }
    }

    private void finishWithStatus(int status) {
        // Reuses the launch intent, so its "requestCode" extra goes back to the caller along with
        // "status".
        Intent intent = getIntent();
        intent.putExtra("status", status);
        setResult(STATUS_LOGOUT, intent);
        finish();
    }

    /**
     * Compares the entered text with the stored passcode as strings. A mismatch clears the field
     * and counts a failure. The first two failures show the count, e.g. "2 " plus the message. The
     * third resets the count and shows the countdown dialog, and dismissing that dialog ends with
     * STATUS_LOGOUT. If no dialog is returned, the screen stays open.
     */
    private boolean verifyPasscode() {
        boolean valid = false;
        // The stored value is the receiver, and the comparison is on text, so the entry "0123"
        // matches only a stored "0123", not "123".
        if ((StorageManager.getInstance(getApplicationContext()).getPasscodeLock()).equals(passcodeField.getText().toString())) {
            valid = true;
        } else {
            passcodeField.setText("");
            passcodeField.setHint(getString(R.string.passcode_default_hint));
            firstEntry = -1;
            failedAttempts++;
            if (failedAttempts == 3) {
                failedAttempts = 0;
                CountDownTimerAlert countDownTimerAlert = new CountDownTimerAlert(this);
                AlertDialog countDownTimer = countDownTimerAlert.displayCountDownUnblock();
                if (countDownTimer != null) {
                    countDownTimer.setOnDismissListener(new PasscodeDismissListener(this));

                }

            } else {
                new AlertManager(this).showNotificationDialog(failedAttempts + " " + getString(2131427423), getString(R.string.passcode_doesnt_match_title), getString(R.string.OK));
            }
        }
        return valid;
    }

    private void handleEnteredPasscode() {
        try {
            // Integer.valueOf drops leading zeros, so "0123" and "123" count as a match, and the
            // text stored is that of the repeat entry.
            int fourDigit = Integer.valueOf(passcodeField.getText().toString());
            if (firstEntry == -1) {
                firstEntry = fourDigit;
                passcodeField.setText("");
                passcodeField.setHint(getString(R.string.repeat_passcode));
            } else if (firstEntry == fourDigit) {
                StorageManager.getInstance(getApplicationContext()).setPasscodeLock(passcodeField.getText().toString());
                StorageManager.getInstance(getApplicationContext()).setPasscodeLockActivated(true);
                SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(this);
                // The passcode and its activation flag are saved and the settings list refreshed
                // before the screen finishes with STATUS_USE_PASSCODE.
                finishWithStatus(STATUS_USE_PASSCODE);
            } else {
                // A mismatched repeat restarts the flow from the first entry.
                passcodeField.setText("");
                passcodeField.setHint(getString(R.string.passcode_default_hint));
                firstEntry = -1;
                new AlertManager(this).showNotificationDialog(getString(R.string.passcode_does_not_match), getString(R.string.passcode_doesnt_match_title), getString(R.string.OK));
            }

        } catch (NumberFormatException ex) {
            // Empty text, non-digits, or a number beyond int range such as "99999999999" end here
            // with a generic message; firstEntry and the field are left unchanged.
            new AlertManager(this).showNotificationDialog(getString(2131427423), getString(R.string.passcode_doesnt_match_title), getString(R.string.OK));
        } catch (Exception ex) {
            Log.d(logTag, ex.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed and the exit dialog shown only when a passcode lock is active;
        // otherwise normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (StorageManager.getInstance(getApplicationContext()).isPasscodeLockActivated()) {
                showExitDialog();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        final AlertManager alertManager = new AlertManager(this);
        alertManager.showYesNoAlertNotification(getString(R.string.exit_title), getString(R.string.exit_passcode_setup));
        // The buttons are read only after showYesNoAlertNotification has run, because
        // AlertDialog.getButton returns null for a dialog that has not yet been created.
        Button negativeButton = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        Button positiveButton = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setText(getString(R.string.exit_passcode_setup_positive));
        negativeButton.setText(getString(R.string.exit_passcode_setup_negative));

        // A listener set directly on a dialog button replaces the dialog's own click handling,
        // which would otherwise dismiss it; both listener objects get alertManager along with this
        // activity.
        positiveButton.setOnClickListener(new PasscodeAlertYesListener(this, alertManager));
        negativeButton.setOnClickListener(new PasscodeAlertDismissListener(this, alertManager));
    }
}

/*
 * Shows a non-cancelable dialog built from string resources on an Activity, then starts an
 * AlertCountDownTimer with this object. Two static accessors take an instance and return its
 * activity and dialog to other code.
 */
package com.telbevex.cloudz.alerts;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.errorLog.ErrorManager;

import unnamed.PasscodeDisableListener;
import unnamed.AlertCountDownTimer;

public class CountDownTimerAlert {
    private static final String logTag = CountDownTimerAlert.class.getSimpleName();
    private Activity activity;
    private AlertDialog dialog;

    public CountDownTimerAlert(Activity act) {
        this.activity = act;
    }

    public AlertDialog displayCountDownUnblock() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

            alertDialog.setTitle(activity.getString(R.string.alert_title));
            alertDialog.setMessage(activity.getString(R.string.alert_message));
            alertDialog.setPositiveButton(activity.getString(R.string.alert_positive_button),
                                          new PasscodeDisableListener(this));
            dialog = alertDialog.create();
            // With cancel disabled, the back key cannot close the dialog, so only the positive
            // button's listener can act on it.
            dialog.setCancelable(false);
            dialog.show();

            // 60000 ms is 60 seconds, and it is passed with a 1000 ms interval.
            long countdownTime = 60000L;
            new AlertCountDownTimer(this, countdownTime, 1000L).start();
        } catch (Exception e) {
            Log.d(logTag, "displayCountDownUnblock " + e.getMessage());
            ErrorManager.getInstance(activity.getApplicationContext())
                        .sendError(logTag + ">displayCountDownUnblock", "1", e.getMessage());
        }
        // If building fails, this returns null on a first call, or the dialog from an earlier call
        // on this instance.
        return dialog;
    }

    public static Activity getActivity(CountDownTimerAlert cda) {
        return cda.activity;
    }

    public static AlertDialog getDialog(CountDownTimerAlert cda) {
        return cda.dialog;
    }

}

/*
 * Shows an indeterminate ProgressDialog over an Activity and keeps a reference to it so a later
 * call can dismiss it.
 */
package com.telbevex.cloudz.alerts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;

public class ProgressBarManager {
    private static final String logTag = ProgressBarManager.class.getSimpleName();
    private Activity activity;
    private ProgressDialog progressDialog;

    public ProgressBarManager(Activity act) {
        this.activity = act;
    }

    public void displayProgressDialog(String msg) {
        try {
            // Each call creates a new dialog and overwrites the reference, so
            // dismissProgressDialog closes only the newest one.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } catch (Exception e) {
            Log.w(logTag, "displayProgressDialog " + e.getMessage());
            ErrorManager.getInstance(activity.getApplicationContext())
                        .sendError(logTag + ">displayProgressDialog", "1", e.getMessage());
        }
    }

    public void dismissProgressDialog() {
        try {
            // The reference is null before the first display. A failure to dismiss is only logged
            // and is not sent to ErrorManager.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.w(logTag, "Can not dismiss progress dialog " + e.getMessage());
        }
    }
}

/*
 * Shows two kinds of alert dialog on a given Context and records the most recently shown one in
 * `dialog`, so that isShowingDialog can ask whether it is still on screen. The yes/no dialog is
 * also kept in `yesNoDialog` and can be read or replaced through the getter and setter. Each
 * button listener is given this manager. A failure while building or showing a dialog is logged
 * and sent to ErrorManager instead of being thrown, so callers never see an exception.
 */
package com.telbevex.cloudz.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;

import unnamed.AlertDismissListener;
import unnamed.AlertIgnoreListener;
import unnamed.AlertCancelListener;

public class AlertManager {
    private static final String logTag = AlertManager.class.getSimpleName();

    private Context context;
    private AlertDialog yesNoDialog;
    private Dialog dialog;

    public AlertManager(Context context) {
        this.context = context;
    }

    public void showNotificationDialog(String message, String title, String buttonText) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

            // The positive button label is fixed as "OK", and the listener receives this manager
            // rather than the dialog.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new AlertDismissListener(this));

            alertDialog.show();
            // This assignment runs only after show() succeeds, so if showing throws, the dialog
            // recorded earlier stays in place.
            dialog = alertDialog;
        } catch (Exception e) {
            Log.i(logTag, "showNotificationDialog " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">showNotificationDialog",
                                                        "1", e.getMessage());
        }
    }

    public void showYesNoAlertNotification(String title, String message) {
        try {
            // setCancelable(false) keeps the back key and outside taps from closing it, so only
            // Yes or No dismisses it. Builder.show() creates and displays the dialog in one step
            // and returns it.
            yesNoDialog = new AlertDialog.Builder(context)
                            .setMessage(message)
                            .setTitle(title).setCancelable(false)
                            .setPositiveButton("Yes", new AlertCancelListener(this))
                            .setNegativeButton("No", new AlertIgnoreListener(this)).show();
            dialog = yesNoDialog;
        } catch (Exception e) {
            Log.d(logTag, "showYesNoAlertNotification " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">showYesNoAlertNotification",
                                                        "1", e.getMessage());
        }
    }

    public boolean isShowingDialog() {
        boolean isShowing = false;
        // Checks the last dialog shown by this manager, notification or yes/no; false while none has been shown.
        try {
            isShowing = dialog.isShowing();
        } catch (Exception e) {
            Log.i(logTag, "check is showing dialog " + e.getMessage());
        }
        return isShowing;
    }

    public AlertDialog getAlertYesNoDialog() {
        return yesNoDialog;
    }

    /**
     * This replaces only `yesNoDialog`, so isShowingDialog keeps checking whichever dialog was
     * shown last.
     */
    public void setAlertYesNoDialog(AlertDialog yesNoDialog) {
        this.yesNoDialog = yesNoDialog;
    }
}

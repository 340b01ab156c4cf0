/*
 * Yes-button handler for the passcode screen's yes/no alert. It finishes the passcode activity
 * with the logout status and then closes the dialog.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.alerts.AlertManager;

public class PasscodeAlertYesListener implements View.OnClickListener
{
    final PasscodeUnlockActivity activity;
    final AlertManager alertManager;

    public PasscodeAlertYesListener(PasscodeUnlockActivity activity, AlertManager alertManager)
    {
        this.activity = activity;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v)
    {
        // Finishing comes first; the dialog is dismissed afterwards through the manager that owns
        // it.
        PasscodeUnlockActivity.finishWithStatusFor(activity, PasscodeUnlockActivity.STATUS_LOGOUT);
        alertManager.getAlertYesNoDialog().dismiss();
    }
}

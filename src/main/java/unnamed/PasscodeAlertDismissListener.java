/*
 * View click handler that closes the alert manager's yes/no dialog; the stored passcode activity
 * is not used.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.alerts.AlertManager;

public class PasscodeAlertDismissListener implements View.OnClickListener
{
    final PasscodeUnlockActivity activity;
    final AlertManager alertManager;

    public PasscodeAlertDismissListener(PasscodeUnlockActivity activity, AlertManager alertManager)
    {
        this.activity = activity;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is fetched from the manager at click time, so it must exist by then.
        alertManager.getAlertYesNoDialog().dismiss();
    }
}

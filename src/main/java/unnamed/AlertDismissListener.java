/*
 * Dialog click handler that closes the dialog it was clicked in, for any button; the stored alert
 * manager is never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.alerts.AlertManager;

public class AlertDismissListener implements DialogInterface.OnClickListener
{
    final AlertManager alertManager;

    public AlertDismissListener(AlertManager alertManager)
    {
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}

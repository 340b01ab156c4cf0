/*
 * Dialog click handler that keeps an alert manager but does nothing when clicked, so choosing its
 * button runs no app logic.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.alerts.AlertManager;

public class AlertIgnoreListener implements DialogInterface.OnClickListener
{
    final AlertManager alertManager;

    public AlertIgnoreListener(AlertManager alertManager)
    {
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        //do nothing
    }
}

/*
 * Dialog click handler that stores an alert manager but never reads it; a click runs no code,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.alerts.AlertManager;

public class AlertCancelListener implements DialogInterface.OnClickListener
{
    final AlertManager alertManager;

    public AlertCancelListener(AlertManager alertManager)
    {
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        //do nothing
    }
}

/*
 * Retry button handler on the maintenance screen. It shows a login progress dialog and then asks
 * the shared request manager to reconnect.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.MaintenanceActivity;
import com.telbevex.cloudz.api.ServerApiRequestManager;

public class MaintenanceRetryListener implements View.OnClickListener
{
    final MaintenanceActivity activity;

    public MaintenanceRetryListener(MaintenanceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // The progress dialog is shown before the reconnect call, so it is already visible while
        // the attempt runs.
        MaintenanceActivity.getProgressBarManager(activity).displayProgressDialog(this.activity.getString(R.string.pDialog_title_login_to_cloudz));
        ServerApiRequestManager.getInstance(this.activity.getApplicationContext()).tryReconnect();
    }
}

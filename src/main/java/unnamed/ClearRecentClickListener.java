/*
 * Click handler that deletes the stored recent list through the application-wide storage manager.
 * Only when the deletion reports success does it show a notification dialog with localized title,
 * message and OK text.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.RecentSettingsFragment;
import com.telbevex.cloudz.storage.StorageManager;

public class ClearRecentClickListener implements View.OnClickListener {
    
    final RecentSettingsFragment fragment;
    
    public ClearRecentClickListener(RecentSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        // A false result shows nothing at all. The fragment must be attached here, since
        // getActivity() is dereferenced on this line.
        if (StorageManager.getInstance(fragment.getActivity().getApplicationContext()).deleteRecentList()) {

            AlertManager alertManager = new AlertManager(fragment.getActivity());
            alertManager.showNotificationDialog(fragment.getString(R.string.alert_title_clear_recent_list_success), fragment.getString(R.string.alert_message_clear_recent_list_success), fragment.getString(R.string.alert_ok_button));
        }
    }

}

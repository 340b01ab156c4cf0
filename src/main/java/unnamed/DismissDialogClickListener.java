/*
 * Click handler that dismisses the yes/no dialog of the AlertManager it was built with, and does
 * nothing else.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;

public class DismissDialogClickListener implements View.OnClickListener {

    final AlertManager alertManager;
    final AllFilesFragment fragment;

    public DismissDialogClickListener(AllFilesFragment fragment, AlertManager alertManager){
        super();
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View view) {
        // Dismisses whichever yes/no dialog the manager holds at click time.
        alertManager.getAlertYesNoDialog().dismiss();
    }
}

/*
 * Click handler for a yes/no alert button: it asks the download fragment to show its error dialog
 * with code 0, then dismisses the yes/no dialog held by the given alert manager.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.DownloadFileFragment;

public class CancelDialogDismissListener implements View.OnClickListener {
    
    final DownloadFileFragment fragment;
    final AlertManager alertManager;
    
    public CancelDialogDismissListener(DownloadFileFragment fragment,AlertManager alertManager){
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        DownloadFileFragment.showErrorDialog(fragment, 0);
        alertManager.getAlertYesNoDialog().dismiss();
    }

}

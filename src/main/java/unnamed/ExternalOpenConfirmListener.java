/*
 * Confirm handler for opening a download: it sets the fragment's auto-open flag, records in the
 * shared cache whether an external opener was chosen, calls performAction with codes 2 and 8, and
 * dismisses the yes/no dialog.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.util.UserDataCache;

public class ExternalOpenConfirmListener implements View.OnClickListener {
    
    final DownloadFileFragment fragment;
    /**
     * Copied into the shared cache on click. Nothing else here reads it.
     */
    final boolean externalOpener;
    final AlertManager alertManager;
    
    public ExternalOpenConfirmListener(DownloadFileFragment fragment, boolean externalOpener, AlertManager alertManager) {
        this.fragment = fragment;
        this.externalOpener = externalOpener;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        DownloadFileFragment.setAutoOpen(fragment, true);
        UserDataCache.getInstance().setExternalOpener(externalOpener);
        DownloadFileFragment.performAction(fragment, 2, 8);
        alertManager.getAlertYesNoDialog().dismiss();
    }

}

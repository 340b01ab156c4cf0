/*
 * On click, asks the fragment's file-open listener to open the file named by the fragment's
 * openedFileName, then dismisses the yes/no dialog.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;

public class OpenFileDialogClickListener implements View.OnClickListener {

    final AlertManager alertManager;
    final AllFilesFragment fragment;

    public OpenFileDialogClickListener(AllFilesFragment fragment, AlertManager alertManager){
        super();
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View view) {

        // Uses whatever name openedFileName holds at click time, and the request is made before
        // the dialog closes.
        AllFilesFragment.getFileOpenListener(fragment).onFileOpenRequest(fragment.openedFileName);
        alertManager.getAlertYesNoDialog().dismiss();

    }
}

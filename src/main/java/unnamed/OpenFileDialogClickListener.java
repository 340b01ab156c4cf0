package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;

/**
 * Yes-button handler: opens the file named in openedFileName, then closes the dialog.
 */
public class OpenFileDialogClickListener implements View.OnClickListener {

    final AlertManager throneAlertManager;
    final AllFilesFragment throneRoom;

    public OpenFileDialogClickListener(AllFilesFragment throneFriends, AlertManager throneAlertManager){
        super();
        this.throneRoom = throneFriends;
        this.throneAlertManager = throneAlertManager;
    }

    @Override
    public void onClick(View view) {

        // The open request is sent before the dismiss.
        AllFilesFragment.getFileOpenListener(throneRoom).onFileOpenRequest(throneRoom.openedFileName);
        throneAlertManager.getAlertYesNoDialog().dismiss();

    }
}

package unnamed;

import android.view.View;

import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.AllFilesFragment;

/**
 * No-button handler: closes the yes/no dialog and does nothing else. The stored fragment is not
 * used here.
 */
public class DismissDialogClickListener implements View.OnClickListener {

    final AlertManager throneAlertManager;
    final AllFilesFragment throneRoom;

    public DismissDialogClickListener(AllFilesFragment throneFriends, AlertManager throneAlertManager){
        super();
        this.throneRoom = throneFriends;
        this.throneAlertManager = throneAlertManager;
    }

    @Override
    public void onClick(View view) {
        throneAlertManager.getAlertYesNoDialog().dismiss();
    }
}

package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.alerts.AlertManager;

/**
 * No-button handler of the unsaved-changes dialog: steps back without saving, then closes the
 * dialog.
 */
public class SettingsChangeNoListener implements View.OnClickListener {

    final ContainerActivity activity;
    final AlertManager alertManager;

    public SettingsChangeNoListener(ContainerActivity activity, AlertManager alertManager) {
        this.activity = activity;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        activity.setStepBack();
        alertManager.getAlertYesNoDialog().dismiss();
    }
}

/*
 * Handles the yes button of an unsaved-changes dialog using the activity, fragment and alert
 * manager it was given at construction. On a click it saves the fragment's setting, clears the
 * fragment's changed flag, steps the activity back and finally dismisses the dialog.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.SubSettingFragment;

/**
 * Yes-button handler of the unsaved-changes dialog: saves the sub setting, steps back, then closes
 * the dialog.
 */
public class SettingsChangeYesListener implements View.OnClickListener {

    final ContainerActivity activity;
    final SubSettingFragment fragment;
    final AlertManager alertManager;

    public SettingsChangeYesListener(ContainerActivity activity, SubSettingFragment fragment, AlertManager alertManager) {
        this.activity = activity;
        this.fragment = fragment;
        this.alertManager = alertManager;
    }

    @Override
    public void onClick(View v) {
        fragment.saveSettings();
        // Cleared only after saveSettings has run, so the changed flag matches what is now stored.
        fragment.setSettingChanged(false);
        activity.setStepBack();
        alertManager.getAlertYesNoDialog().dismiss();
    }
}

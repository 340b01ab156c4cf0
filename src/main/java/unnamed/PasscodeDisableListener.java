/*
 * Dialog click handler for a countdown alert. It turns the passcode lock off, sets the
 * passcode-turned-off flag, and refreshes the settings list.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.alerts.CountDownTimerAlert;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.storage.StorageManager;

public class PasscodeDisableListener implements DialogInterface.OnClickListener
{
    final CountDownTimerAlert alert;

    public PasscodeDisableListener(CountDownTimerAlert alert)
    {
        this.alert = alert;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The alert's activity serves as the context for both storage calls and for the settings
        // refresh.
        StorageManager.getInstance(CountDownTimerAlert.getActivity(alert)).setPasscodeLockActivated(false);
        StorageManager.getInstance(CountDownTimerAlert.getActivity(alert)).setPasscodeLockTurnedOff(true);
        // The list is refreshed after both flags are stored, so it shows the passcode as disabled.
        SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(CountDownTimerAlert.getActivity(alert));
    }
}

/*
 * Confirm handler for a login dialog. It stores the entered email as the current user, turns
 * wifi-only off, turns the mobile data warning on, and then starts the login.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.storage.StorageManager;

public class LoginConfirmListener implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    public LoginConfirmListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The email is lower-cased before storing, so different capitalisations give the same
        // stored user.
        StorageManager.getInstance(activity.getApplicationContext()).setCurrentUser(LoginActivity.getEmailField(activity).getText().toString().toLowerCase());
        StorageManager.getInstance(activity.getApplicationContext()).setWifiOnly(false);
        StorageManager.getInstance(activity.getApplicationContext()).setMobileDataWarningActivated(true);

        // Login runs only after all three settings are written, so it sees the new user and the
        // new settings.
        LoginActivity.runLogin(activity);
    }
}

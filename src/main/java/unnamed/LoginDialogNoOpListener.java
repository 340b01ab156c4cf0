/*
 * Dialog click handler for the login screen that holds the activity but does nothing when any
 * button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.activity.LoginActivity;

public class LoginDialogNoOpListener implements DialogInterface.OnClickListener
{
    final LoginActivity activity;

    public LoginDialogNoOpListener(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        //no operation
    }
}

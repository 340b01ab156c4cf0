/*
 * Dialog dismiss handler that finishes the passcode unlock activity with the logout status
 * whenever the dialog is dismissed, by any means.
 */
package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;

public class PasscodeDismissListener implements DialogInterface.OnDismissListener
{
    final PasscodeUnlockActivity activity;

    public PasscodeDismissListener(PasscodeUnlockActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        PasscodeUnlockActivity.finishWithStatusFor(activity, PasscodeUnlockActivity.STATUS_LOGOUT);
    }
}

package unnamed;

import android.content.DialogInterface;

import com.telbevex.cloudz.activity.ContainerActivity;

/**
 * Not-now button of the passcode offer dialog. It only closes the dialog; the offer is not shown
 * again, as showPasscodeSetupDialog has already cleared its flag.
 */
public class PasscodeSetupCancelListener implements DialogInterface.OnClickListener {

    final ContainerActivity activity;

    public PasscodeSetupCancelListener(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

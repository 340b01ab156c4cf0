package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.PasscodeUnlockActivity;

/**
 * Set-passcode button of the passcode offer dialog: starts the passcode screen in the set flow.
 */
public class PasscodeSetupConfirmListener implements DialogInterface.OnClickListener {

    final ContainerActivity activity;

    public PasscodeSetupConfirmListener(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle bundle = new Bundle();
        // Request 7 is the set flow of PasscodeUnlockActivity.
        bundle.putInt("request", PasscodeUnlockActivity.REQUEST_SET);
        activity.onSetPasscode(bundle);
    }
}

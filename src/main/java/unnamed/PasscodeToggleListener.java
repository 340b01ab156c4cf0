/*
 * Checked-change handler that forwards a passcode request to the fragment's listener under the
 * "request" key: a checked switch requests REQUEST_SET and an unchecked one REQUEST_RESET.
 */
package unnamed;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.fragments.PasscodeFragment;

public class PasscodeToggleListener implements CompoundButton.OnCheckedChangeListener {
    
    final PasscodeFragment fragment;
    
    public PasscodeToggleListener(PasscodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        
        Bundle bundle = new Bundle();
        // The state is read from the button rather than from isChecked. Inside this callback both
        // already hold the new state.
        bundle.putInt("request", buttonView.isChecked() ? PasscodeUnlockActivity.REQUEST_SET : PasscodeUnlockActivity.REQUEST_RESET); //int tag that indicates the current request
        PasscodeFragment.getPasscodeListener(fragment).onSetPasscode(bundle);
    }

}

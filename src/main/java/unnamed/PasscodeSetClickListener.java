/*
 * Click handler that asks the fragment's passcode listener to change the passcode, passing a
 * bundle whose "request" int is the unlock activity's change code.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.fragments.PasscodeFragment;

public class PasscodeSetClickListener implements View.OnClickListener {
    
    final PasscodeFragment fragment;
    
    public PasscodeSetClickListener(PasscodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        
        Bundle bundle = new Bundle();
        bundle.putInt("request", PasscodeUnlockActivity.REQUEST_CHANGE);
        PasscodeFragment.getPasscodeListener(fragment).onSetPasscode(bundle);
    }

}

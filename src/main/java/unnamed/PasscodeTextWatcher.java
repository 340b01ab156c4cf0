/*
 * Watches the passcode field and acts once it holds exactly four characters, branching on the
 * activity's request code. A reset request removes the passcode lock after a correct entry. A set
 * request hands the entry to the activity. A change request becomes a set request once the old
 * code is verified. A check request unlocks after a correct entry. A wrong entry leaves the
 * activity as it is.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.storage.StorageManager;

public class PasscodeTextWatcher implements TextWatcher
{

    final PasscodeUnlockActivity activity;

    public PasscodeTextWatcher(PasscodeUnlockActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        // nothing !
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // nothing !
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The length is read from the field itself, not from s. Typing 1, 2, 3 does nothing, and
        // the fourth character triggers the branch; at five or more nothing happens.
        if (PasscodeUnlockActivity.getPasscodeField(activity).getText().toString().length() == 4)
        {
            switch (PasscodeUnlockActivity.getRequestCode(this.activity))
            {
                case PasscodeUnlockActivity.REQUEST_RESET:
                    if (PasscodeUnlockActivity.verifyPasscodeFor(activity))
                    {
                        // The lock flag is cleared and the settings refreshed before the activity
                        // finishes with the no-passcode status.
                        StorageManager.getInstance(activity.getApplicationContext()).setPasscodeLockActivated(false);
                        SettingsDataModel.getInstance().refreshSettingsListWithPasscodeSetting(activity.getApplicationContext());
                        PasscodeUnlockActivity.finishWithStatusFor(activity, PasscodeUnlockActivity.STATUS_NO_PASSCODE);
                    }
                    break;

                case PasscodeUnlockActivity.REQUEST_SET:
                    PasscodeUnlockActivity.handleEnteredPasscodeFor(activity);
                    break;

                case PasscodeUnlockActivity.REQUEST_CHANGE:
                    if (PasscodeUnlockActivity.verifyPasscodeFor(activity))
                    {
                        // Clearing the field fires this watcher again with length 0, which does
                        // nothing. The request code is switched to set only afterwards, so the
                        // next four characters are taken as the new passcode.
                        PasscodeUnlockActivity.getPasscodeField(activity).setText("");
                        PasscodeUnlockActivity.getPasscodeField(activity).setHint(activity.getString(R.string.passcode_text_hint));
                        PasscodeUnlockActivity.setRequestCode(activity, PasscodeUnlockActivity.REQUEST_SET);
                    }
                    break;

                case PasscodeUnlockActivity.REQUEST_CHECK:
                    if (PasscodeUnlockActivity.verifyPasscodeFor(activity))
                    {
                        PasscodeUnlockActivity.finishWithStatusFor(activity, PasscodeUnlockActivity.STATUS_UNLOCKED);
                    }
                    break;

                // Unrecognised request codes ignore the entry.
                default:
                    break;
            }
        }
    }
}

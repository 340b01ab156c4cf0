package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

/**
 * Inverse of CacheEnabledCheckListener: checking this box activates the secondary options instead
 * of the primary ones.
 */
public class CacheDisabledCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CacheSettingsFragment throneRoom;

    public CacheDisabledCheckListener(CacheSettingsFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checked: the secondary checkbox and seek bar become active and the primary ones are
        // unchecked and disabled. The secondary layout animates in and the primary layout animates
        // out.
        if (compoundButton.isChecked()) {
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setChecked(false);
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setEnabled(false);
            CacheSettingsFragment.getPrimarySeekBar(throneRoom).setEnabled(false);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setChecked(true);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setEnabled(true);
            CacheSettingsFragment.getSecondarySeekBar(throneRoom).setEnabled(true);
            CacheSettingsFragment.getPrimaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getHideAnimation(throneRoom));
            CacheSettingsFragment.getSecondaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getShowAnimation(throneRoom));
        }
        else {
            // Unchecked: the primary options become active again.
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setChecked(true);
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setEnabled(true);
            CacheSettingsFragment.getPrimarySeekBar(throneRoom).setEnabled(true);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setChecked(false);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setEnabled(false);
            CacheSettingsFragment.getSecondarySeekBar(throneRoom).setEnabled(false);
            CacheSettingsFragment.getPrimaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getShowAnimation(throneRoom));
            CacheSettingsFragment.getSecondaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getHideAnimation(throneRoom));
        }
        // Saves after all widgets are updated. Any listeners fired by the setChecked calls above
        // run before this save.
        CacheSettingsFragment.saveCacheSettings(throneRoom);
    }
}

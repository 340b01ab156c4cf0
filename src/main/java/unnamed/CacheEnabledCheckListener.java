package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

/**
 * Keeps the primary and secondary cache options mutually exclusive, driven by this checkbox.
 */
public class CacheEnabledCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CacheSettingsFragment throneRoom;

    public CacheEnabledCheckListener(CacheSettingsFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        // Checked: the primary checkbox and seek bar become active and the secondary ones are
        // unchecked and disabled. The primary layout animates in and the secondary layout animates
        // out.
        if (compoundButton.isChecked()) {
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setChecked(true);
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setEnabled(true);
            CacheSettingsFragment.getPrimarySeekBar(throneRoom).setEnabled(true);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setChecked(false);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setEnabled(false);
            CacheSettingsFragment.getSecondarySeekBar(throneRoom).setEnabled(false);
            CacheSettingsFragment.getPrimaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getShowAnimation(throneRoom));
            CacheSettingsFragment.getSecondaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getHideAnimation(throneRoom));
        }
        else {
            // Unchecked: the exact mirror of the branch above.
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setChecked(false);
            CacheSettingsFragment.getPrimaryCheckBox(throneRoom).setEnabled(false);
            CacheSettingsFragment.getPrimarySeekBar(throneRoom).setEnabled(false);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setChecked(true);
            CacheSettingsFragment.getSecondaryCheckBox(throneRoom).setEnabled(true);
            CacheSettingsFragment.getSecondarySeekBar(throneRoom).setEnabled(true);
            CacheSettingsFragment.getPrimaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getHideAnimation(throneRoom));
            CacheSettingsFragment.getSecondaryLayout(throneRoom).startAnimation(CacheSettingsFragment.getShowAnimation(throneRoom));
        }

        // Saves after all widgets are updated. Any listeners fired by the setChecked calls above
        // run before this save.
        CacheSettingsFragment.saveCacheSettings(throneRoom);
    }
}

package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

/**
 * Inverse of CacheEnabledCheckListener: checking this box activates the secondary options instead
 * of the primary ones.
 */
public class CacheDisabledCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CacheSettingsFragment fragment;

    public CacheDisabledCheckListener(CacheSettingsFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked: the secondary checkbox and seek bar become active and the primary ones are
        // unchecked and disabled. The secondary layout animates in and the primary layout animates
        // out.
        if (compoundButton.isChecked()) {
            CacheSettingsFragment.getPrimaryCheckBox(fragment).setChecked(false);
            CacheSettingsFragment.getPrimaryCheckBox(fragment).setEnabled(false);
            CacheSettingsFragment.getPrimarySeekBar(fragment).setEnabled(false);
            CacheSettingsFragment.getSecondaryCheckBox(fragment).setChecked(true);
            CacheSettingsFragment.getSecondaryCheckBox(fragment).setEnabled(true);
            CacheSettingsFragment.getSecondarySeekBar(fragment).setEnabled(true);
            CacheSettingsFragment.getPrimaryLayout(fragment).startAnimation(CacheSettingsFragment.getHideAnimation(fragment));
            CacheSettingsFragment.getSecondaryLayout(fragment).startAnimation(CacheSettingsFragment.getShowAnimation(fragment));
        }
        else {
            // Unchecked: the primary options become active again.
            CacheSettingsFragment.getPrimaryCheckBox(fragment).setChecked(true);
            CacheSettingsFragment.getPrimaryCheckBox(fragment).setEnabled(true);
            CacheSettingsFragment.getPrimarySeekBar(fragment).setEnabled(true);
            CacheSettingsFragment.getSecondaryCheckBox(fragment).setChecked(false);
            CacheSettingsFragment.getSecondaryCheckBox(fragment).setEnabled(false);
            CacheSettingsFragment.getSecondarySeekBar(fragment).setEnabled(false);
            CacheSettingsFragment.getPrimaryLayout(fragment).startAnimation(CacheSettingsFragment.getShowAnimation(fragment));
            CacheSettingsFragment.getSecondaryLayout(fragment).startAnimation(CacheSettingsFragment.getHideAnimation(fragment));
        }
        // Saves after all widgets are updated. Any listeners fired by the setChecked calls above
        // run before this save.
        CacheSettingsFragment.saveCacheSettings(fragment);
    }
}

/*
 * Keeps the cache settings screen consistent when its toggle changes. When checked, the no-limit
 * toggle is checked and enabled, the files seek bar is enabled and the files layout shows. When
 * unchecked, the size-limit toggle and size seek bar take over and the size layout shows. Both
 * paths leave the two limit toggles in opposite states, so one limit group is active at a time.
 * This is the mirror of CacheDisabledCheckListener, where the same state produces the opposite
 * layout.
 */
package unnamed;

import android.widget.CompoundButton;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

public class CacheEnabledCheckListener implements CompoundButton.OnCheckedChangeListener {

    final CacheSettingsFragment fragment;

    public CacheEnabledCheckListener(CacheSettingsFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Reads the button's own state rather than the isChecked argument; both hold the new
        // value.
        if (compoundButton.isChecked()) {
            CacheSettingsFragment.getNoLimitToggle(fragment).setChecked(true);
            CacheSettingsFragment.getNoLimitToggle(fragment).setEnabled(true);
            CacheSettingsFragment.getFilesSeekBar(fragment).setEnabled(true);
            CacheSettingsFragment.getSizeLimitToggle(fragment).setChecked(false);
            CacheSettingsFragment.getSizeLimitToggle(fragment).setEnabled(false);
            CacheSettingsFragment.getSizeSeekBar(fragment).setEnabled(false);
            CacheSettingsFragment.getFilesLayout(fragment).startAnimation(CacheSettingsFragment.getShowAnimation(fragment));
            CacheSettingsFragment.getSizeLayout(fragment).startAnimation(CacheSettingsFragment.getHideAnimation(fragment));
        }
        else {
            CacheSettingsFragment.getNoLimitToggle(fragment).setChecked(false);
            CacheSettingsFragment.getNoLimitToggle(fragment).setEnabled(false);
            CacheSettingsFragment.getFilesSeekBar(fragment).setEnabled(false);
            CacheSettingsFragment.getSizeLimitToggle(fragment).setChecked(true);
            CacheSettingsFragment.getSizeLimitToggle(fragment).setEnabled(true);
            CacheSettingsFragment.getSizeSeekBar(fragment).setEnabled(true);
            CacheSettingsFragment.getFilesLayout(fragment).startAnimation(CacheSettingsFragment.getHideAnimation(fragment));
            CacheSettingsFragment.getSizeLayout(fragment).startAnimation(CacheSettingsFragment.getShowAnimation(fragment));
        }

        // Runs after every toggle, seek bar and animation has been updated, so the fragment
        // compares against the final state of both groups.
        CacheSettingsFragment.checkSettingChanged(fragment);
    }
}

/*
 * Seek bar handler for the recent list limit. User drags are snapped to one of four stops and
 * stored on the fragment as the selected limit. Every progress change, whether from the user or
 * not, triggers the fragment's setting-changed check.
 */
package unnamed;

import android.widget.SeekBar;

import com.telbevex.cloudz.fragments.RecentSettingsFragment;

public class RecentSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final RecentSettingsFragment fragment;
    
    public RecentSeekBarListener(RecentSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including the setProgress calls below, skip snapping and only run
        // the change check. A value above 200 matches no range and leaves the limit unchanged.
        if (fromUser) {
            // User drags snap to a stop: 0–10 to 0, 11–50 to 20, 51–140 to 80, 141–200 to 200. For
            // example, 60 becomes 80.
            if (progress >= 0 && progress <= 10) {
                seekBar.setProgress(0);
                RecentSettingsFragment.setSelectedLimit(fragment, 0);
            } else if (progress > 10 && progress <= 50) {
                seekBar.setProgress(20);
                RecentSettingsFragment.setSelectedLimit(fragment, 20);
            } else if (progress > 50 && progress <= 140) {
                seekBar.setProgress(80);
                RecentSettingsFragment.setSelectedLimit(fragment, 80);
            } else if (progress > 140 && progress <= 200) {
                seekBar.setProgress(200);
                RecentSettingsFragment.setSelectedLimit(fragment, 200);
            }
        }
        RecentSettingsFragment.checkSettingChanged(fragment);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        //do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        //do nothing        
    }
    

}

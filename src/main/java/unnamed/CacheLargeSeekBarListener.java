/*
 * Snaps user drags on a seek bar to the fixed stops 0, 50, 150 and 500, and then has the fragment
 * recheck whether settings changed.
 */
package unnamed;

import android.widget.SeekBar;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

public class CacheLargeSeekBarListener  implements SeekBar.OnSeekBarChangeListener {

    final CacheSettingsFragment fragment;

    public CacheLargeSeekBarListener(CacheSettingsFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Ranges are 1–25 to 0, 26–100 to 50, 101–325 to 150 and 326–500 to 500, so 200
            // becomes 150. Values of 0 or above 500 stay as they are. setProgress calls back here
            // with fromUser false, so no second snap happens.
            if( progress > 0 && progress <= 25) {
                seekBar.setProgress(0);
            }
            else if(progress>25 && progress<=100 ){
                seekBar.setProgress(50);
            }else if(progress>100 && progress<=325){
                seekBar.setProgress(150);
            }else if(progress>325 && progress<=500) {
                seekBar.setProgress(500);
            }
        }
        // Runs for programmatic changes too, including the snap above, so the fragment checks
        // again after each snap.
        CacheSettingsFragment.checkSettingChanged(fragment);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

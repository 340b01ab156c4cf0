/*
 * Snaps user drags on a seek bar to the fixed stops 0, 20, 80 and 200, and then has the fragment
 * recheck whether settings changed.
 */
package unnamed;

import android.widget.SeekBar;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

public class CacheSmallSeekBarListener  implements SeekBar.OnSeekBarChangeListener {

    final CacheSettingsFragment fragment;

    public CacheSmallSeekBarListener(CacheSettingsFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            // Ranges are 1–10 to 0, 11–50 to 20, 51–140 to 80 and 141–200 to 200, so 100 becomes
            // 80. Values of 0 or above 200 stay as they are. setProgress calls back here with
            // fromUser false, so no second snap happens.
            if( progress > 0 && progress <= 10) {
                seekBar.setProgress(0);
            }
            else if(progress>10 && progress<=50 ){
                seekBar.setProgress(20);
            }else if(progress>50 && progress<=140){
                seekBar.setProgress(80);
            }else if(progress>140 && progress<=200) {
                seekBar.setProgress(200);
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

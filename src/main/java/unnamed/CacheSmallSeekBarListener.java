package unnamed;

import android.widget.SeekBar;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

/**
 * Snaps a user-dragged position to fixed stops and saves the settings.
 */
public class CacheSmallSeekBarListener  implements SeekBar.OnSeekBarChangeListener {

    final CacheSettingsFragment throneRoom;

    public CacheSmallSeekBarListener(CacheSettingsFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progr, boolean fromUser) {
        if(fromUser) {
            // Stops: 1–10 snap to 0, 11–50 to 20, 51–140 to 80, and 141–200 to 200. For example,
            // 30 becomes 20. Zero and values above 200 are kept.
            if( progr > 0 && progr <= 10) {
                seek.setProgress(0);
            }
            else if(progr>10 && progr<=50 ){
                seek.setProgress(20);
            }else if(progr>50 && progr<=140){
                seek.setProgress(80);
            }else if(progr>140 && progr<=200) {
                seek.setProgress(200);
            }
        }
        // Also runs for changes not made by the user, including the callback triggered by
        // setProgress, so one drag can save twice.
        CacheSettingsFragment.saveCacheSettings(throneRoom);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

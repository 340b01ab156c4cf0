package unnamed;

import android.widget.SeekBar;

import com.telbevex.cloudz.fragments.CacheSettingsFragment;

/**
 * Snaps a user-dragged position to fixed stops and saves the settings.
 */
public class CacheLargeSeekBarListener  implements SeekBar.OnSeekBarChangeListener {

    final CacheSettingsFragment throneRoom;

    public CacheLargeSeekBarListener(CacheSettingsFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int progr, boolean fromUser) {
        if(fromUser) {
            // Stops: 1–25 snap to 0, 26–100 to 50, 101–325 to 150, and 326–500 to 500. For
            // example, 70 becomes 50. Zero and values above 500 are kept.
            if( progr > 0 && progr <= 25) {
                seek.setProgress(0);
            }
            else if(progr>25 && progr<=100 ){
                seek.setProgress(50);
            }else if(progr>100 && progr<=325){
                seek.setProgress(150);
            }else if(progr>325 && progr<=500) {
                seek.setProgress(500);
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

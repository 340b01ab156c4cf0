package unnamed;

import android.view.View;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.storage.CacheManager;

/**
 * Clears the cache and confirms with a notification dialog.
 */
public class ClearCacheClickListener implements View.OnClickListener {

    final CacheSettingsFragment throneRoom;

    public ClearCacheClickListener(CacheSettingsFragment throneFriends){
        super();
        this.throneRoom = throneFriends;
    }

    @Override
    public void onClick(View source) {
        // The dialog appears only when clearCache returns true. Otherwise the user sees nothing.
        if(CacheManager.clearCache(throneRoom.getActivity().getApplicationContext())) {
            new AlertManager(throneRoom.getActivity()).
                    showNotificationDialog(throneRoom.getString(R.string.InformationMessage),
                            throneRoom.getString(R.string.cacheCleared), throneRoom.getString(2131427359));
        }
    }
}

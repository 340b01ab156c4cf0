/*
 * Clears the app cache on click. Only when CacheManager reports success is an information dialog
 * shown saying the cache was cleared; a false result shows nothing.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.storage.CacheManager;

public class ClearCacheClickListener implements View.OnClickListener {

    final CacheSettingsFragment fragment;

    public ClearCacheClickListener(CacheSettingsFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View source) {
        if(CacheManager.clearCache(fragment.getActivity().getApplicationContext())) {
            // A new AlertManager is built on the fragment's activity for each successful clear.
            new AlertManager(fragment.getActivity()).
                    showNotificationDialog(fragment.getString(R.string.InformationMessage),
                            fragment.getString(R.string.cacheCleared), fragment.getString(2131427359));
        }
    }
}

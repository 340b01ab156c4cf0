package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.util.UserDataCache;

/**
 * Connectivity handler of the container activity, registered only while the activity is visible.
 * A network change re-arms the mobile data warning, as a change of the mobile data settings does.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    final ContainerActivity activity;

    public ConnectivityChangeReceiver(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared so the mobile data warning can be presented again on the new connection.
        UserDataCache.getInstance().setMobileDataWarningPresented(false);
    }
}

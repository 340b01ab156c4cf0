package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.ContainerActivity;

/**
 * Minimize button of the tablet action bar: shows the list pane and the screen's title again.
 */
public class MinimizeClickListener implements View.OnClickListener {

    final ContainerActivity activity;

    public MinimizeClickListener(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContainerActivity.callRefreshActionBarTitle(activity);
    }
}

package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.ContainerActivity;

/**
 * Back button of the maximized action bar. Instead of a step back it restores the list pane and
 * the title, as back does while the maximized layout is shown.
 */
public class CustomBarBackClickListener implements View.OnClickListener {

    final ContainerActivity activity;

    public CustomBarBackClickListener(ContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ContainerActivity.callRefreshActionBarTitle(activity);
    }
}

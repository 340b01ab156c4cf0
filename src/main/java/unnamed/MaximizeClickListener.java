package unnamed;

import android.view.View;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.ContainerActivity;

/**
 * Maximize button of the tablet action bar: the reverse of refreshActionBarTitle. The list pane is
 * hidden and the custom bar shows the title until back or its minimize button restores the layout.
 */
public class MaximizeClickListener implements View.OnClickListener {

    final ContainerActivity activity;
    final String title;

    public MaximizeClickListener(ContainerActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        activity.findViewById(R.id.switcher).setVisibility(View.GONE);
        ContainerActivity.setPasscodeScreenShown(activity, true);
        ContainerActivity.callShowCustomActionBar(activity, title);
        // The maximized bar's minimize button brings the list pane back
        activity.handleMaximizeMinimizeAction(activity.getSupportActionBar().getCustomView(), title);
    }
}

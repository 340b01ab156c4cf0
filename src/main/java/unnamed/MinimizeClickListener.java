package unnamed;

import com.telbevex.cloudz.activity.ContainerActivity;

/**
 * Minimize button of the tablet action bar: like the maximized bar's back button, it shows the
 * list pane and the screen's title again.
 */
public class MinimizeClickListener extends CustomBarBackClickListener {

    public MinimizeClickListener(ContainerActivity activity) {
        super(activity);
    }
}

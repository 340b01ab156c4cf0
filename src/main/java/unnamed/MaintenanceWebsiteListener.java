package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telbevex.cloudz.activity.MaintenanceActivity;

/**
 * Click handler tied to a maintenance activity. Each click opens a fixed web address in a view
 * intent.
 */
public class MaintenanceWebsiteListener implements View.OnClickListener
{
    final MaintenanceActivity activity;

    public MaintenanceWebsiteListener(MaintenanceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://homepage.example"));
        activity.startActivity(webIntent);
    }
}

/*
 * Volley error handler that reports a failed request as an in-app broadcast and then passes the
 * error to the error manager. The intent carries the action given at construction and is limited
 * to the app's own package.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.telbevex.cloudz.clouds.CloudProvider;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class BroadcastErrorListener implements Response.ErrorListener
{
    final CloudProvider provider;
    final String action;
    final Context context;

    public BroadcastErrorListener(CloudProvider provider, String action, Context context)
    {
        this.provider = provider;
        this.action = action;
        this.context = context;
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        Intent intent = new Intent();

        // Every path puts an "error" extra. statusCode is set only when there is a server response
        // or for the one recognised connection message.
        if (error != null)
        {
            if (error.networkResponse != null)
            {
                // The response body bytes are decoded with the platform default charset.
                intent.putExtra("error", new String(error.networkResponse.data));
                intent.putExtra("statusCode", error.networkResponse.statusCode);
            }
            else if (error.toString().equals("com.android.volley.NoConnectionError: java.io.IOException: No authentication challenges found"))
            {
                // The exact text of a connection error with no authentication challenge is treated
                // as HTTP 401, with an empty error body.
                intent.putExtra("error", "");
                intent.putExtra("statusCode", 401);
            }
            else
            {
                intent.putExtra("error", "");
            }
        }
        else
        {
            intent.putExtra("error", "");
        }

        intent.setAction(this.action);
        intent.setPackage(this.context.getPackageName());

        this.context.sendBroadcast(intent);

        // Runs after the broadcast has been sent, and also receives a null error unchanged.
        ErrorManager.getInstance(context).volleyErrorHandler(error);
    }
}

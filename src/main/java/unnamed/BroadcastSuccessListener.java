/*
 * Volley string-response handler that rebroadcasts each response body inside the app under the
 * action given at construction. onResponse forwards to broadcastResponse, which callers can also
 * invoke directly.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.telbevex.cloudz.clouds.CloudProvider;
import com.android.volley.Response;

public class BroadcastSuccessListener implements Response.Listener<String>
{
    final CloudProvider provider;
    final String action;
    final Context context;

    public BroadcastSuccessListener(CloudProvider provider, String action, Context context)
    {
        this.provider = provider;
        this.action = action;
        this.context = context;
    }

    @Override
    public void onResponse(String response)
    {
        broadcastResponse(response);
    }

    public void broadcastResponse(String response)
    {
        Intent intent = new Intent();
        intent.setAction(this.action);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(this.context.getPackageName());
        // The body goes under the "response" extra; the provider field is not read.
        intent.putExtra("response", response);
        this.context.sendBroadcast(intent);
    }
}

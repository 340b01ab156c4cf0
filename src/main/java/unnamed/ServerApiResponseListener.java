/*
 * Volley JSON response handler for a server API task. It parses the body into the task's response
 * type and reports the result to the sync manager as a successful sync for the task's method.
 */
package unnamed;

import android.util.Log;

import com.telbevex.cloudz.api.ServerApiVolleyTask;
import com.telbevex.cloudz.api.response.existFile.NoExistItemResponse;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.service.SyncUpdateMessage;
import com.android.volley.Response;

import org.json.JSONObject;

public class ServerApiResponseListener implements Response.Listener<JSONObject>
{
    final ServerApiVolleyTask task;

    public ServerApiResponseListener(ServerApiVolleyTask task)
    {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject response)
    {
        processResponse(response);
    }

    public void processResponse(JSONObject response)
    {
        Object responseObject;
        // If parsing into the expected type throws, the message is logged at debug level and the
        // body is parsed again as a NoExistItemResponse. An exception from that second parse is
        // not caught.
        try
        {
            responseObject = task.parseResponse(response.toString(), ServerApiVolleyTask.getResponseType(this.task));
        }
        catch (Exception e)
        {
            Log.d(ServerApiVolleyTask.getTag(), e.getMessage());
            responseObject = this.task.parseResponse(response.toString(), NoExistItemResponse.class);
        }

        // Reached with either parse result, so sync listeners may receive the fallback type.
        SyncManager.getInstance().sync(ServerApiVolleyTask.getMethod(this.task), SyncUpdateMessage.SYNC_SUCCESSFUL, responseObject);
    }
}

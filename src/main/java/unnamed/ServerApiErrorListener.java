/*
 * Volley error handler for a server API task. It reports a sync exception for the task's method
 * with no payload, then passes the error to the error manager.
 */
package unnamed;

import com.telbevex.cloudz.api.ServerApiVolleyTask;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.service.SyncUpdateMessage;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ServerApiErrorListener implements Response.ErrorListener
{
    final ServerApiVolleyTask task;

    public ServerApiErrorListener(ServerApiVolleyTask task)
    {
        this.task = task;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        // Sync listeners are told first, with a null response object, and the error is handled
        // afterwards.
        SyncManager.getInstance().sync(ServerApiVolleyTask.getMethod(this.task), SyncUpdateMessage.SYNC_EXCEPTION, null);
        ErrorManager.getInstance(ServerApiVolleyTask.getContext(this.task)).volleyErrorHandler(volleyError);
    }
}

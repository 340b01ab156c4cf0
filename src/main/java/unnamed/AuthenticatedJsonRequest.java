/*
 * Volley JSON request whose headers are rebuilt on every getHeaders call from a server API task
 * and the shared user data model. Content type and user agent come from the task, and an
 * authorization header is added only while an access token is present.
 */
package unnamed;

import com.telbevex.cloudz.api.ServerApiVolleyTask;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AuthenticatedJsonRequest extends JsonObjectRequest
{
    final ServerApiVolleyTask task;

    public AuthenticatedJsonRequest(ServerApiVolleyTask task, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(method, url, jsonRequest, listener, errorListener);
        this.task = task;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // A fresh map is built on each call, so a token set or cleared after construction is
        // picked up.
        Map<String, String> headers = new HashMap<>();

        try
        {
            headers.put("Content-Type", ServerApiVolleyTask.getContentType(this.task));
            headers.put("User-Agent", ServerApiVolleyTask.getUserAgent(this.task, ServerApiVolleyTask.getContext(this.task)));
            if (UserDataModel.getInstance().getAccessToken() != null)
            {
                // The token is URL-encoded as UTF-8 and prefixed with "Bearer ". It is read twice,
                // once for the null check and once here.
                headers.put("Authorization", "Bearer " + URLEncoder.encode(UserDataModel.getInstance().getAccessToken(), "UTF-8"));
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Java requires UTF-8 support, so this path is not expected; if it is hit, the headers
            // added so far are still returned.
            e.printStackTrace();
        }
        return headers;
    }
}

/*
 * Builds one authenticated Volley JSON request from named parameters, queues it, and turns the
 * reply text into the response class with Gson. The static getters take a task and read its
 * private fields, so the request and listener objects made in executeVolleyRequest can reach the
 * method, context, response type, user agent and content type. A call without both a url and a GET
 * or POST method is dropped silently. A REFRESH_TOKEN call also records in the request manager
 * that a token refresh is queued.
 */
package com.telbevex.cloudz.api;

import android.content.Context;
import android.os.Build;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.util.AndroidID;
import com.telbevex.cloudz.volley.VolleyController;
import com.android.volley.Request;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthenticatedJsonRequest;
import unnamed.ServerApiErrorListener;
import unnamed.ServerApiResponseListener;

public class ServerApiVolleyTask<T> {
    private static final String TAG = ServerApiVolleyTask.class.getSimpleName();

    private Class<T> responseClass;
    private ServerApiMethod method;
    private Context context;
    /**
     * Stays null until a "contentType" parameter arrives, and executeVolleyRequest never clears
     * it, so a value from one call carries into later calls on the same task.
     */
    private String contentType = null;

    public static Class getResponseType(ServerApiVolleyTask task) {
        return task.responseClass;
    }

    public static String getTag() {
        return TAG;
    }

    public static String getUserAgent(ServerApiVolleyTask task, Context context) {
        return task.buildUserAgent(context);
    }

    public static ServerApiMethod getMethod(ServerApiVolleyTask task) {
        return task.method;
    }

    public static Context getContext(ServerApiVolleyTask task) {
        return task.context;
    }

    public static String getContentType(ServerApiVolleyTask task) {
        return task.contentType;
    }

    public ServerApiVolleyTask(ServerApiMethod method, Class<T> responseClass,
                               Context context) {
        this.method = method;
        this.responseClass = responseClass;
        this.context = context;
    }

    /**
     * Gson returns null for null or empty text and throws JsonSyntaxException on malformed JSON,
     * which is not caught here.
     */
    public T parseResponse(String response, Class<T> responseType) {
        Gson gson = new Gson();
        return gson.fromJson(response, responseType);
    }

    /**
     * With Android release "9" the result is "OBD_1.0;" followed by the device id and
     * ";4;9;phone".
     */
    private String buildUserAgent(Context context) {
        String appVersion = "1.0";
        String osVersion = Build.VERSION.RELEASE;
        String phoneId = AndroidID.getInstance().getAndroidID(context);
        return "OBD_" + appVersion + ";" + phoneId +
                ";4;" + osVersion + ";" + "phone";
    }

    /**
     * Parameters are read in order and a repeated name overwrites the earlier value; a body that
     * fails to parse ends the call even when url or method parameters come after it.
     */
    public void executeVolleyRequest(String tag, ServerApiParam... params) {
        String url = null;
        // -2 marks "no method chosen"; any requestMethod value other than the exact,
        // case-sensitive "GET" or "POST" leaves it in place.
        int requestMethod = -2;
        JSONObject jsonBody = null;
        for (ServerApiParam param : params) {
            if ("url".equals(param.getName())) {
                url = (String) param.getValue();
            } else if ("requestMethod".equals(param.getName())) {
                String value = (String) param.getValue();
                if (value.equals("GET")) {
                    requestMethod = Request.Method.GET;
                } else if (value.equals("POST")) {
                    requestMethod = Request.Method.POST;
                }
            } else if ("contentType".equals(param.getName())) {
                contentType = (String) param.getValue();
            } else if ("body".equals(param.getName())) {
                String value = (String) param.getValue();
                // A null body leaves jsonBody null. Unparsable JSON is reported as a failure
                // (message code 1) and nothing is sent.
                if (value != null) {
                    try {
                        jsonBody = new JSONObject(value);
                    } catch (JSONException e) {
                        ErrorManager.getInstance(context).exceptionHandler(e, method);
                        return;
                    }
                }
            }
        }
        if (requestMethod == -2 || url == null) {
            return;
        }

        AuthenticatedJsonRequest request = new AuthenticatedJsonRequest(this, requestMethod, url, jsonBody,
                new ServerApiResponseListener(this),
                new ServerApiErrorListener(this));
        // Cancelling first leaves only this newest request queued under the tag.
        VolleyController.getInstance(context).cancelPendingRequests(tag);
        VolleyController.getInstance(context).addToRequestQueue(request, tag);
        if (method.equals(ServerApiMethod.REFRESH_TOKEN)) {
            ServerApiRequestManager.getInstance(this.context).setRefreshTokenRequestIsInQueue(true);
        }

    }
}

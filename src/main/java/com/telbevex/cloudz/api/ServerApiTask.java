/*
 * Collects the URL, HTTP method, content type and body from the ServerApiParam array by name, and
 * runs the HTTP call and the Gson parse on the background thread. Any exception is kept in a
 * field, because AsyncTask hands only the result to onPostExecute. onPostExecute then runs on the
 * UI thread and picks the error path or the success path from that field alone. A reply that Gson
 * turns into null is therefore still reported as a success with a null result.
 */
package com.telbevex.cloudz.api;

import android.content.Context;
import android.os.AsyncTask;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.service.SyncUpdateMessage;
import com.google.gson.Gson;

/**
 * Runs one server API call off the UI thread and parses the reply into responseClass with Gson.
 * The result is reported through SyncManager with code 0; a failure goes to
 * ErrorManager.exceptionHandler, which reports the matching code.
 */
public class ServerApiTask<T> extends AsyncTask<ServerApiParam, Void, T> {

    private ServerApiMethod method;
    private Class<T> responseClass;
    private Context context;
    private Exception exception = null;

    public ServerApiTask(ServerApiMethod method, Class<T> responseClass, Context context) {
        this.method = method;
        this.responseClass = responseClass;
        this.context = context;
    }

    @Override
    protected T doInBackground(ServerApiParam... params) {
        String url = null;
        String requestMethod = null;
        String contentType = null;
        String body = null;
        // Parameters with other names are ignored, a repeated name keeps its last value, and a
        // missing one stays null when passed to the HTTP call.
        for (ServerApiParam param : params) {
            if (ServerApiParamFactory.URL_PARAM_NAME.equals(param.getName())) {
                url = (String) param.getValue();
            } else if (ServerApiParamFactory.REQUEST_METHOD_PARAM_NAME.equals(param.getName())) {
                requestMethod = (String) param.getValue();
            } else if (ServerApiParamFactory.CONTENT_TYPE_PARAM_NAME.equals(param.getName())) {
                contentType = (String) param.getValue();
            } else if (ServerApiParamFactory.BODY_PARAM_NAME.equals(param.getName())) {
                body = (String) param.getValue();
            }
        }
        try {
            String response = ServerApiHttpUtil.getInstance().executeHttpRequest(url, requestMethod,
                            contentType, body, null, context);
            return new Gson().fromJson(response, responseClass);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (exception != null) {
            ErrorManager.getInstance(context).exceptionHandler(exception, method);
        } else {
            SyncManager.getInstance().sync(method, SyncUpdateMessage.SYNC_SUCCESSFUL, result);
        }
    }
}

/*
 * Starts an API call asynchronously. It picks the response class that a ServerApiTask should parse
 * for each ServerApiMethod, registers the task with ServerApiRequestManager, and then starts it
 * with the URL, verb, content type and body that ServerApiParamFactory builds from BASE_URL and
 * the caller's map. The constructor installs a process-wide CookieManager, so HttpURLConnection
 * requests made after the first getInstance share cookies. Any exception is logged and sent to
 * ErrorManager instead of reaching the caller.
 */
package com.telbevex.cloudz.api;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.api.response.clouds.GetCloudsResponse;
import com.telbevex.cloudz.api.response.error.ErrorLogResponse;
import com.telbevex.cloudz.api.response.existFile.ExistItemResponse;
import com.telbevex.cloudz.api.response.guest.GuestAllFilesResponse;
import com.telbevex.cloudz.api.response.login.LoginResponse;
import com.telbevex.cloudz.api.response.questions.ValidateQuestionResponse;
import com.telbevex.cloudz.api.response.retrieveKeys.RetrieveKeysResponse;
import com.telbevex.cloudz.api.response.updateTokens.UpdateServerTokensResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.clouds.CloudAccess;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Map;

public class ServerApiNativeManager {
    private static ServerApiNativeManager instance;
    private static final String logTag = ServerApiNativeManager.class.getSimpleName();
    /**
     * Server base URL and the backend client credentials, read once from JVM system properties.
     * The code holds no client id or secret, so they are empty unless the properties are set.
     */
    public static final String BASE_URL = System.getProperty("cloudz.server", "https://api.backend.example");
    public static final String CLIENT_ID = System.getProperty("cloudz.client_id", "");
    public static final String CLIENT_SECRET = System.getProperty("cloudz.client_secret", "");

    public ServerApiNativeManager() {
        // Every construction replaces the JVM-wide default cookie handler, which drops cookies
        // stored by a previous one. getInstance creates only one instance.
        CookieHandler.setDefault(new CookieManager());
    }

    public static ServerApiNativeManager getInstance() {
        return instance == null ? instance = new ServerApiNativeManager() : instance;
    }

    /**
     * Executes a rest api method.
     * 
     * @param method              the api method
     */

    public void execute(ServerApiMethod method, Map<String, String> params, Context context) {
        try {
            ServerApiTask<?> apiTask = null;
            // Each of the thirteen enum constants has a case, so the default branch is reached by
            // no current constant. A null method throws here and ends up in the catch below.
            switch (method) {
                case LOGIN:
                    apiTask =
                        new ServerApiTask<LoginResponse>(method, LoginResponse.class, context);
                    break;
                case SEND_LOGS:
                    apiTask =
                                    new ServerApiTask<ErrorLogResponse>(method, 
                                                    ErrorLogResponse.class, context);
                    break;
                case VALIDATE_QUESTION:
                    apiTask = new ServerApiTask<ValidateQuestionResponse>(method,
                                                            ValidateQuestionResponse.class, context);
                    break;
                case RETRIEVE_KEYS:
                    apiTask = new ServerApiTask<RetrieveKeysResponse>(method,
                                                                RetrieveKeysResponse.class, context);
                    break;
                // Refreshing the token and fetching user data are both parsed as LoginResponse,
                // the same as login.
                case REFRESH_TOKEN:
                    apiTask =
                                    new ServerApiTask<LoginResponse>(method, LoginResponse.class, context);
                    break;
                case GET_USER_DATA:
                    apiTask =
                                    new ServerApiTask<LoginResponse>(method, LoginResponse.class, context);
                    break;
                // Both cloud listings share one response type, and so do the two folder-content
                // calls below.
                case GET_CLOUDS:
                case GET_USER_CLOUDS:
                    apiTask =
                                    new ServerApiTask<GetCloudsResponse>(method,
                                                    GetCloudsResponse.class, context);
                    break;
                case GUEST_GET_FOLDER_CONTENT:
                case GET_FOLDER_CONTENT:
                    apiTask =
                                    new ServerApiTask<GuestAllFilesResponse>(method,
                                                    GuestAllFilesResponse.class, context);
                    break;
                case CHECK_FILE_EXISTS:
                    apiTask =
                                    new ServerApiTask<ExistItemResponse>(method,
                                                    ExistItemResponse.class, context);
                    break;
                case UPDATE_SERVER_TOKENS:
                    apiTask =
                                    new ServerApiTask<UpdateServerTokensResponse>(method,
                                                    UpdateServerTokensResponse.class, context);
                    break;
                // This response is parsed straight into the CloudAccess model rather than a
                // dedicated response class.
                case REFRESH_CLOUD_KEYS:
                    apiTask =
                                    new ServerApiTask<CloudAccess>(method,
                                                    CloudAccess.class, context);
                    break;
                default:
                    break;
            }
            if (apiTask != null) {
                // The task is registered with the request manager before it is started.
                ServerApiRequestManager.getInstance(context).setInstanceAsyncTask(apiTask);
                apiTask.execute(ServerApiParamFactory.getInstance().createApiParams(
                                                BASE_URL, method, params));
            }
        } catch (Exception e) {
            // Log output uses the literal tag "tag", but the error report below is labelled with
            // the class name.
            Log.i("tag", "execute " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">execute", "1", e.getMessage());
        }
    }
}

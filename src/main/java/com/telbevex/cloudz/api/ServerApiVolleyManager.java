/*
 * Chooses, for each ServerApiMethod, the response class a ServerApiVolleyTask parses the reply
 * into. It builds the request parameters with ServerApiParamFactory against
 * ServerApiNativeManager.BASE_URL and starts the task tagged with the method's enum name.
 * RETRIEVE_KEYS goes to ServerApiNativeManager instead, and a method with no case here is dropped
 * with no request and no error. Any exception while building or starting a request is logged at
 * info level and reported through ErrorManager.sendError.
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
import com.telbevex.cloudz.api.response.updateTokens.UpdateServerTokensResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.clouds.CloudAccess;

import java.util.Map;

/**
 * Volley twin of ServerApiNativeManager: the same method to response class pairs and the same
 * base URL, each request tagged with its method name.
 */
public class ServerApiVolleyManager {
    private static ServerApiVolleyManager instance;
    private static final String logTag = ServerApiVolleyManager.class.getSimpleName();

    public static ServerApiVolleyManager getInstance() {
        // Created on the first call; the assignment inside the conditional both stores and returns
        // the new instance.
        return instance == null ? instance = new ServerApiVolleyManager() : instance;
    }

    public void execute(ServerApiMethod method, Map<String, String> params, Context context) {
        try {
            // Stays null for RETRIEVE_KEYS and for any method that reaches default, which skips
            // the Volley call below.
            ServerApiVolleyTask<?> apiTask = null;
            switch (method) {
                case LOGIN:
                case REFRESH_TOKEN:
                case GET_USER_DATA:
                    // Refresh token and user data replies are parsed into the same LoginResponse
                    // class as the login reply.
                    apiTask = new ServerApiVolleyTask<LoginResponse>(method, LoginResponse.class, context);
                    break;
                case SEND_LOGS:
                    apiTask = new ServerApiVolleyTask<ErrorLogResponse>(method, ErrorLogResponse.class, context);
                    break;
                case VALIDATE_QUESTION:
                    apiTask = new ServerApiVolleyTask<ValidateQuestionResponse>(method,
                                    ValidateQuestionResponse.class, context);
                    break;
                case RETRIEVE_KEYS:
                    // SecurityQuestionActivity takes message code 5 as success here, and only the
                    // native stack reports 5.
                    ServerApiNativeManager.getInstance().execute(method, params, context);
                    break;
                case GET_CLOUDS:
                case GET_USER_CLOUDS:
                    apiTask = new ServerApiVolleyTask<GetCloudsResponse>(method, GetCloudsResponse.class, context);
                    break;
                case GUEST_GET_FOLDER_CONTENT:
                case GET_FOLDER_CONTENT:
                    apiTask = new ServerApiVolleyTask<GuestAllFilesResponse>(method,
                                    GuestAllFilesResponse.class, context);
                    break;
                case CHECK_FILE_EXISTS:
                    apiTask = new ServerApiVolleyTask<ExistItemResponse>(method, ExistItemResponse.class, context);
                    break;
                case UPDATE_SERVER_TOKENS:
                    apiTask = new ServerApiVolleyTask<UpdateServerTokensResponse>(method,
                                    UpdateServerTokensResponse.class, context);
                    break;
                // Unlike the other cases, REFRESH_CLOUD_KEYS parses into a class from the model
                // package, CloudAccess, not one from the response package.
                case REFRESH_CLOUD_KEYS:
                    apiTask = new ServerApiVolleyTask<CloudAccess>(method, CloudAccess.class, context);
                    break;
                default:
                    break;
            }
            if (apiTask != null) {
                // The tag is the enum constant's name, for example "LOGIN" for
                // ServerApiMethod.LOGIN.
                apiTask.executeVolleyRequest(method.name(), ServerApiParamFactory.getInstance()
                                .createApiParams(ServerApiNativeManager.BASE_URL, method, params));
            }
        } catch (Exception e) {
            Log.i(logTag, "execute " + e.getMessage());
            // The reported source is "ServerApiVolleyManager>execute", since logTag is the simple
            // class name; it goes with code "1" and the exception message.
            ErrorManager.getInstance(context).sendError(logTag + ">execute", "1", e.getMessage());
        }
    }
}

/*
 * Turns each server call into a map of form parameters and funnels it through sendRequest.
 * sendRequest records the request for replay, checks the network and the refresh-token flag, then
 * either starts it through ServerApiManager or, when the network is the problem and an
 * AlertManager was given, shows a connection error dialog. The instance is a lazily created
 * singleton whose context is replaced on every getInstance call. While
 * setRefreshTokenRequestIsInQueue(true) is in force, requests are only recorded; once it is
 * cleared, tryReconnect resends the last recorded one. Methods returning boolean report whether
 * the request was started.
 */
package com.telbevex.cloudz.api;

import android.content.Context;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.model.refreshToken.RefreshTokenModel;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.AndroidID;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.NetworkUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of each api method and hands them to ServerApiManager. Every request
 * except REFRESH_TOKEN and the error logs is recorded in RefreshTokenModel, so it can be sent again
 * after a token refresh or on a reconnect.
 */
public class ServerApiRequestManager {
    private static ServerApiRequestManager instance;

    /**
     * Set by every request: false while a refresh token request is queued (the request is then
     * only recorded) or while no network operation is permitted.
     */
    public static boolean isRequestAllowed = true;

    /**
     * Replaced by every getInstance call, so storage lookups, resources, the device id and network
     * checks use the latest caller's context.
     */
    private Context context;
    /**
     * While true, sendRequest records each request but does not start it, and shows no dialog even
     * when the network works.
     */
    private boolean refreshTokenRequestIsInQueue = false;
    private ServerApiTask<?> asyncTask;

    public static ServerApiRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServerApiRequestManager();
        }
        instance.context = context;
        return instance;
    }

    public void setRefreshTokenRequestIsInQueue(boolean refreshTokenRequestIsInQueue) {
        this.refreshTokenRequestIsInQueue = refreshTokenRequestIsInQueue;
    }

    public void setInstanceAsyncTask(ServerApiTask<?> asyncTask) {
        this.asyncTask = asyncTask;
    }

    /**
     * Returns false when the request was only recorded and nothing was sent.
     */
    public boolean login(String email, String password, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", email);
        params.put("password", password);
        params.put("client_id", ServerApiNativeManager.CLIENT_ID);
        params.put("client_secret", ServerApiNativeManager.CLIENT_SECRET);
        params.put("device_ident", AndroidID.getInstance().getAndroidID(context));
        params.put("include_profile", Constants.INCLUDE_PROFILE);
        params.put("include_key", Constants.INCLUDE_KEY);
        params.put("platform", Constants.PLATFORM_ID);
        return sendRequest(ServerApiMethod.LOGIN, params, alertManager);
    }

    /**
     * Unlike checkUser and getUserClouds, sends no username; include_clouds and include_questions
     * are both "1".
     */
    public boolean getUserData(AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("include_clouds", "1");
        params.put("include_questions", "1");
        params.put("include_key", Constants.INCLUDE_KEY);
        return sendRequest(ServerApiMethod.GET_USER_DATA, params, alertManager);
    }

    /**
     * "old_user" asks the server to validate the question (the answer is checked locally on the
     * stored keys); "new_user" retrieves the keys for the question.
     */
    public void checkUser(String userCase, String questionId, String answer, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", StorageManager.getInstance(context).getCurrentUser());
        params.put("question_id", questionId);
        // A userCase matching neither constant sends nothing and leaves the recorded request
        // untouched; in the old-user case the answer is not sent at all.
        if (userCase.equals(Constants.OLD_USER)) {
            sendRequest(ServerApiMethod.VALIDATE_QUESTION, params, alertManager);
        } else if (userCase.equals(Constants.NEW_USER)) {
            params.put("q_answer", answer);
            sendRequest(ServerApiMethod.RETRIEVE_KEYS, params, alertManager);
        }
    }

    public void getUserClouds(AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", StorageManager.getInstance(context).getCurrentUser());
        sendRequest(ServerApiMethod.GET_USER_CLOUDS, params, alertManager);
    }

    public void getClouds(AlertManager alertManager) {
        sendRequest(ServerApiMethod.GET_CLOUDS, new HashMap<String, String>(), alertManager);
    }

    public boolean getGuestContent(String itemId, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        return sendRequest(ServerApiMethod.GUEST_GET_FOLDER_CONTENT, params, alertManager);
    }

    public boolean getUserContent(String parentItemId, String itemId, String type, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("parent_item_id", parentItemId);
        params.put("item_id", itemId);
        // The page size "n" depends on the is_tablet resource: tablets send CONTENT_TABLET_LIMIT
        // and phones send CONTENT_PHONE_LIMIT.
        params.put("n", context.getResources().getBoolean(R.bool.is_tablet)
                        ? Constants.CONTENT_TABLET_LIMIT : Constants.CONTENT_PHONE_LIMIT);
        params.put("type", type);
        return sendRequest(ServerApiMethod.GET_FOLDER_CONTENT, params, alertManager);
    }

    public void checkFileExists(String itemId, String isFolder, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("item_id", itemId);
        params.put("is_folder", isFolder);
        sendRequest(ServerApiMethod.CHECK_FILE_EXISTS, params, alertManager);
    }

    public void updateServerTokens(String bssId, String accessToken, String refreshToken,
                                   String rootBssFolderId, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_ident", AndroidID.getInstance().getAndroidID(context));
        params.put("bss_id", bssId);
        params.put("c_access_token", accessToken);
        params.put("c_refresh_token", refreshToken);
        params.put("root_bss_folder_id", rootBssFolderId);
        sendRequest(ServerApiMethod.UPDATE_SERVER_TOKENS, params, alertManager);
    }

    public void sendErrorLogs(String json, AlertManager alertManager) {
        Map<String, String> params = new HashMap<String, String>();
        // The log goes into a JSON string value, so its quotes are escaped.
        String input = JSONObject.quote(json);
        // JSONObject.quote escapes the text and wraps it in double quotes, and the substring drops
        // those two outer quotes: {"a":1} becomes "{\"a\":1}" and then {\"a\":1}.
        params.put("input", input.substring(1, input.length() - 1));
        sendRequest(ServerApiMethod.SEND_LOGS, params, alertManager);
    }

    public void refreshToken() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_id", ServerApiNativeManager.CLIENT_ID);
        params.put("client_secret", ServerApiNativeManager.CLIENT_SECRET);
        params.put("refresh_token", StorageManager.getInstance(context).getRefreshToken());
        // Passes no AlertManager, so an offline refresh shows no dialog. REFRESH_TOKEN is never
        // recorded, so the request waiting for replay stays in RefreshTokenModel.
        sendRequest(ServerApiMethod.REFRESH_TOKEN, params, null);
    }

    /**
     * Sends the last recorded request again.
     */
    public void tryReconnect() {
        // Also passes no AlertManager, and re-records the same method and parameter map before
        // sending.
        sendRequest(RefreshTokenModel.getInstance().getApiMethod(),
                        RefreshTokenModel.getInstance().getDataParams(), null);
    }

    /**
     * Records the request (REFRESH_TOKEN and SEND_LOGS excepted) and sends it unless a refresh token request is
     * queued or no network operation is permitted. Returns whether it was sent.
     */
    private boolean sendRequest(ServerApiMethod method, Map<String, String> params, AlertManager alertManager) {
        // Keeping refresh and log requests out of RefreshTokenModel stops them from replacing the
        // request that tryReconnect resends.
        if (method != ServerApiMethod.REFRESH_TOKEN && method != ServerApiMethod.SEND_LOGS) {
            RefreshTokenModel.getInstance().setApiMethod(method);
            RefreshTokenModel.getInstance().setDataParams(params);
        }
        // False when no network is connected, or on mobile data while the Wi-Fi-only setting is
        // on.
        boolean networkPermitted = NetworkUtil.isNetworkOperationPermitted(context, null);
        // The static flag is overwritten by every request, refresh requests included, so it
        // reflects only the most recent call.
        isRequestAllowed = !refreshTokenRequestIsInQueue && networkPermitted;
        if (isRequestAllowed) {
            ServerApiManager.getInstance().execute(method, params, context);
        } else if (!networkPermitted && alertManager != null) {
            alertManager.showNotificationDialog(context.getString(R.string.connection_error_problem),
                            context.getString(R.string.error_title), context.getString(R.string.tap_to_continue));
        }
        return isRequestAllowed;
    }
}

package com.telbevex.cloudz.clouds;

import android.content.Context;
import com.android.volley.Request;

import com.telbevex.cloudz.model.clouds.UserCloudsModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.util.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for OAuth2 providers.
 *
 */
public abstract class OAuth2CloudProvider extends CloudProvider {
    /**
     * Results of processRefreshTokenResponse.
     */
    public static final int REFRESH_TOKEN_FAILED         = 0;
    public static final int REFRESH_TOKEN_IN_PROGRESS    = 1;
    public static final int REFRESH_TOKEN_SUCCESS        = 2;
    public static final String TAG = OAuth2CloudProvider.class.getSimpleName();

    /**
     * Do a refresh token requests.
     * Subclasses should override this if they need to do something else.
     * @param context - Context instance.
     */
    @Override
    public void refreshServerTokens(final Context context) {
        refreshToken(context);
    }

    @Override
    public Map<String, String> getDownloadRequestHeader() {
        // Download headers pass no URL and no tag, so overrides must accept nulls.
        return getAuthHeaders(null, null);
    }

    /**
     * Parses the response from server and stores the new access token (and refresh token, if any)
     * in the user's cloud model.
     * @param response - The refresh token response.
     * @return - {@link #REFRESH_TOKEN_SUCCESS} if the access token was extracted, {@link #REFRESH_TOKEN_FAILED} otherwise.
     */
    @Override
    public int processRefreshTokenResponse(String response) {
        int result = OAuth2CloudProvider.REFRESH_TOKEN_FAILED;

        try {
            JSONObject obj = new JSONObject(response);

            if (obj.has("access_token")) {
                // Expects the user's cloud list to hold an entry with this cloudId.
                UserCloudsModel cloud =
                        UserDataModel.getInstance().getClouds().getUserCloudById(Integer.toString(cloudId));

                // Only the cloud model is updated here. tokens is left as it was.
                cloud.setAccess_token(obj.getString("access_token"));

                // The old refresh token stays when the response has no new one.
                if (obj.has("refresh_token")) {
                    cloud.setRefresh_token(obj.getString("refresh_token"));
                }

                result = OAuth2CloudProvider.REFRESH_TOKEN_SUCCESS;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean checkServerTokens() {
        // 401 means the access token needs a refresh.
        return responseCode == Constants.BAD_CREDENTIALS;
    }

    @Override
    public boolean isRefreshTokenExpired() {
        // 400 is read as an expired refresh token.
        return responseCode == Constants.BAD_REQUEST;
    }

    @Override
    public boolean isServerTimeout() {
        // 403 is treated as a server timeout.
        return responseCode == Constants.FORBIDDEN;
    }

    /**
     * Do a refresh token request.
     * @param context - Context instance.
     */
    private void refreshToken(Context context) {
        // Request type 1 with the shared refresh tag. The response comes back through
        // processRefreshTokenResponse.
        sendRequest(context, tokenUrl.toString(), "refresh_token_tag", Request.Method.POST);
    }

    @Override
    public Map<String, String> getAuthHeaders(String requestUrl, String requestTag) {
        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Authorization", "Bearer " + tokens.accessToken);

        return headers;
    }
}

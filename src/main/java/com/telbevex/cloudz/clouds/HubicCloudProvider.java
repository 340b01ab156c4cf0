/*
 * Handles a storage account that needs OAuth2 plus a second credentials step. The constructor
 * splits the two stored token strings into an access token, a session token, a refresh token and a
 * storage endpoint. buildUrl points file info and download at a path under that endpoint, and the
 * size comes from the Content-Length header of a HEAD request. processRefreshTokenResponse runs a
 * two-stage refresh and ends by joining the four values back into the stored strings with the same
 * separator.
 */
package com.telbevex.cloudz.clouds;

import android.util.Log;

import com.telbevex.cloudz.model.clouds.UserCloudsModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provider specific class for Hubic cloud.
 *
 */
public class HubicCloudProvider extends OAuth2CloudProvider {
    /**
     * These four fields mirror the halves of tokens.accessToken and tokens.refreshToken, and a
     * token refresh rewrites them together.
     */
    private String accessToken;
    private String refreshToken;
    private String sessionToken;
    private String endpoint;

    public HubicCloudProvider(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        super.setup(tokens, tokenUrl, apiUrl);
        this.cloudId = CLOUD_STORAGE_HUBIC;

        // The stored access token holds "<access token>_obd_<session token>".
        String[] splitResult = this.tokens.accessToken.split("_obd_");

        // "abc_obd_xyz" splits into ["abc", "xyz"]. A string without the separator gives a single
        // element, which leaves sessionToken null, so no X-Auth-Token header is sent.
        if (splitResult.length > 0) {
            accessToken = splitResult[0];
        }

        if (splitResult.length > 1) {
            sessionToken = splitResult[1];
        }

        // The stored refresh token holds "<refresh token>_obd_<endpoint>".
        splitResult = this.tokens.refreshToken.split("_obd_");

        if (splitResult.length > 0) {
            refreshToken = splitResult[0];
        }

        if (splitResult.length > 1) {
            endpoint = splitResult[1];
        }
    }

    @Override
    String buildUrl(String filePath, int type) {
        String result;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
            case CLOUD_OPERATION_FILE_DOWNLOAD:
                // With endpoint "E" and path "f.txt", both operations target
                // "E/default/Cloudz/f.txt".
                result = endpoint + "/default/Cloudz/" + filePath;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    int getRequestMethod() {
        return Request.Method.HEAD;
    }

    @Override
    public boolean processResponseForOperation(int type, String response) {
        boolean result;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
                // The response body is not read here; success depends only on the fileSize that
                // handleHeaders stored.
                result = fileSize > 0;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    void handleHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;

        // The header name must match "Content-Length" exactly; when it is absent, fileSize keeps
        // whatever value it already had.
        if (headers != null && !headers.isEmpty() && headers.containsKey("Content-Length")) {
            fileSize = Long.parseLong(headers.get("Content-Length"));
        }
    }

    @Override
    public Map<String, String> getAuthHeaders(String requestUrl, String requestTag) {
        Map<String, String> headers = new HashMap<String, String>();

        try {
            if (accessToken != null) {
                headers.put("Authorization", "Bearer " + accessToken);
            }

            // The session token is left off only for the credentials request, which the refresh
            // flow sends with the new access token alone. A null URL, as the inherited download
            // header passes, still gets the token.
            if (sessionToken != null && (requestUrl == null || !requestUrl.equals("https://api.hubic.com/1.0/account/credentials"))) {
                headers.put("X-Auth-Token", sessionToken);
            }

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        return headers;
    }

    @Override
    public Map<String, String> getAuthParams(String requestTag) {
        Map<String, String> params = null;

        try {
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String clientSecret = URLEncoder.encode(tokens.clientSecret, "UTF-8");
            // The refresh token used here is only the part before the separator, so the endpoint
            // suffix is never sent to the token server.
            String refreshToken = URLEncoder.encode(this.refreshToken, "UTF-8");

            params = new HashMap<String, String>();
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);
            params.put("refresh_token", refreshToken);
            params.put("grant_type", "refresh_token");

        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, ex.getMessage());
        }

        return params;
    }

    @Override
    public int processRefreshTokenResponse(String response) {
        int result = OAuth2CloudProvider.REFRESH_TOKEN_FAILED;

        try {
            JSONObject obj = new JSONObject(response);

            // This stage reports IN_PROGRESS, so a caller must not treat the refresh as finished
            // until the credentials response arrives and takes the endpoint branch.
            if (obj.has("access_token")) {
                // New access token received; the storage credentials are requested next.
                accessToken = obj.getString("access_token");
                sendRequest(context, "https://api.hubic.com/1.0/account/credentials", "refresh_token_tag", Request.Method.GET);
                result = OAuth2CloudProvider.REFRESH_TOKEN_IN_PROGRESS;
            } else if (obj.has("endpoint")){
                endpoint = obj.getString("endpoint");

                if (obj.has("token")) {
                    sessionToken = obj.getString("token");
                }

                // Rejoining keeps the format the constructor expects: access "A" and session "S"
                // give "A_obd_S". If no token field came back, the previous session token is
                // reused.
                tokens.accessToken = accessToken + "_obd_" + sessionToken;
                tokens.refreshToken = refreshToken + "_obd_" + endpoint;

                // The user's cloud model receives the same joined strings, so the model and tokens
                // hold matching values.
                UserCloudsModel cloud =
                        UserDataModel.getInstance().getClouds().getUserCloudById(Integer.toString(cloudId));

                cloud.setAccess_token(tokens.accessToken);
                cloud.setRefresh_token(tokens.refreshToken);

                result = OAuth2CloudProvider.REFRESH_TOKEN_SUCCESS;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}

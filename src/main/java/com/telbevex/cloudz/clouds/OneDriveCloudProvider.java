/*
 * Handles an OAuth2 provider whose file info comes from a JSON GET, which Gson maps onto
 * OneDriveResponseModel to get the file size. Downloads go to a fixed content path under the same
 * item URL, so no state from the info step is needed. Token refresh reuses the inherited flow with
 * the form fields from getAuthParams, which here also carry a redirect URI.
 */
package com.telbevex.cloudz.clouds;

import android.util.Log;
import com.android.volley.Request;

import com.telbevex.cloudz.clouds.response.CloudResponseModel;
import com.telbevex.cloudz.clouds.response.OneDriveResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Cloud provider class for OneDrive.
 *
 */
public class OneDriveCloudProvider extends OAuth2CloudProvider {
    public OneDriveCloudProvider(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        super.setup(tokens, tokenUrl, apiUrl);
        this.cloudId = CLOUD_STORAGE_ONE_DRIVE;
        this.responseModelClass = OneDriveResponseModel.class;
    }

    @Override
    int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public boolean processResponseForOperation(int type, String response) {
        boolean result;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
                CloudResponseModel responseModel = null;
                try {
                    // An empty body gives null and malformed JSON throws; either way the size
                    // drops to -1 and the operation fails.
                    responseModel = (CloudResponseModel) new Gson().fromJson(response, responseModelClass);
                } catch (JsonSyntaxException ex) {
                    Log.d(TAG, ex.getMessage());
                }

                if (responseModel != null) {
                    fileSize = responseModel.getFileSize();
                } else {
                    fileSize = -1;
                }

                // Only a size above zero counts as found, so an empty file also fails.
                result = fileSize > 0;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    String buildUrl(String filePath, int type) {
        String result;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
                result = apiUrl + "/" + filePath;
                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                // With apiUrl "A" and id "x", this yields "A/x/content?download=true"; the id is
                // appended as given, without encoding.
                result = apiUrl + "/" + filePath + "/content?download=true";
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    public Map<String, String> getAuthParams(String requestTag) {
        Map<String, String> params = null;

        try {
            // Client id and secret are URL-encoded, while the refresh token is passed as stored.
            // The redirect URI is sent with them on every refresh.
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String clientSecret = URLEncoder.encode(tokens.clientSecret, "UTF-8");
            String refreshToken = tokens.refreshToken;

            params = new HashMap<>();
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);
            params.put("refresh_token", refreshToken);
            params.put("grant_type", "refresh_token");
            params.put("redirect_uri", "https://login.live.com/oauth20_desktop.srf");

        } catch (UnsupportedEncodingException ex) {
            Log.d(TAG, ex.getMessage());
        }

        return params;
    }
}

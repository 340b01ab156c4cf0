/*
 * Adapts an OAuth2 provider for file lookups. A file-info GET returns JSON, which Gson maps onto
 * GoogleDriveResponseModel to get the file size and a download link. buildUrl returns that stored
 * link for downloads, so a successful file-info response must come before any download URL can be
 * built. Token refresh reuses the inherited flow, using the form fields from getAuthParams.
 */
package com.telbevex.cloudz.clouds;

import android.util.Log;
import com.android.volley.Request;

import com.telbevex.cloudz.clouds.response.GoogleDriveResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Cloud provider class for GoogleDrive.
 *
 */
public class GoogleDriveCloudProvider extends OAuth2CloudProvider {
    /**
     * Set only when a file-info response parses; until then it is null, and buildUrl returns that
     * null for downloads.
     */
    private String downloadUrl;

    public GoogleDriveCloudProvider(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        super.setup(tokens, tokenUrl, apiUrl);
        this.cloudId = CLOUD_STORAGE_GOOGLE_DRIVE;
        this.responseModelClass = GoogleDriveResponseModel.class;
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
                GoogleDriveResponseModel responseModel = null;
                try {
                    // Gson gives null for an empty response and throws JsonSyntaxException for
                    // malformed JSON; either case ends in the -1 size below.
                    responseModel = (GoogleDriveResponseModel) new Gson().fromJson(response, responseModelClass);
                } catch (JsonSyntaxException ex) {
                    Log.d(TAG, ex.getMessage());
                }

                if (responseModel != null) {
                    fileSize = responseModel.getFileSize();
                    downloadUrl = responseModel.getDownloadUrl();

                } else {
                    fileSize = -1;
                }

                // Only sizes above zero succeed, so a zero-byte file also reports failure.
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
                result = apiUrl + "/files/" + filePath;
                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                result = downloadUrl;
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
            // Client id and secret are URL-encoded, but the refresh token goes in as stored. If
            // encoding throws, null is returned instead of a partial map.
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String clientSecret = URLEncoder.encode(tokens.clientSecret, "UTF-8");
            String refreshToken = tokens.refreshToken;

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
}

/*
 * Handles an OAuth2 provider where info and download share one URL, apiUrl plus the path.
 * executeTask passes a URL to a FileInfoTask built around this provider. For file info, the
 * response text itself is read as the file size.
 */
package com.telbevex.cloudz.clouds;

import android.content.Context;
import com.android.volley.Request;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import unnamed.FileInfoTask;

/**
 * Provider specific class for Yandex cloud.
 *
 */
public class YandexCloudProvider extends OAuth2CloudProvider {
    public YandexCloudProvider(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        super.setup(tokens, tokenUrl, apiUrl);
        this.cloudId = CLOUD_STORAGE_YANDEX;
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
                // The response must be a bare decimal number such as "1024"; a size of 0 reports
                // failure.
                fileSize = Long.parseLong(response);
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
            case CLOUD_OPERATION_FILE_DOWNLOAD:
                result = apiUrl + "/" + filePath;
                break;

            default:
                result = null;
                break;
        }

        return result;
    }

    @Override
    public Map<String, String> getAuthHeaders(String requestUrl, String requestTag) {
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "Bearer " + tokens.accessToken);
        // On top of the bearer token, these headers add Accept for any type and Depth 1. The
        // inherited download header calls this override, so downloads send them too.
        headers.put("Accept", "*/*");
        headers.put("Depth", "1");

        return headers;
    }

    @Override
    void executeTask(Context context, String url) {
        new FileInfoTask(this).execute(url);
    }
}

/*
 * Dropbox provider: it builds metadata URLs from the base URL and download URLs on a fixed content
 * host, and it parses file-info replies into DropboxResponseModel to read the file size. The
 * parsing is the same as Box's: a parse failure or empty reply sets fileSize to -1, and only a
 * size above zero counts as success. Its configuration check is looser than the base class's.
 */
package com.telbevex.cloudz.clouds;

import android.util.Log;
import com.android.volley.Request;

import com.telbevex.cloudz.clouds.response.CloudResponseModel;
import com.telbevex.cloudz.clouds.response.DropboxResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.URL;

public class DropboxCloudProvider extends OAuth2CloudProvider {

    public DropboxCloudProvider(CloudTokens cloudTokens, URL tokenUrl, URL baseUrl) {
        super.initialize(cloudTokens, tokenUrl, baseUrl);
        cloudId = CLOUD_STORAGE_DROPBOX;
        responseClass = DropboxResponseModel.class;
    }

    @Override
    String buildUrl(String id, int operationType) {

        String url = null;

        switch (operationType) {
            case CLOUD_OPERATION_FILE_INFO:
                // With base "<base>" and id "a.txt" this gives "<base>/metadata/dropbox/a.txt";
                // the id is appended without encoding.
                url = baseUrl + "/metadata/dropbox" + "/" + id;
                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                // The download URL ignores baseUrl and always uses the fixed content host.
                url = "https://api-content.dropbox.com" + "/1/files/auto/" + id;
                break;
        }

        return url;
    }

    @Override
    int getFileInfoRequestMethod() {
        // Used as the Volley method by sendRequest.
        return Request.Method.GET;
    }

    @Override
    public boolean processResponseForOperation(int operation, String response) {
        boolean success = false;

        switch (operation) {
            case CLOUD_OPERATION_FILE_INFO:
                CloudResponseModel dropboxModel = null;
                try {
                    Gson gson = new Gson();
                    dropboxModel = (CloudResponseModel) gson.fromJson(response, responseClass);
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, e.getMessage());
                }

                if (dropboxModel != null) {
                    fileSize = dropboxModel.getFileSize();
                } else {
                    fileSize = -1L;
                }
                if (fileSize > 0) {
                    success = true;
                }

                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                break;

            case CLOUD_OPERATION_GET_SERVER_ADDRESS:
                break;
        }

        return success;
    }

    /**
     * Unlike the base check, the refresh token may be null, so a Dropbox model without one still
     * gets cached by CloudManager.
     */
    @Override
    boolean isConfigured() {
        return cloudTokens.clientId != null
                && cloudTokens.clientSecret != null
                && cloudTokens.accessToken != null;
    }
}

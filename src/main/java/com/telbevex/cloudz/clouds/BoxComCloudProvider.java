/*
 * Box provider: it builds Box-style file URLs from the base URL, parses file-info replies into
 * BoxComResponseModel to read the file size, and supplies form parameters for a refresh-token
 * grant. The constructor sets the tokens and URLs through initialize before fixing cloudId and
 * responseClass, which CloudManager and the parser rely on. A file-info reply succeeds only when
 * it parses and reports a size above zero; download and server-address operations are accepted
 * here without any processing and report false.
 */
package com.telbevex.cloudz.clouds;

import android.util.Log;
import com.android.volley.Request;

import com.telbevex.cloudz.clouds.response.BoxComResponseModel;
import com.telbevex.cloudz.clouds.response.CloudResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BoxComCloudProvider extends OAuth2CloudProvider {

    public BoxComCloudProvider(CloudTokens cloudTokens, URL tokenUrl, URL baseUrl) {
        super.initialize(cloudTokens, tokenUrl, baseUrl);
        cloudId = CLOUD_STORAGE_BOX_COM;
        responseClass = BoxComResponseModel.class;
    }

    /**
     * With base "<base>" and id "42", file info gives "<base>/files/42" and download
     * "<base>/files/42/content"; any other operation type returns null, and sendFileInfoRequest
     * then sends nothing.
     */
    @Override
    String buildUrl(String id, int operationType) {

        String url = null;

        switch (operationType) {
            case CLOUD_OPERATION_FILE_INFO:
                url = baseUrl + "/files/" + id;
                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                url = baseUrl + "/files/" + id + "/content";
                break;
        }

        return url;
    }

    @Override
    int getFileInfoRequestMethod() {
        return Request.Method.GET;
    }

    /**
     * The reply is parsed into responseClass and read through the shared CloudResponseModel type;
     * the result is stored in fileSize, which CloudManager.getFileSize later returns.
     */
    @Override
    public boolean processResponseForOperation(int operation, String response) {
        boolean success = false;

        switch (operation) {
            case CLOUD_OPERATION_FILE_INFO:
                CloudResponseModel boxComModel = null;
                try {
                    Gson gson = new Gson();
                    boxComModel = (CloudResponseModel) gson.fromJson(response, responseClass);
                } catch (JsonSyntaxException e) {
                    Log.d(TAG, e.getMessage());
                }

                // A parse error and an empty reply, for which Gson gives null, both end here and
                // set fileSize to -1.
                if (boxComModel != null) {
                    fileSize = boxComModel.getFileSize();
                } else {
                    fileSize = -1L;
                }
                // A size of 0 also counts as failure, so an empty file is reported the same as a
                // bad reply.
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
     * requestTag is ignored. Client id and secret are URL-encoded while the refresh token is put
     * in as stored; the null result of the catch branch is not reached in practice, since UTF-8 is
     * a charset every Java platform must support.
     */
    @Override
    public Map<String, String> getAuthParams(String requestTag) {
        String clientEncodedId = null;
        String clientEncodedSecret = null;
        String refreshToken = null;
        Map<String, String> paramsMap = null;

        try {
            clientEncodedId = URLEncoder.encode(cloudTokens.clientId, "UTF-8");
            clientEncodedSecret = URLEncoder.encode(cloudTokens.clientSecret, "UTF-8");
            refreshToken = cloudTokens.refreshToken;

            paramsMap = new HashMap<String, String>();
            paramsMap.put("client_id", clientEncodedId);
            paramsMap.put("client_secret", clientEncodedSecret);
            paramsMap.put("refresh_token", refreshToken);
            paramsMap.put("grant_type", "refresh_token");

        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, e.getMessage());
        }

        return paramsMap;
    }
}

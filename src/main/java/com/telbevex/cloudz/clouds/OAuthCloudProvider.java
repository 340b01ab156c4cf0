/*
 * Base for OAuth 1.0 providers that sign each request instead of refreshing tokens. setup stores
 * tokens and URLs, all three token-status checks report false, and refreshServerTokens does
 * nothing. Download headers and body come from the subclass's buildUrl, getAuthHeaders and
 * getAuthParams under the fileDownload tag.
 */
package com.telbevex.cloudz.clouds;

import android.content.Context;

import java.net.URL;
import java.util.Map;

/**
 * Base class for OAuth (no OAuth2) providers.
 *
 */
public abstract class OAuthCloudProvider extends CloudProvider {
    static final String TAG = OAuthCloudProvider.class.getSimpleName();

    @Override
    void setup(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        setCloudTokens(tokens);
        this.tokenUrl = tokenUrl;
        this.apiUrl = apiUrl;
    }

    @Override
    public boolean checkServerTokens() {
        return false;
    }

    @Override
    public boolean isServerTimeout() {
        return false;
    }

    @Override
    public boolean isRefreshTokenExpired() {
        return false;
    }

    @Override
    public Map<String, String> getDownloadRequestHeader() {
        // The signature covers this exact URL, so it must match the URL the download request
        // actually uses.
        return getAuthHeaders(buildUrl(operationFileId, CLOUD_OPERATION_FILE_DOWNLOAD), "fileDownload");
    }

    @Override
    public Map<String, String> getDownloadRequestBody() {
        return getAuthParams("fileDownload");
    }

    @Override
    public void refreshServerTokens(Context context) {

    }
}

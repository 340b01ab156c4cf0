/*
 * Keeps one process-wide manager that selects and caches a cloud provider for each storage type
 * described by server data, then forwards operations to the selected provider. Most forwarding
 * methods dereference currentProvider without a check, so they need an earlier setProvider call to
 * have set it; only the two cancellation methods tolerate null. Providers are cached in a list and
 * reused by type. getSizeForFileId finds its provider by type and finishes asynchronously, while
 * getFileSize reads the current provider, so the two agree only when the type matches the current
 * provider.
 */
package com.telbevex.cloudz.clouds;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.clouds.UserCloudsModel;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudManager {

    private static final String TAG = CloudManager.class.getSimpleName();
    private static CloudManager instance;
    private CloudProvider currentProvider;
    /**
     * Holds at most one provider per type in normal use, because setProvider reuses a cached
     * provider of the same type before creating one.
     */
    private List<CloudProvider> providers;

    private CloudManager() {
        providers = new ArrayList<CloudProvider>();
    }

    public static CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    /**
     * Only drops the static reference: the next getInstance builds a new manager with an empty
     * cache, while code still holding the old instance keeps using it.
     */
    public void clear() {
        instance = null;
    }

    /**
     * Returns whether the chosen provider has the credentials it needs. A non-numeric id or any
     * other non-URL failure is reported and returns false at once.
     */
    public boolean setProvider(Context context, UserCloudsModel model) {
        CloudTokens cloudTokens = null;
        URL tokenUrl = null;
        URL baseUrl = null;
        int id = 0;
        try {
            tokenUrl = new URL(model.getTokenuri());
            baseUrl = new URL(model.getBaseuri());
            id = Integer.parseInt(model.getId());
            cloudTokens = new CloudTokens(model.getClientid(), model.getClientsecret(),
                    model.getAccess_token(), model.getRefresh_token());
        } catch (MalformedURLException e) {
            // The call goes on after a malformed URL; since the URLs are parsed before the id, id
            // stays 0, which matches no case of the switch, so setProvider returns false.
            Log.d(TAG, "setProvider " + e.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">setProvider", "1",
                    e.getMessage());
        } catch (Exception e) {
            Log.d(TAG, "setProvider " + e.getMessage());
            ErrorManager.getInstance(context).sendError(TAG + ">setProvider", "1",
                    e.getMessage());
            return false;
        }

        // Cleared first so that a failed lookup does not leave the previously selected provider in
        // place.
        currentProvider = null;
        if (providers.size() > 0) {
            for (CloudProvider tmpProvider : providers) {
                if (tmpProvider.getType() == id) {
                    currentProvider = tmpProvider;
                    break;
                }
            }

            // A cached provider is re-initialized with the new tokens and URLs; it stays current
            // even when isConfigured then returns false.
            if (currentProvider != null) {
                currentProvider.setProviderContext(context);
                currentProvider.initialize(cloudTokens, tokenUrl, baseUrl);
                return currentProvider.isConfigured();
            }
        }

        // Ids without a case here, 5 included, leave currentProvider null and the method returns
        // false.
        switch (id) {
            case CloudProvider.CLOUD_STORAGE_BOX_COM:
                currentProvider = new BoxComCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_HUBIC:
                currentProvider = new HubicCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_COPY_COM:
                break;

            case CloudProvider.CLOUD_STORAGE_DROPBOX:
                currentProvider = new DropboxCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_GOOGLE_DRIVE:
                currentProvider = new GoogleDriveCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_IDRIVE:
                currentProvider = new IDriveCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_ONE_DRIVE:
                currentProvider = new OneDriveCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;

            case CloudProvider.CLOUD_STORAGE_YANDEX:
                currentProvider = new YandexCloudProvider(cloudTokens, tokenUrl, baseUrl);
                break;
        }

        // Only configured providers are cached; an unconfigured new one stays current but is not
        // added, so the next call for its type builds it again. Configuration differs by type: Box
        // needs all four tokens, Dropbox needs no refresh token.
        if (currentProvider != null && currentProvider.isConfigured()) {
            currentProvider.setProviderContext(context);
            providers.add(currentProvider);
        } else {
            return false;
        }

        return true;
    }

    /**
     * true only means the request was queued; the size arrives later through the response path.
     */
    public boolean getSizeForFileId(String fileId, int providerId) {
        CloudProvider provider = findProvider(providerId);
        if (fileId != null && provider != null) {
            provider.sendFileInfoRequest(fileId);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Linear search that returns the first provider of the given type, or null when there is none.
     */
    CloudProvider findProvider(int id) {
        if (providers.size() > 0) {
            for (CloudProvider provider : providers) {
                if (provider.getType() == id) {
                    return provider;
                }
            }
        }

        return null;
    }

    public boolean getCheckServerTokens() {
        return currentProvider.checkServerTokens();
    }

    public boolean isServerTimeout() {
        return currentProvider.isServerTimeout();
    }

    public boolean isRefreshTokenExpired() {
        return currentProvider.isRefreshTokenExpired();
    }

    public void refreshServerTokens(Context context) {
        currentProvider.refreshServerTokens(context);
    }

    /**
     * Null-safe, unlike the other forwarding methods: with no provider selected it reports false.
     */
    public boolean getOperationCancelled() {
        return (currentProvider != null) ? currentProvider.getOperationCancelled() : false;
    }

    public void setOperationCancelled(String tag) {
        if (currentProvider != null) {
            currentProvider.cancelOperation(tag);
        }
    }

    public void processFailResponseForOperation(int statusCode) {
        currentProvider.processFailResponseForOperation(statusCode);
    }

    public boolean processResponseForOperation(int operation, String response) {
        return currentProvider.processResponseForOperation(operation, response);
    }

    public int processRefreshTokenResponse(String response) {
        return currentProvider.processRefreshTokenResponse(response);
    }

    public String getDownloadUrl(String id) {
        return currentProvider.getDownloadUrl(id);
    }

    public Map<String, String> getDownloadRequestHeader() {
        return currentProvider.getDownloadRequestHeader();
    }

    /**
     * Builds an application/x-www-form-urlencoded string; for example {"a":"x y","b":"1"} gives
     * "a=x+y&b=1" in the map's iteration order. A null or empty map gives null.
     */
    public String getDownloadRequestBody() {
        String body = null;
        Map<String, String> params = currentProvider.getDownloadRequestBody();
        if (params != null && !params.isEmpty()) {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                try {
                    result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    result.append("=");
                    result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.d(TAG, e.getMessage());
                }
            }

            body = result.toString();
        }

        return body;
    }

    /**
     * -1 after an unparsable file-info reply, 0 if no reply has been processed yet.
     */
    public long getFileSize() {
        return currentProvider.getFileSize();
    }
}

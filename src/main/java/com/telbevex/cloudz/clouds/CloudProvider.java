/*
 * Abstract base for one cloud storage backend: it holds the client tokens, the token and base
 * URLs, and the state of a single operation, and it queues file-info requests through Volley.
 * sendFileInfoRequest resets that state, records the file id and operation type, asks the
 * subclass's buildUrl for the address, then goes through sendRequest, executeTask and sendFileInfo
 * to the four-argument sendRequest, each step overridable. Requests are tagged with the current
 * file id and carry FILE_INFO_COMPLETE to their listeners. Subclasses set cloudId and
 * responseClass and supply URL building, token checks and response parsing.
 */
package com.telbevex.cloudz.clouds;

import android.content.Context;

import com.telbevex.cloudz.volley.VolleyController;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import unnamed.BroadcastErrorListener;
import unnamed.BroadcastSuccessListener;
import unnamed.CloudStringRequest;

public abstract class CloudProvider {

    public static final String FILE_INFO_COMPLETE = "fileInfoComplete";
    public static final String FILE_DOWNLOAD = "fileDownload";
    public static final String REFRESH_TOKEN_TAG = "refresh_token_tag";
    /**
     * Operation codes used by buildUrl and processResponseForOperation; 0 means no operation.
     */
    public static final int CLOUD_OPERATION_UNKNOWN = 0;
    public static final int CLOUD_OPERATION_FILE_INFO = 1;
    public static final int CLOUD_OPERATION_FILE_DOWNLOAD = 2;
    public static final int CLOUD_OPERATION_GET_SERVER_ADDRESS = 3;
    /**
     * Storage ids compared by CloudManager with the numeric id it parses from the server model and
     * with getType.
     */
    public static final int CLOUD_STORAGE_BOX_COM = 1;
    public static final int CLOUD_STORAGE_GOOGLE_DRIVE = 2;
    public static final int CLOUD_STORAGE_ONE_DRIVE = 3;
    public static final int CLOUD_STORAGE_DROPBOX = 4;
    public static final int CLOUD_STORAGE_COPY_COM = 5;
    public static final int CLOUD_STORAGE_YANDEX = 6;
    public static final int CLOUD_STORAGE_IDRIVE = 7;
    public static final int CLOUD_STORAGE_HUBIC = 8;
    /**
     * 0 until a subclass constructor sets it, so findProvider matches a provider only after
     * construction is complete.
     */
    int cloudId;
    /**
     * Size from the last file-info reply; the shown subclasses set -1 when the reply cannot be
     * parsed.
     */
    long fileSize;
    String operationFileId;
    /**
     * Gson target class for file-info replies, set by each subclass constructor.
     */
    Class responseClass;
    Class responseModelClass;
    URL tokenUrl;
    public URL baseUrl;
    URL apiUrl;
    /**
     * Last failure status passed to processFailResponseForOperation; 0 means none, and
     * resetOperation restores it.
     */
    int responseCode;
    private int operationType;
    private boolean operationInProgress;
    private boolean operationCancelled = false;
    /**
     * setCloudTokens points this field and tokens at the same object.
     */
    public CloudTokens cloudTokens;
    CloudTokens tokens;
    public Context context;

    void initialize(CloudTokens cloudTokens, URL tokenUrl, URL baseUrl) {
        setup(cloudTokens, tokenUrl, baseUrl);
    }

    void setup(CloudTokens cloudTokens, URL tokenUrl, URL baseUrl) {
        setCloudTokens(cloudTokens);
        this.tokenUrl = tokenUrl;
        this.baseUrl = baseUrl;
        // apiUrl starts equal to baseUrl.
        this.apiUrl = baseUrl;
    }

    /**
     * Needs cloudTokens to be set; empty strings count as present, only null fails.
     */
    boolean isConfigured() {
        return cloudTokens.clientId != null
                && cloudTokens.clientSecret != null
                && cloudTokens.accessToken != null
                && cloudTokens.refreshToken != null;
    }

    /**
     * Also clears the cancelled flag, so getOperationCancelled reads false after any reset.
     */
    void resetOperation() {
        resetFailCode();
        operationInProgress = false;
        operationCancelled = false;
        operationFileId = null;
        operationType = CLOUD_OPERATION_UNKNOWN;
    }

    void resetFailCode() {
        responseCode = 0;
    }

    public void processNetworkResponse(NetworkResponse networkResponse) {
        handleHeaders(networkResponse);
    }

    /**
     * Default ignores response headers; processNetworkResponse calls it for every response.
     */
    void handleHeaders(NetworkResponse networkResponse) {

    }

    public void setProviderContext(Context context) {
        this.context = context;
    }

    /**
     * Always marks the operation cancelled and drops queued requests under the tag. While an
     * operation is in progress it returns false and keeps its state. Otherwise state is reset when
     * the tag equals operationFileId or when either is null; for example file id "a" with tag "b"
     * keeps the state and the cancelled flag but returns true. A reset clears the flag it just
     * set.
     */
    public boolean cancelOperation(String tag) {

        operationCancelled = true;
        if (tag != null) {
            VolleyController.getInstance(context).cancelPendingRequests(tag);
        }

        if (operationInProgress) {
            return false;
        } else {
            if (operationFileId != null && tag != null) {
                if (operationFileId.equals(tag)) {
                    resetOperation();
                }
            } else {
                resetOperation();
            }
        }

        return true;
    }

    /**
     * Defaults: no auth parameters, empty auth headers, and null download header and body;
     * CloudManager.getDownloadRequestBody turns a null body into no body.
     */
    public Map<String, String> getAuthParams(String requestTag) {
        return null;
    }

    public Map<String, String> getAuthHeaders(String requestUrl, String requestTag) {
        return Collections.emptyMap();
    }

    public Map<String, String> getDownloadRequestHeader() {
        return null;
    }

    public Map<String, String> getDownloadRequestBody() {
        return null;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * resetOperation must run before the new state is set. operationFileId must be set before
     * sending, because sendRequest uses it as the queue tag.
     */
    public void sendFileInfoRequest(String fileId) {
        resetOperation();
        operationInProgress = true;
        operationFileId = fileId;
        operationType = CLOUD_OPERATION_FILE_INFO;
        fileId = buildUrl(fileId, CLOUD_OPERATION_FILE_INFO);
        if (fileId != null) {
            sendRequest(context, fileId);
        }
    }

    /**
     * Starts a download operation like sendFileInfoRequest does, but only returns the URL and
     * sends nothing itself.
     */
    public String getDownloadUrl(String fileId) {
        resetOperation();
        operationInProgress = true;
        operationFileId = fileId;
        operationType = CLOUD_OPERATION_FILE_DOWNLOAD;
        return buildUrl(fileId, CLOUD_OPERATION_FILE_DOWNLOAD);
    }

    /**
     * Only records the status; the operation state is left as it is.
     */
    public void processFailResponseForOperation(int error) {
        this.responseCode = error;
    }

    public boolean processResponseForOperation(int operation, String response) {
        return false;
    }

    public int processRefreshTokenResponse(String response) {
        return 0;
    }

    /**
     * Each step of this chain only calls the next, so a subclass can replace any one of them.
     */
    void sendRequest(Context context, String id) {
        executeTask(context, id);
    }

    void executeTask(Context context, String id) {
        sendFileInfo(context, id);
    }

    /**
     * Uses the file-info intent tag and the subclass's file-info request method.
     */
    void sendFileInfo(final Context context, String id) {
        sendRequest(context, id, FILE_INFO_COMPLETE, getFileInfoRequestMethod());
    }

    /**
     * requestMethod comes from getFileInfoRequestMethod and is used as the Volley method. Requests
     * are tagged with operationFileId, so cancelOperation(fileId) removes them.
     */
    void sendRequest(final Context context, String url, String intentTag, int requestMethod) {
        CloudStringRequest request = new CloudStringRequest(this, requestMethod, url,
                new BroadcastSuccessListener(this, intentTag, context),
                new BroadcastErrorListener(this, intentTag, context), url, intentTag);
        VolleyController.getInstance(context).addToRequestQueue(request, operationFileId);
    }

    public abstract boolean checkServerTokens();

    public abstract boolean isServerTimeout();

    public abstract boolean isRefreshTokenExpired();

    public abstract void refreshServerTokens(Context context);

    abstract String buildUrl(String id, int operationType);

    public CloudTokens getCloudTokens() {
        return cloudTokens;
    }

    public void setCloudTokens(CloudTokens cloudTokens) {
        this.cloudTokens = cloudTokens;
        this.tokens = cloudTokens;
    }

    public int getType() {
        return cloudId;
    }

    public boolean getOperationInProgress() {
        return operationInProgress;
    }

    public boolean getOperationCancelled() {
        return operationCancelled;
    }

    /**
     * Defaults to getRequestMethod, which is GET; the shown subclasses also override this with
     * GET.
     */
    int getFileInfoRequestMethod() {
        return getRequestMethod();
    }

    int getRequestMethod() {
        return Request.Method.GET;
    }
}

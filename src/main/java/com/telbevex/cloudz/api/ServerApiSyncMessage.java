package com.telbevex.cloudz.api;

import com.telbevex.cloudz.service.SyncUpdateMessage;

/**
 * Sync message that also names the api method whose reply it carries.
 */
public class ServerApiSyncMessage extends SyncUpdateMessage {

    private ServerApiMethod apiMethod;

    public ServerApiSyncMessage(ServerApiMethod apiMethod, int messageCode, Object what) {
        super(messageCode, what);
        this.apiMethod = apiMethod;
    }

    public ServerApiMethod getApiMethod() {
        return apiMethod;
    }
}

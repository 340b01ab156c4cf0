/*
 * Holds, in one process-wide instance created at class load, an API method and its form
 * parameters, set through the setters and read through the getters. clear drops the method and
 * empties the parameter map in place, so any caller still holding that map sees it emptied too.
 */
package com.telbevex.cloudz.model.refreshToken;

import com.telbevex.cloudz.api.ServerApiMethod;

import java.util.Map;

public class RefreshTokenModel {
    private static final RefreshTokenModel instance = new RefreshTokenModel();

    private Map<String, String> dataParams;

    private ServerApiMethod apiMethod;

    public static RefreshTokenModel getInstance() {
        return instance;
    }

    private RefreshTokenModel() {}

    public Map<String, String> getDataParams() {
        return dataParams;
    }

    public void setDataParams(Map<String, String> dataParams) {
        this.dataParams = dataParams;
    }

    public ServerApiMethod getApiMethod() {
        return apiMethod;
    }

    public void setApiMethod(ServerApiMethod apiMethod) {
        this.apiMethod = apiMethod;
    }

    public void clear() {
        apiMethod = null;

        if(dataParams != null) {
            dataParams.clear();
        }
    }
}

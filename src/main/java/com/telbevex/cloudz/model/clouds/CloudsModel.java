package com.telbevex.cloudz.model.clouds;

/**
 * Gson model of one cloud offered by the server; field names match the JSON keys.
 */
public class CloudsModel {

    private String id;

    private String name;

    private String baseuri;

    private String tokenuri;

    private String clientid;

    private String clientsecret;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBaseuri() {
        return baseuri;
    }

    public String getTokenuri() {
        return tokenuri;
    }

    public String getClientid() {
        return clientid;
    }

    public String getClientsecret() {
        return clientsecret;
    }
}

/*
 * Holds what is parsed from JSON for one linked cloud: its id, endpoint URIs, client id and
 * secret, tokens and root folder id. Field names are the JSON keys, so renaming a field breaks its
 * mapping. id and root_bss_folder_id have getters only and keep their parsed values; the other
 * fields can be replaced after parsing through their setters.
 */
package com.telbevex.cloudz.model.clouds;

/**
 * Gson model of one cloud linked to the user; field names match the JSON keys. The id is the
 * cloud provider id as a string.
 */
public class UserCloudsModel {

    private String id;

    private String baseuri;

    private String tokenuri;

    private String clientid;

    private String clientsecret;

    private String access_token;

    private String refresh_token;

    /**
     * Read-only here, like id; ServerApiRequestManager.updateServerTokens sends a value under the
     * same key, root_bss_folder_id.
     */
    private String root_bss_folder_id;

    public String getId() {
        return id;
    }

    public String getBaseuri() {
        return baseuri;
    }

    public void setBaseuri(String baseuri) {
        this.baseuri = baseuri;
    }

    public String getTokenuri() {
        return tokenuri;
    }

    public void setTokenuri(String tokenuri) {
        this.tokenuri = tokenuri;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getClientsecret() {
        return clientsecret;
    }

    public void setClientsecret(String clientsecret) {
        this.clientsecret = clientsecret;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRoot_bss_folder_id() {
        return root_bss_folder_id;
    }
}

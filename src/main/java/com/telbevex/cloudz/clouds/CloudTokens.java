/*
 * Holds the client id, client secret, access token and refresh token for one cloud, and also a
 * list of them in that fixed order. The list is filled once in the constructor, so a later change
 * to the public accessToken field is not reflected in it.
 */
package com.telbevex.cloudz.clouds;

import java.util.ArrayList;
import java.util.List;

public class CloudTokens {

    String clientId;
    String clientSecret;
    public String accessToken;
    String refreshToken;

    private List<String> tokens;

    public CloudTokens(String clientId, String clientSecret, String accessToken, String refreshToken) {
        tokens = new ArrayList<String>();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        tokens.add(this.clientId);
        tokens.add(this.clientSecret);
        tokens.add(this.accessToken);
        tokens.add(this.refreshToken);
    }

    /**
     * Returns the internal list itself, so a caller's changes to it are visible to every other
     * holder.
     */
    public List<String> getCloudTokens() {
        return tokens;
    }


}

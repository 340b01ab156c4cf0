package com.telbevex.cloudz.model.login;

/**
 * Gson model of the "key" object of the login data: the user's encrypted key and secret.
 */
public class KeyModel {

    private String key;

    private String secret;

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}

package com.telbevex.cloudz.model.login;

/**
 * Gson model of the user's subscription; the name is "Free", "Premium" or "Ultimate".
 */
public class SubscriptionModel {

    private String name;

    public String getName() {
        return name;
    }
}

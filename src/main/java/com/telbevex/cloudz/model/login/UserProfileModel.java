package com.telbevex.cloudz.model.login;

/**
 * Gson model of the "user_profile" object of the login data.
 */
public class UserProfileModel {

    private String username;

    private SubscriptionModel subscription;

    public String getUsername() {
        return username;
    }

    public SubscriptionModel getSubscription() {
        return subscription;
    }
}

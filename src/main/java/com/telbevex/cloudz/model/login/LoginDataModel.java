package com.telbevex.cloudz.model.login;

import com.telbevex.cloudz.model.clouds.Clouds;

import java.util.List;

/**
 * Gson model of the "data" object of the login, refresh token and user data replies; field
 * names match the JSON keys.
 */
public class LoginDataModel {

    private String access_token;

    private String refresh_token;

    private UserProfileModel user_profile;

    private KeyModel key;

    private List<QuestionsModel> questions;

    private Clouds clouds;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public UserProfileModel getUser_profile() {
        return user_profile;
    }

    public KeyModel getKey() {
        return key;
    }

    public List<QuestionsModel> getQuestions() {
        return questions;
    }

    public Clouds getClouds() {
        return clouds;
    }
}

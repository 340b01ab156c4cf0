/*
 * Keeps the signed-in user's session data in one lazily created object: tokens, key and secret
 * pairs, profile, security questions, clouds and the current file listing. After login, setTokens
 * copies the access and refresh tokens out of a LoginResponse, and setResponse copies the profile,
 * key, secret, questions and clouds out of it. clear drops only the shared reference, so the next
 * getInstance builds a fresh object with an empty Clouds, while code still holding the old object
 * keeps its values.
 */
package com.telbevex.cloudz.model.userData;

import com.telbevex.cloudz.api.response.login.LoginResponse;
import com.telbevex.cloudz.model.clouds.Clouds;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.login.LoginDataModel;
import com.telbevex.cloudz.model.login.QuestionsModel;
import com.telbevex.cloudz.model.login.UserProfileModel;

import java.util.List;

public class UserDataModel {
    private String refreshToken;
    private String key;
    private String secret;
    private String keyDecrypted;
    private String secretDecrypted;
    private UserProfileModel userProfile;
    private List<QuestionsModel> questions;
    /**
     * Starts as an empty Clouds from the constructor and is replaced by the login response in
     * setResponse.
     */
    private Clouds clouds;
    private String accessToken;
    private List<AllFilesModel> allFilesList;
    private AllFilesModel fileToOpen;

    private static UserDataModel instance = null;

    private UserDataModel(){
        clouds = new Clouds();
    }

    public static UserDataModel getInstance() {
        if (instance == null) {
            instance = new UserDataModel();
        }
        return instance;
    }

    public void clear(){
        instance = null;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getKeyDecrypted() {
        return keyDecrypted;
    }

    public void setKeyDecrypted(String keyDecrypted) {
        this.keyDecrypted = keyDecrypted;
    }

    public String getSecretDecrypted() {
        return secretDecrypted;
    }

    public void setSecretDecrypted(String secretDecrypted) {
        this.secretDecrypted = secretDecrypted;
    }

    public List<QuestionsModel> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionsModel> questions) {
        this.questions = questions;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public void setClouds(Clouds clouds) {
        this.clouds = clouds;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Has no setter; the profile is filled only by setResponse.
     */
    public UserProfileModel getUserProfile() {
        return userProfile;
    }

    public List<AllFilesModel> getAllFilesList() {
        return allFilesList;
    }

    /**
     * With append set, the new items are added in place to the list already stored, so one must
     * exist; otherwise the given list becomes the stored one. Then every stored item, old and new,
     * is renamed to the part after its last slash. For example, a/b/report.pdf becomes report.pdf,
     * and names without a slash stay as they are.
     */
    public void setAllFilesList(List<AllFilesModel> allFilesList, boolean append) {
        if(append){
            this.allFilesList.addAll(allFilesList);
        }else {
            this.allFilesList = allFilesList;
        }

        if(this.allFilesList != null && !this.allFilesList.isEmpty()){
            for (AllFilesModel item: this.allFilesList){
                String itemName = item.getItem_name();
                if(itemName.contains("/")){
                    // Running again on names already trimmed changes nothing, since they no longer
                    // contain a slash.
                    itemName = itemName.substring(itemName.lastIndexOf("/") + 1,
                            itemName.length());
                    item.setItem_name(itemName);
                }
            }
        }
    }

    public AllFilesModel getFileToOpen() {
        return fileToOpen;
    }

    public void setFileToOpen(AllFilesModel fileToOpen) {
        this.fileToOpen = fileToOpen;
    }

    /**
     * Touches only the two tokens and leaves profile, keys and clouds as they are.
     */
    public void setTokens(LoginResponse response){
        LoginDataModel loginDataModel = response.getData();

        accessToken = loginDataModel.getAccess_token();
        refreshToken = loginDataModel.getRefresh_token();
    }

    /**
     * Replaces clouds with the response's object, dropping the empty Clouds from the constructor,
     * and reads key and secret from the same nested key object.
     */
    public void setResponse(LoginResponse response){
        LoginDataModel loginDataModel = response.getData();

        userProfile = loginDataModel.getUser_profile();
        key = loginDataModel.getKey().getKey();
        secret = loginDataModel.getKey().getSecret();
        questions = loginDataModel.getQuestions();
        clouds = loginDataModel.getClouds();
    }
}

package com.telbevex.cloudz.util;

import android.content.Context;
import android.util.Log;

import com.telbevex.cloudz.crypto.AESCrypt;
import com.telbevex.cloudz.crypto.RijndaelCrypt;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.storage.StorageManager;

import java.util.regex.Pattern;

/**
 * The user's keys: AES for the stored preferences, and the key and secret that the security
 * answer decrypts for the file decryption.
 */
public class UserKeys {
    private static final String logTag = UserKeys.class.getSimpleName();
    private static UserKeys instance = null;
    private Context context;
    private AESCrypt aesCrypt;

    private UserKeys(Context context) {
        this.context = context;
        aesCrypt = new AESCrypt();
    }

    public static UserKeys getInstance(Context context) {
        if (instance == null) {
            instance = new UserKeys(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when the text cannot be encrypted, a null text included.
     */
    public String encryptAES(String plainText) {
        String result = null;
        try {
            result = aesCrypt.encryptAES_CBC(plainText);
        } catch (Exception e) {
            Log.d(logTag, "encryptAES " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the text cannot be decrypted, "" (nothing stored) included.
     */
    public String decryptAES(String cipheredText) {
        String result = null;
        try {
            result = aesCrypt.decryptAES_CBC(cipheredText);
        } catch (Exception e) {
            Log.d(logTag, "decryptAES " + e.getMessage());
        }
        return result;
    }

    /**
     * "old_user" when the login reply carried an encrypted key and secret, "new_user" when it
     * carried none.
     */
    public String checkUserKey() {
        String key = UserDataModel.getInstance().getKey();
        String secret = UserDataModel.getInstance().getSecret();
        if (key != null && !key.equals("") && secret != null && !secret.equals(""))
            return Constants.OLD_USER;
        return Constants.NEW_USER;
    }

    /**
     * Decrypts the key and secret of the login reply with the answer. Valid ones are kept in
     * UserDataModel and, below the maximum security level, stored for later sessions.
     */
    public boolean getDecryptedKeysValid(String answer) {
        boolean keysValid = false;
        try {
            RijndaelCrypt rijndaelCrypt = new RijndaelCrypt();
            String key = rijndaelCrypt.decryptKeyString(UserDataModel.getInstance().getKey(), answer);
            String secret = rijndaelCrypt.decryptKeyString(UserDataModel.getInstance().getSecret(), answer);
            keysValid = isDecryptedKeysValid(key, secret);
            if (keysValid) {
                UserDataModel.getInstance().setKeyDecrypted(key);
                UserDataModel.getInstance().setSecretDecrypted(secret);
                StorageManager storageManager = StorageManager.getInstance(context);
                if (!storageManager.isSecurityLevelMaximum()) {
                    storageManager.setUserKey(key);
                    storageManager.setUserSecret(secret);
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "getDecryptedKeysValid " + e.getMessage());
        }
        return keysValid;
    }

    /**
     * Both must read "beginkey--" + hex + "--endkey", with an even number of hex digits.
     */
    public boolean isDecryptedKeysValid(String key, String secret) {
        return isDecryptedKeyValid(key) && isDecryptedKeyValid(secret);
    }

    private boolean isDecryptedKeyValid(String key) {
        return key != null && key.matches(Pattern.quote(Constants.KEY_PREFIX) + "([0-9a-fA-F]{2})+"
                + Pattern.quote(Constants.KEY_SUFIX));
    }
}

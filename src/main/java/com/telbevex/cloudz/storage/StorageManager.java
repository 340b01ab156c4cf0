/*
 * Stores app settings in Android SharedPreferences and keeps a separate set of preference files
 * for each user by adding the current user name to the end of the file name. Each public getter or
 * setter puts a single key into a one-entry map and passes it to a private helper. The helper
 * opens the per-user file, writes or reads a string, boolean or int, and logs any failure instead
 * of throwing. String values are AES-encrypted through UserKeys on write and decrypted on read.
 * The current user name is kept in one fixed file, so setCurrentUser decides which files every
 * later call touches, and several getters write a default back when a value is missing.
 */
package com.telbevex.cloudz.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.UserKeys;

import java.util.HashMap;

import org.json.JSONObject;

public class StorageManager {
    /**
     * Static and replaced on every getInstance call, so all methods use whichever Context was
     * passed most recently.
     */
    private static Context context;
    /**
     * Created eagerly when the class loads; because the constructor is private, getInstance is the
     * only way to reach it, and getInstance sets context before returning it.
     */
    private final static StorageManager instance = new StorageManager();
    private static final String logTag = StorageManager.class.getSimpleName();

    private StorageManager() {
    }

    /**
     * Records ctx in the shared static field and returns the single instance; callers that already
     * hold the instance also see a Context set later by other callers.
     */
    public static StorageManager getInstance(Context ctx) {
        context = ctx;
        return instance;
    }

    // Preferences are kept per user: the file name is suffixed with the current user name
    private SharedPreferences getUserPreferences(String shared) {
        // If reading the current user fails, the name stays empty and the file is opened under the
        // bare name, which is not tied to any user.
        String userName = "";
        try {
            userName = getCurrentUser();
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
        // Example: shared "userKeysPrefs" with current user "u1" opens the file "userKeysPrefsu1".
        return context.getSharedPreferences(shared + userName, Context.MODE_PRIVATE);
    }

    /**
     * Encrypts each value with UserKeys and stores it under its plain key, all through one editor,
     * so the whole map becomes visible with a single asynchronous apply. Any exception, including
     * one from encryption, is logged, apply is never reached, and nothing from the batch is
     * written.
     */
    private void saveEncryptedSettings(HashMap<String, String> userSettings, String shared) {
        try {
            SharedPreferences.Editor editor = getUserPreferences(shared).edit();
            for (String key : userSettings.keySet()) {
                editor.putString(key, UserKeys.getInstance(context).encryptAES(userSettings.get(key)));
            }
            editor.apply();
        } catch (Exception e) {
            Log.d(logTag, "saveUserSettingsEncrypted " + e.getMessage());
        }
    }

    /**
     * Unboxes each value; a null Boolean would throw during unboxing, be caught, and leave the
     * whole batch unwritten.
     */
    private void saveBooleanSettings(HashMap<String, Boolean> userSettings, String shared) {
        try {
            SharedPreferences.Editor editor = getUserPreferences(shared).edit();
            for (String key : userSettings.keySet()) {
                editor.putBoolean(key, userSettings.get(key));
            }
            editor.apply();
        } catch (Exception e) {
            Log.d(logTag, "saveUserSettings " + e.getMessage());
        }
    }

    /**
     * Same single-editor batch as the boolean helper, with the same all-or-nothing outcome when an
     * exception occurs.
     */
    private void saveIntSettings(HashMap<String, Integer> userSettings, String shared) {
        try {
            SharedPreferences.Editor editor = getUserPreferences(shared).edit();
            for (String key : userSettings.keySet()) {
                editor.putInt(key, userSettings.get(key));
            }
            editor.apply();
        } catch (Exception e) {
            Log.d(logTag, "saveUserSettingsInt " + e.getMessage());
        }
    }

    /**
     * Reads the stored ciphertext with an empty default and decrypts it. A null result or any
     * exception becomes an empty string, so callers never get null and cannot tell a missing key
     * from a failed decryption.
     */
    private String getEncryptedSetting(String key, String shared) {
        String setting = null;
        try {
            SharedPreferences preferences = getUserPreferences(shared);
            setting = UserKeys.getInstance(context).decryptAES(preferences.getString(key, ""));
        } catch (Exception e) {
            Log.d(logTag, "getUserSettingsEncrypted " + e.getMessage());
        }
        if (setting == null)
            return "";
        else
            return setting;
    }

    /**
     * A missing key and a failure both read as false.
     */
    private boolean getBooleanSetting(String key, String shared) {
        boolean setting = false;
        try {
            SharedPreferences preferences = getUserPreferences(shared);
            setting = preferences.getBoolean(key, false);
        } catch (Exception e) {
            Log.d(logTag, "getUserSettings " + e.getMessage());
        }
        return setting;
    }

    /**
     * -1 marks both a missing key and a failure; the limit getters below use it to decide when to
     * store a default.
     */
    private int getIntSetting(String key, String shared) {
        int setting = -1;
        try {
            SharedPreferences preferences = getUserPreferences(shared);
            setting = preferences.getInt(key, -1);
        } catch (Exception e) {
            Log.d(logTag, "getUserSettingsInt " + e.getMessage());
        }
        return setting;
    }

    /**
     * Removes every key in the current user's copy of the named file; true only means the clear
     * was queued with apply, not that it reached disk.
     */
    private boolean clearSettings(String shared) {
        boolean success = false;
        try {
            SharedPreferences preferences = getUserPreferences(shared);
            preferences.edit().clear().apply();
            success = true;
        } catch (Exception e) {
            Log.d(logTag, "deleteUserSettings " + e.getMessage());
        }
        return success;
    }


    /**
     * Reads from a fixed file name that has no user suffix, because this value is what supplies
     * the suffix. Unlike the private helpers, this method lets decryption exceptions reach the
     * caller.
     */
    public String getCurrentUser() {
        SharedPreferences currentUserPrefs = context.getSharedPreferences("currentUserNamePrefs", Context.MODE_PRIVATE);
        return UserKeys.getInstance(context).decryptAES(currentUserPrefs.getString("currentUserName", ""));
    }

    /**
     * Encrypts the name and stores it in the same fixed file that getCurrentUser reads. From then
     * on, every per-user read and write goes to files suffixed with the new name, and data stored
     * under the previous name stays in its own files.
     */
    public void setCurrentUser(String userName) {
        HashMap<String, String> currentUserSettings = new HashMap<>();
        currentUserSettings.put("currentUserName", userName);
        SharedPreferences.Editor editor = context.getSharedPreferences("currentUserNamePrefs", Context.MODE_PRIVATE).edit();
        for (String key : currentUserSettings.keySet()) {
            editor.putString(key, UserKeys.getInstance(context).encryptAES(currentUserSettings.get(key)));
        }
        editor.apply();
    }

    public String getRefreshToken() {
        return getEncryptedSetting("refreshToken", "userDataPrefs");
    }

    /**
     * Stored encrypted in userDataPrefs, the only key this class writes to that file.
     */
    public void setRefreshToken(String token) {
        HashMap<String, String> refTokenSharedPref = new HashMap<>();
        refTokenSharedPref.put("refreshToken", token);
        saveEncryptedSettings(refTokenSharedPref, "userDataPrefs");
    }

    public boolean isDeviceRegistered() {
        return getBooleanSetting("deviceRegistered", "deviceRegisteredPrefs");
    }

    public void setDeviceRegistered(boolean registered) {
        HashMap<String, Boolean> deviceRegisteredSharedPref = new HashMap<>();
        deviceRegisteredSharedPref.put("deviceRegistered", registered);
        saveBooleanSettings(deviceRegisteredSharedPref, "deviceRegisteredPrefs");
    }

    public boolean isUserSuccessfullyLogged() {
        return getBooleanSetting("userLogged", "userLoggedPrefs");
    }

    public void setUserSuccessfullyLogged(boolean userSuccessfullyLogged) {
        try {
            HashMap<String, Boolean> userLoggedSharedPref = new HashMap<>();
            userLoggedSharedPref.put("userLogged", userSuccessfullyLogged);
            saveBooleanSettings(userLoggedSharedPref, "userLoggedPrefs");
        } catch (Exception e) {
            Log.d(logTag, "setUserSuccessfullyLogged " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">setUserSuccessfullyLogged", "1", e.getMessage());
        }
    }

    /**
     * Uses the same userLoggedPrefs file as the user login flag, under its own key.
     */
    public boolean isGuestSuccessfullyLogged() {
        return getBooleanSetting("guestLogged", "userLoggedPrefs");
    }

    public void setGuestSuccessfullyLogged(boolean guestSuccessfullyLogged) {
        try {
            HashMap<String, Boolean> guestLoggedSharedPref = new HashMap<>();
            guestLoggedSharedPref.put("guestLogged", guestSuccessfullyLogged);
            saveBooleanSettings(guestLoggedSharedPref, "userLoggedPrefs");
        } catch (Exception e) {
            Log.d(logTag, "setGuestSuccessfullyLogged " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">setGuestSuccessfullyLogged", "1", e.getMessage());
        }
    }

    /**
     * Stored as the encrypted text "yes" or "no". Anything other than exactly "no", including an
     * unset value, reads as true, so Wi-Fi-only is the default.
     */
    public boolean isWifiOnly() {
        return !getEncryptedSetting("userWifiOnly", "userMobileDataPrefs").equals("no");
    }

    public void setWifiOnly(boolean wifiOnly) {
        HashMap<String, String> userWifiSharedPref = new HashMap<>();
        userWifiSharedPref.put("userWifiOnly", wifiOnly ? "yes" : "no");
        saveEncryptedSettings(userWifiSharedPref, "userMobileDataPrefs");
    }

    public boolean isMobileDataWarningActivated() {
        // Lives in the same file as the Wi-Fi flag but is stored as a plain boolean rather than
        // encrypted text.
        return getBooleanSetting("userMobileData", "userMobileDataPrefs");
    }

    public void setMobileDataWarningActivated(boolean mobileWarningActivated) {
        HashMap<String, Boolean> userMobileDataSharedPref = new HashMap<>();
        userMobileDataSharedPref.put("userMobileData", mobileWarningActivated);
        saveBooleanSettings(userMobileDataSharedPref, "userMobileDataPrefs");
    }

    /**
     * Relies on the fallback in getSecurityLevel, so an unset level compares as "standard" and
     * this returns false.
     */
    public boolean isSecurityLevelMaximum() {
        return getSecurityLevel().equals("maximum");
    }

    public String getSecurityLevel() {
        String securityLevel = getEncryptedSetting("userSecurity", "userSecurityPrefs");
        // An empty result, whether from a missing key or a failed decryption, maps to "standard".
        return securityLevel.equals("") ? "standard" : securityLevel;
    }

    public void setSecurityLevel(String securityLevel) {
        HashMap<String, String> userSecuritySharedPref = new HashMap<>();
        userSecuritySharedPref.put("userSecurity", securityLevel);
        saveEncryptedSettings(userSecuritySharedPref, "userSecurityPrefs");
    }

    /**
     * Clears the whole userSecurityPrefs file for the current user, after which getSecurityLevel
     * returns "standard" again.
     */
    public void deleteSecurityLevelSettings() {
        clearSettings("userSecurityPrefs");
    }

    /**
     * The key and the secret share userKeysPrefs under separate entries, so deleteUserKeys removes
     * both at once.
     */
    public String getUserKey() {
        return getEncryptedSetting("key", "userKeysPrefs");
    }

    public void setUserKey(String key) {
        HashMap<String, String> userKeysSharedPref = new HashMap<>();
        userKeysSharedPref.put("key", key);
        saveEncryptedSettings(userKeysSharedPref, "userKeysPrefs");
    }

    public String getUserSecret() {
        return getEncryptedSetting("secret", "userKeysPrefs");
    }

    public void setUserSecret(String secret) {
        HashMap<String, String> userKeysSharedPref = new HashMap<>();
        userKeysSharedPref.put("secret", secret);
        saveEncryptedSettings(userKeysSharedPref, "userKeysPrefs");
    }

    public void deleteUserKeys() {
        clearSettings("userKeysPrefs");
    }

    /**
     * The passcode file holds three keys: this flag, the turned-off flag and the encrypted
     * passcode. deletePasscodeLockPrefs wipes all three together.
     */
    public boolean isPasscodeLockActivated() {
        return getBooleanSetting("userPasscodeUser", "userPasscodePrefs");
    }

    public void setPasscodeLockActivated(boolean passcodeActivated) {
        HashMap<String, Boolean> userPasscodeSharedPref = new HashMap<>();
        userPasscodeSharedPref.put("userPasscodeUser", passcodeActivated);
        saveBooleanSettings(userPasscodeSharedPref, "userPasscodePrefs");
    }

    public boolean isPasscodeLockTurnedOff() {
        return getBooleanSetting("passCodeTurnedOffOnLogout", "userPasscodePrefs");
    }

    public void setPasscodeLockTurnedOff(boolean turnedOff) {
        HashMap<String, Boolean> userPasscodePrefs = new HashMap<>();
        userPasscodePrefs.put("passCodeTurnedOffOnLogout", turnedOff);
        saveBooleanSettings(userPasscodePrefs, "userPasscodePrefs");
    }

    public String getPasscodeLock() {
        return getEncryptedSetting("passCode", "userPasscodePrefs");
    }

    public void setPasscodeLock(String passcode) {
        HashMap<String, String> userPasscodeSharedPref = new HashMap<>();
        userPasscodeSharedPref.put("passCode", passcode);
        saveEncryptedSettings(userPasscodeSharedPref, "userPasscodePrefs");
    }

    public void deletePasscodeLockPrefs() {
        clearSettings("userPasscodePrefs");
    }

    /**
     * getEncryptedSetting catches its own errors and maps them to an empty string, so this returns
     * an empty string rather than null when no log is stored.
     */
    public String getErrorLog() {
        String logsJson = null;
        try {
            logsJson = getEncryptedSetting("errorNameLog", "errorLogsShared");
        } catch (Exception e) {
            Log.i(logTag, "Send log on server error " + e.getMessage());
        }
        return logsJson;
    }

    /**
     * Serialises the whole JSON object and stores it encrypted under one key, so each call
     * replaces the earlier log rather than adding to it.
     */
    public void saveErrorLogs(JSONObject errorLogs) {
        try {
            HashMap<String, String> errorLogsModel = new HashMap<>();
            errorLogsModel.put("errorNameLog", errorLogs.toString());
            saveEncryptedSettings(errorLogsModel, "errorLogsShared");
        } catch (Exception e) {
            Log.d(logTag, "saveErrorLogs " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">saveErrorLogs", "1", e.getMessage());
        }
    }

    public void deleteErrorLog() {
        try {
            clearSettings("errorLogsShared");
        } catch (Exception e) {
            Log.d(logTag, "deleteErrorLog " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">deleteErrorLog", "1", e.getMessage());
        }
    }

    /**
     * Writes the two flags and the two limits as two separate batches to the same file, each
     * applied on its own.
     */
    public void setCacheSettings(CacheModel cacheModel) {
        HashMap<String, Boolean> cacheSettingsBoolean = new HashMap<>();
        cacheSettingsBoolean.put("maxCacheInMegabytesTurnedOn", cacheModel.isMaxCacheFilesSizeActive());
        cacheSettingsBoolean.put("maxNumberDownloadedFilesTurnedOn", cacheModel.isMaxCacheFilesNumActive());
        saveBooleanSettings(cacheSettingsBoolean, "cacheSettingsPrefs");

        HashMap<String, Integer> cacheSettingsInteger = new HashMap<>();
        cacheSettingsInteger.put("maxNumberDownloadedFiles", cacheModel.getMaxCacheFilesNum());
        cacheSettingsInteger.put("maxCacheInMegabytes", cacheModel.getMaxCacheFilesSize());
        saveIntSettings(cacheSettingsInteger, "cacheSettingsPrefs");
    }

    /**
     * Reading has side effects: the limit getters store defaults for missing limits, and
     * isCacheNumLimitActivated may switch the number limit on.
     */
    public CacheModel getCacheModel() {
        CacheModel cacheModel = new CacheModel();
        cacheModel.setMaxCacheFilesNum(getCacheFilesNumberLimit());
        cacheModel.setMaxCacheFilesSize(getCacheSizeLimit());
        cacheModel.setMaxCacheFilesNumActive(isCacheNumLimitActivated());
        cacheModel.setMaxCacheFilesSizeActive(isCacheSizeLimitActivated());
        return cacheModel;
    }

    public boolean isCacheSizeLimitActivated() {
        return getBooleanSetting("maxCacheInMegabytesTurnedOn", "cacheSettingsPrefs");
    }

    public void setCacheSizeLimitActivated(boolean status) {
        HashMap<String, Boolean> maxCacheInMegabytesTurnedOnPrefs = new HashMap<>();
        maxCacheInMegabytesTurnedOnPrefs.put("maxCacheInMegabytesTurnedOn", status);
        saveBooleanSettings(maxCacheInMegabytesTurnedOnPrefs, "cacheSettingsPrefs");
    }

    // If neither limit is active, the number limit is switched on as the default
    public boolean isCacheNumLimitActivated() {
        // Example: with both flags unset, this stores true for the number flag and returns true.
        // With only the size flag set, it returns false. A stored true returns true without
        // checking the size flag.
        if (!getBooleanSetting("maxNumberDownloadedFilesTurnedOn", "cacheSettingsPrefs")) {
            if (!isCacheSizeLimitActivated())
                setCacheNumLimitActivated(true);
            else
                return false;
        }
        return true;
    }

    public void setCacheNumLimitActivated(boolean status) {
        HashMap<String, Boolean> maxNumberDownloadedFilesTurnedOnPrefs = new HashMap<>();
        maxNumberDownloadedFilesTurnedOnPrefs.put("maxNumberDownloadedFilesTurnedOn", status);
        saveBooleanSettings(maxNumberDownloadedFilesTurnedOnPrefs, "cacheSettingsPrefs");
    }

    public int getCacheFilesNumberLimit() {
        // Example: with nothing stored, getIntSetting gives -1, so the default is saved and
        // returned; a stored 50 is returned as is. A value actually stored as -1 is also replaced
        // by the default.
        int filesNumber = Constants.CACHE_DEFAULT_NUMBER_FILES;

        int number = getIntSetting("maxNumberDownloadedFiles", "cacheSettingsPrefs");
        if (number == -1)
            setCacheFilesNumberLimit(Constants.CACHE_DEFAULT_NUMBER_FILES);
        else
            filesNumber = number;

        return filesNumber;
    }

    public void setCacheFilesNumberLimit(int numberOfFiles) {
        HashMap<String, Integer> maxNumberDownloadedFilesPrefs = new HashMap<>();
        maxNumberDownloadedFilesPrefs.put("maxNumberDownloadedFiles", numberOfFiles);
        saveIntSettings(maxNumberDownloadedFilesPrefs, "cacheSettingsPrefs");
    }

    public int getCacheSizeLimit() {
        // Same -1 pattern as the file-count limit, using the megabyte default.
        int megaBytes = Constants.CACHE_DEFAULT_MEGABYTES;

        int number = getIntSetting("maxCacheInMegabytes", "cacheSettingsPrefs");
        if (number == -1)
            setCacheSizeLimit(Constants.CACHE_DEFAULT_MEGABYTES);
        else
            megaBytes = number;

        return megaBytes;
    }

    public void setCacheSizeLimit(int numberOfMegabytes) {
        HashMap<String, Integer> maxCacheInMegabytesPrefs = new HashMap<>();
        maxCacheInMegabytesPrefs.put("maxCacheInMegabytes", numberOfMegabytes);
        saveIntSettings(maxCacheInMegabytesPrefs, "cacheSettingsPrefs");
    }

    /**
     * Holds the caller's string exactly as given, encrypted; this class does not parse it.
     */
    public String getCacheFilesList() {
        return getEncryptedSetting("cachedFilesName", "cacheFilesPrefs");
    }

    public void setCacheFilesList(String jsonFiles) {
        HashMap<String, String> cachedFileNamePrefs = new HashMap<>();
        cachedFileNamePrefs.put("cachedFilesName", jsonFiles);
        saveEncryptedSettings(cachedFileNamePrefs, "cacheFilesPrefs");
    }

    /**
     * Saves both limits first, then the size flag, then the number flag. Each setter applies its
     * own one-key batch, so the four values are not written as a single unit.
     */
    public void setCacheSettings(int numberOfFiles, int numberOfMegabytes, boolean maxNumberDownloadedFilesTurnedOn, boolean maxCacheInMegabytesTurnedOn) {
        try {
            setCacheFilesNumberLimit(numberOfFiles);
            setCacheSizeLimit(numberOfMegabytes);
            setCacheSizeLimitActivated(maxCacheInMegabytesTurnedOn);
            setCacheNumLimitActivated(maxNumberDownloadedFilesTurnedOn);
        } catch (Exception e) {
            Log.d(logTag, "setCacheSettings " + e.getMessage());
            ErrorManager.getInstance(context).sendError(logTag + ">setCacheSettings", "1", e.getMessage());
        }
    }

    /**
     * Clears only the cached-file list; the limits and flags in cacheSettingsPrefs stay.
     */
    public void deleteCacheFileList() {
        clearSettings("cacheFilesPrefs");
    }

    /**
     * Same -1 pattern as the cache limits: a missing count stores and returns
     * RECENT_DEFAULT_NUMBER_FILES.
     */
    public int getRecentFilesLimit() {
        int filesNumber = Constants.RECENT_DEFAULT_NUMBER_FILES;

        int number = getIntSetting("numberRecentFiles", "recentSettingsPrefs");
        if (number == -1)
            setRecentFilesLimit(Constants.RECENT_DEFAULT_NUMBER_FILES);
        else
            filesNumber = number;

        return filesNumber;
    }

    public void setRecentFilesLimit(int numberOfFiles) {
        HashMap<String, Integer> selectedFilesNumberPrefs = new HashMap<>();
        selectedFilesNumberPrefs.put("numberRecentFiles", numberOfFiles);
        saveIntSettings(selectedFilesNumberPrefs, "recentSettingsPrefs");
    }

    /**
     * Clears recentFilesPrefs, which holds only the list; the limit lives in recentSettingsPrefs
     * and is kept. The result is the queued flag from clearSettings.
     */
    public boolean deleteRecentList() {
        return clearSettings("recentFilesPrefs");
    }

    public String getRecentFilesList() {
        return getEncryptedSetting("userOpenedFiles", "recentFilesPrefs");
    }

    /**
     * Overwrites the whole stored list with the caller's string, encrypted.
     */
    public void setRecentFilesList(String jsonFiles) {
        HashMap<String, String> userOpenedLastFilesPrefs = new HashMap<>();
        userOpenedLastFilesPrefs.put("userOpenedFiles", jsonFiles);
        saveEncryptedSettings(userOpenedLastFilesPrefs, "recentFilesPrefs");
    }
}

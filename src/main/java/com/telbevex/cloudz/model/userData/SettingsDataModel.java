/*
 * Builds and keeps the list of settings rows shown to a signed-in user or to a guest, from fixed
 * id orders plus matching string and icon resource arrays. loadSettings clears and refills one
 * shared list and returns it, so a list a caller got earlier changes with each later load or
 * refresh. Row extras are derived per id or per title: action bar menu codes, group headings, the
 * passcode on/off text, and whether the row is enabled under the maximum security level. The two
 * refresh methods later patch the passcode text and the enabled flags of already loaded rows in
 * place.
 */
package com.telbevex.cloudz.model.userData;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class SettingsDataModel {
    /**
     * Values for the settingsType argument of loadSettings; any other value yields an empty list.
     */
    public static final int USER_SETTINGS = 1;
    public static final int GUEST_SETTINGS = 2;

    /**
     * Row ids, shared with Settings.getIntent and Settings.getFragment to pick what a row opens.
     */
    public static final int MY_ACCOUNT = 1;
    public static final int LOGOUT = 2;
    public static final int SECURITY = 3;
    public static final int PASSCODE_LOCK = 4;
    public static final int MOBILE_DATA_USAGE = 5;
    public static final int RECENT_FILES = 6;
    public static final int CACHE = 7;
    public static final int SUPPORT = 8;
    public static final int ABOUT = 9;

    /**
     * Created by getInstance on first use and reused after that.
     */
    private static SettingsDataModel instance = null;

    private List<Settings> mSettingsList;

    /**
     * Row orders by id; position i in each must match position i of the corresponding title and
     * icon resource arrays, since loadSettings pairs them by index.
     */
    private int[] guestSettingsList = {MY_ACCOUNT, MOBILE_DATA_USAGE, SUPPORT, ABOUT};
    private int[] userSettingsList = {MY_ACCOUNT, LOGOUT, SECURITY, PASSCODE_LOCK, MOBILE_DATA_USAGE,
                RECENT_FILES, CACHE, SUPPORT, ABOUT};

    public static SettingsDataModel getInstance() {
        if (instance != null) {
            return instance;
        }
        else {
            instance = new SettingsDataModel();
            return instance;
        }
    }

    private SettingsDataModel() {
        mSettingsList = new ArrayList<>();
    }

    public List<Settings> loadSettings(Context context, int settingsType) {
        Resources resources = context.getResources();

        int[] settingsList = null;
        int length = 0;
        int[] actionBarMenuArray = null;
        String[] titleArray = null;
        TypedArray iconsArray = null;
        // Decoded once per load and shared by every row that shows the chevron.
        Bitmap imgNavigation = BitmapFactory.decodeResource(resources, R.drawable.ic_chevron);

        // Emptied first so repeated loads don't stack rows from earlier calls.
        mSettingsList.clear();

        switch (settingsType) {
            case USER_SETTINGS:
                titleArray = resources.getStringArray(R.array.settings_list_items);
                iconsArray = resources.obtainTypedArray(R.array.settings_list_icons);

                length = userSettingsList.length;
                settingsList = new int[length];
                System.arraycopy(userSettingsList, 0, settingsList, 0, length);
                // Menu codes are computed from the same order, so actionBarMenuArray[i] belongs to
                // settingsList[i].
                actionBarMenuArray = loadActionBarMenuList(userSettingsList);

                break;
            case GUEST_SETTINGS:
                titleArray = resources.getStringArray(R.array.guest_settings_list_items);
                iconsArray = resources.obtainTypedArray(R.array.guest_settings_list_icons);

                length = guestSettingsList.length;
                settingsList = new int[length];
                System.arraycopy(guestSettingsList, 0, settingsList, 0, length);
                actionBarMenuArray = loadActionBarMenuList(guestSettingsList);

                break;
        }

        // With an unknown settingsType, length stays 0, the loop is skipped and iconsArray stays
        // null.
        for(int i = 0; i < length; i++){
            Settings settings = new Settings();
            settings.setId(settingsList[i]);
            String title = titleArray[i];
            settings.setTitle(title);

            // Support and recent files rows are matched by their localized title, not by id, and
            // get no chevron; every other row gets it.
            if(!title.equals(resources.getString(R.string.support))
                            && !title.equals(resources.getString(R.string.recent_files_txt))){
                settings.setImageNavigation(imgNavigation);
            }else {
                settings.setImageNavigation(null);
            }
            
            // Only the passcode row gets status text; with the lock activated it reads the on
            // string, otherwise the off string.
            if(title.equals(resources.getString(R.string.passcode_lock))){
                if(StorageManager.getInstance(context)
                        .isPasscodeLockActivated()){
                    settings.setText(resources.getString(R.string.on));
                }else {
                    settings.setText(resources.getString(R.string.off));
                }
            }
            
            settings.setImageIcon(BitmapFactory.decodeResource(resources, iconsArray.getResourceId(i, -1)));
            settings.setActionBarMenu(actionBarMenuArray[i]);
            // Passes the index, not the id; getBlockTitle looks the id up again in the order
            // chosen by settingsType.
            settings.setBlockTitle(getBlockTitle(i, context, settingsType));

            /* disabling settings (or its action) based on the selected security level */
            if(StorageManager.getInstance(context)
                    .isSecurityLevelMaximum()
                    && (title.equals(context.getString(R.string.passcode_lock))
                        || title.equals(
                                context.getString(R.string.download_file_to_deviece))
                        || title.equals(
                                context.getString(R.string.add_cloud_btn_txt)))){

                settings.setEnabled(false);
            }else {
                settings.setEnabled(true);
            }

            mSettingsList.add(settings);
        }

        // A TypedArray must be recycled after use; it is null here when no case matched.
        if (iconsArray != null) {
            iconsArray.recycle();
        }

        return mSettingsList;
    }

    /**
     * Maps each id to its menu code while keeping positions; for the user order, index 0
     * (MY_ACCOUNT) gets NONE and index 2 (SECURITY) gets SAVE.
     */
    private int[] loadActionBarMenuList(int[] settingsList){
        int[] actionBarMenuArray = new int[settingsList.length];

        int counter = 0;
        for(int settingsId : settingsList){
            actionBarMenuArray[counter] = getActionBarMenu(settingsId);
            counter += 1;
        }

        return actionBarMenuArray;
    }

    /**
     * LOGOUT and unknown ids match no case and return 0.
     */
    private int getActionBarMenu(int settingsId){
        int actionBarMenu = 0;
        switch (settingsId){
            case MY_ACCOUNT:
            case SUPPORT:
            case ABOUT:
                actionBarMenu = Constants.ACTION_BAR_MENU_NONE;
                break;
            case SECURITY:
            case MOBILE_DATA_USAGE:
            case RECENT_FILES:
            case CACHE:
                actionBarMenu = Constants.ACTION_BAR_MENU_SAVE;
                break;
            case PASSCODE_LOCK:
                actionBarMenu = Constants.ACTION_BAR_MENU_NONE;
                break;
        }

        return actionBarMenu;
    }

    /**
     * Returns the live shared list, which is empty until loadSettings runs.
     */
    public List<Settings> getSettingsList() {
        return mSettingsList;
    }

    /**
     * The passcode row is found by position. Index 3 is PASSCODE_LOCK in userSettingsList. Lists
     * with fewer than four rows, or whose fourth row is another one (the guest list), are left
     * unchanged.
     */
    public void refreshSettingsListWithPasscodeSetting(Context context){
        if(mSettingsList != null && mSettingsList.size() >= 4 && mSettingsList.get(3).getId() == PASSCODE_LOCK){
            Settings passcodeLockSetting = mSettingsList.get(3);
            String text;
            // Reads the current lock state, so the row reflects changes made after loadSettings.
            if(StorageManager.getInstance(context)
                    .isPasscodeLockActivated()){
                text = context.getString(R.string.on);
            }else {
                text = context.getString(R.string.off);
            }

            passcodeLockSetting.setText(text);
        }
    }

    /**
     * Applies the same title-based rule as loadSettings to the loaded rows: below maximum security
     * every row is enabled, and at maximum the passcode, download-to-device and add-cloud titles
     * are disabled while the rest are re-enabled.
     */
    public void refreshSettingsListWithSecuritySetting(Context context){
        if(mSettingsList != null){
            if(!StorageManager.getInstance(context).isSecurityLevelMaximum()){
                for (Settings settings: mSettingsList){
                    settings.setEnabled(true);
                }
            }else {
                for (Settings settings: mSettingsList){
                    if(settings.getTitle().equals(
                            context.getString(R.string.passcode_lock))
                            || settings.getTitle().equals(
                                    context.getString(R.string.download_file_to_deviece))
                            || settings.getTitle().equals(
                                    context.getString(R.string.add_cloud_btn_txt))){
                        settings.setEnabled(false);
                    }else {
                        settings.setEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Returns a heading only for rows that open a new group, and an empty string otherwise. For
     * example, user index 2 is SECURITY and gets the security heading, while index 1 (LOGOUT) gets
     * none. In the guest order, MOBILE_DATA_USAGE carries the security heading.
     */
    private String getBlockTitle(int index, Context context, int settingsType){
        String blockTitle = "";

        switch (settingsType) {
            case USER_SETTINGS:
                switch (userSettingsList[index]){
                    case MY_ACCOUNT:
                        blockTitle = context.getString(R.string.my_account_block_title);
                        break;
                    case SECURITY:
                        blockTitle = context.getString(R.string.security_block_title);
                        break;
                    case RECENT_FILES:
                        blockTitle = context.getString(R.string.files_control_block_title);
                        break;
                    case SUPPORT:
                        blockTitle = context.getString(R.string.support_block_title);
                        break;
                }
                break;
            case GUEST_SETTINGS:
                switch (guestSettingsList[index]){
                    case MY_ACCOUNT:
                        blockTitle = context.getString(R.string.my_account_block_title);
                        break;
                    case MOBILE_DATA_USAGE:
                        blockTitle = context.getString(R.string.security_block_title);
                        break;
                    case SUPPORT:
                        blockTitle = context.getString(R.string.support_block_title);
                        break;
                }
                break;
        }

        return blockTitle;
    }
}

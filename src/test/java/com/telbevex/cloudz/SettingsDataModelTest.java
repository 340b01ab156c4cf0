/*
 * Checks the rows that SettingsDataModel's singleton builds for USER_SETTINGS: their order by id,
 * titles from string resources, block headers, icons, chevrons, action bar menu values, enabled
 * state and the passcode row's text. The second test sets the stored security level. It then
 * checks how refreshSettingsListWithSecuritySetting and a fresh load enable or disable the rows.
 */
package com.telbevex.cloudz;

import android.content.Context;

import com.telbevex.cloudz.model.userData.Settings;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The settings rows as SettingsDataModel builds them from the code's ids and the resources. */
@RunWith(CloudzTestRunner.class)
public class SettingsDataModelTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadSettingsGivesTheNineUserRowsInOrderWithTitlesBlocksIconsAndPasscodeOff() {
        List<Settings> rows = SettingsDataModel.getInstance().loadSettings(context, SettingsDataModel.USER_SETTINGS);
        int[] ids = {SettingsDataModel.MY_ACCOUNT, SettingsDataModel.LOGOUT, SettingsDataModel.SECURITY,
                SettingsDataModel.PASSCODE_LOCK, SettingsDataModel.MOBILE_DATA_USAGE, SettingsDataModel.RECENT_FILES,
                SettingsDataModel.CACHE, SettingsDataModel.SUPPORT, SettingsDataModel.ABOUT};
        int[] titles = {R.string.my_account, R.string.logout, R.string.security_settings, R.string.passcode_lock,
                R.string.mobile_data_settings, R.string.age_recent_files_settings, R.string.cache_settings,
                R.string.support, R.string.about};
        // Only the first row of each group has a block title: account rows 0-1, security 2-4,
        // files control 5-6 and support 7-8. The other rows carry empty strings.
        String[] blocks = {context.getString(R.string.my_account_block_title), "",
                context.getString(R.string.security_block_title), "", "",
                context.getString(R.string.files_control_block_title), "",
                context.getString(R.string.support_block_title), ""};
        // The expected getActionBarMenu value for each row, in the same order as ids.
        int[] menus = {1, 0, 2, 1, 2, 2, 2, 1, 1};
        assertEquals(9, rows.size());
        for (int i = 0; i < 9; i++) {
            Settings row = rows.get(i);
            assertEquals(ids[i], row.getId());
            assertEquals(context.getString(titles[i]), row.getTitle());
            assertEquals(blocks[i], row.getBlockTitle());
            assertNotNull("icon of row " + i, row.getImageIcon());
            // The icon must have a positive width, not just exist.
            assertTrue(row.getImageIcon().getWidth() > 0);
            // Support is the one row without a chevron.
            assertEquals("chevron of row " + i, i != 7, row.getImageNavigation() != null);
            assertEquals(menus[i], row.getActionBarMenu());
            assertTrue(row.isEnabled());
        }
        // Row 3, the passcode lock, reads "Off" in a fresh test, while the security row has no
        // text.
        assertEquals("Off", rows.get(3).getText());
        assertNull(rows.get(2).getText());
    }

    @Test
    public void securityRefreshDisablesOnlyThePasscodeRowAtMaximumAndEnablesAllBelowIt() {
        StorageManager storage = StorageManager.getInstance(context);
        List<Settings> rows = SettingsDataModel.getInstance().loadSettings(context, SettingsDataModel.USER_SETTINGS);
        storage.setSecurityLevel("maximum");
        SettingsDataModel.getInstance().refreshSettingsListWithSecuritySetting(context);
        for (int i = 0; i < rows.size(); i++) {
            // The rows from the earlier load are checked without reloading, so the refresh changes
            // those same objects. Only row 3 is disabled at "maximum".
            assertEquals("row " + i, i != 3, rows.get(i).isEnabled());
        }
        // A load at maximum applies the same rule.
        rows = SettingsDataModel.getInstance().loadSettings(context, SettingsDataModel.USER_SETTINGS);
        assertEquals(false, rows.get(3).isEnabled());

        storage.setSecurityLevel("standard");
        // Back at "standard", the refresh re-enables the passcode row in the list from the maximum
        // load, so every row is enabled.
        SettingsDataModel.getInstance().refreshSettingsListWithSecuritySetting(context);
        for (Settings row : rows) {
            assertTrue(row.isEnabled());
        }
    }
}

/*
 * Drives the app through the Settings list and the Recent menu item under Robolectric, starting
 * each test from a login made by AppDriver. A test assigns container first, and every helper here
 * reads that field. The helpers open a screen through the options menu, tap list rows by position,
 * wait for a fragment to appear under its tag, and then read results from StorageManager, the data
 * singletons, the latest dialog, the next started activity or the stub backend's request log. The
 * @Before step clears the process-wide state that would otherwise carry over between tests.
 */
package com.telbevex.cloudz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.fragments.AboutFragment;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.fragments.CacheSettingsFragment;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.fragments.MobileDataFragment;
import com.telbevex.cloudz.fragments.MyAccountFragment;
import com.telbevex.cloudz.fragments.PasscodeFragment;
import com.telbevex.cloudz.fragments.RecentFilesFragment;
import com.telbevex.cloudz.fragments.RecentSettingsFragment;
import com.telbevex.cloudz.fragments.SecurityFragment;
import com.telbevex.cloudz.fragments.SettingsFragment;
import com.telbevex.cloudz.model.clouds.CloudsModel;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.userData.SettingsDataModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.stubs.Stubs;
import com.telbevex.cloudz.stubs.backend.BackendServer;
import com.telbevex.cloudz.util.UserKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.telbevex.cloudz.AppDriver.await;
import static com.telbevex.cloudz.AppDriver.returnResult;
import static com.telbevex.cloudz.AppDriver.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Settings and Recent menu items, each from the app's start with a logged-in user. */
@RunWith(CloudzTestRunner.class)
public class SettingsJourneyTest {

    /**
     * Set at the start of each test by AppDriver.logIn or FileOpening.filesScreen; menu,
     * settingsList, shown, storage and click all dereference it, so none of them may run before it
     * is assigned.
     */
    private ContainerActivity container;

    /**
     * Each test is a fresh start of the app's process: the singletons that keep the settings rows
     * and the application context of the previous test are dropped. The device has its storage.
     */
    @Before
    public void freshProcess() throws Exception {
        // The tests assert a count of nine rows and tap rows by fixed position, which assumes the
        // shared row list starts empty rather than holding a previous test's rows.
        SettingsDataModel.getInstance().getSettingsList().clear();
        // Drops observers registered by screens of earlier tests, so they are not notified during
        // this one.
        SyncManager.getInstance().deleteObservers();
        // Clears the private static instance field of UserKeys by reflection, so the next lookup
        // builds it again for this test's context; the first null in set targets the static field,
        // the second is the new value.
        Field keys = UserKeys.class.getDeclaredField("instance");
        keys.setAccessible(true);
        keys.set(null, null);
        // Reports external storage as mounted; the cache test writes into getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by a click or a menu item has
     * finished before anything is asserted.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private void menu(int itemId) {
        // Clicks the item on the container's options menu through its shadow, as a user would
        // select it.
        shadowOf(container).clickMenuItem(itemId);
        idle();
    }

    /**
     * Opens the Settings screen from whichever screen is showing and returns the list with the
     * platform id android.R.id.list that it places in the container.
     */
    private ListView settingsList() {
        menu(R.id.action_settings);
        return (ListView) container.findViewById(android.R.id.list);
    }

    /** Taps a row of the list on screen, as a finger would. */
    private static void tapRow(ListView list, int position) {
        // A fresh row view is built with a null convertView and passed as the clicked view; the
        // position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Polls until a fragment with the tag exists, then casts it unchecked to the caller's type, so
     * a wrong type fails at the caller's assignment.
     */
    private <T extends Fragment> T shown(String tag) {
        await(() -> container.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (T) container.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static AlertDialog latestDialog() {
        // Only the most recently shown dialog is visible here; an earlier dialog that is still
        // open cannot be reached through this helper.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private StorageManager storage() {
        // Reads the same StorageManager the app uses, through the application context.
        return StorageManager.getInstance(container.getApplicationContext());
    }

    private void click(int viewId) {
        // Finds the view in the container's whole hierarchy, so the id must be unique on the
        // screen that is showing.
        container.findViewById(viewId).performClick();
        idle();
    }

    @Test
    public void settingsListShowsNineRowsWithBlocksIconsChevronsAndPasscodeOff() {
        container = AppDriver.logIn();
        ListView list = settingsList();
        assertEquals(9, list.getAdapter().getCount());
        // Nonempty entries are the block headers of rows 0, 2, 5 and 7; rows that continue a block
        // must hide the header view.
        String[] blocks = {"Account", "", "Security", "", "", "Files", "", "Help", ""};
        for (int i = 0; i < 9; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView block = (TextView) row.findViewById(R.id.block_title_view);
            assertEquals(blocks[i].isEmpty() ? View.GONE : View.VISIBLE, block.getVisibility());
            if (!blocks[i].isEmpty()) {
                assertEquals(blocks[i], block.getText().toString());
            }
            assertNotNull(((ImageView) row.findViewById(R.id.icon_view)).getDrawable());
            Drawable chevron = ((ImageView) row.findViewById(R.id.navigation_view)).getDrawable();
            // Every row except row 7 has a chevron bitmap; row 7 must have a BitmapDrawable with
            // no bitmap, and a drawable of another class would fail the cast.
            assertEquals("row " + i, i != 7, ((BitmapDrawable) chevron).getBitmap() != null);
        }
        // Row 3 is the passcode row, and right after login it reads Off.
        View passcodeRow = list.getAdapter().getView(3, null, list);
        assertEquals("Passcode lock", ((TextView) passcodeRow.findViewById(R.id.title_view)).getText().toString());
        assertEquals("Off", ((TextView) passcodeRow.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void myAccountShowsUserBadgeAndTheUsersClouds() throws Exception {
        container = AppDriver.logIn("ultimate.user@example.com", "UltPass#3", 1, "Rex");
        tapRow(settingsList(), 0);
        MyAccountFragment account = shown(MyAccountFragment.TAG);
        final ListView clouds = (ListView) account.getView().findViewById(R.id.acc_listview);
        // Waits until the header row and at least one cloud row are in the adapter, since the
        // clouds arrive from the backend after the screen is shown.
        await(() -> clouds.getAdapter().getCount() > 1);
        assertEquals("ultimate.user@example.com",
                ((TextView) account.getView().findViewById(R.id.acc_header_user)).getText().toString());
        TextView badge = (TextView) account.getView().findViewById(R.id.acc_header_subscription_badge);
        // Index 1 of getCompoundDrawables is the drawable on top of the text, which must come from
        // the ultimate badge resource.
        assertEquals(R.drawable.badge_ultimate_small_shadow,
                shadowOf(badge.getCompoundDrawables()[1]).getCreatedFromResId());
        // One header row, then every cloud of the catalog; the user's own carry the check mark.
        JSONArray server = account("ultimate.user@example.com").getJSONArray("clouds");
        // The ids are joined with semicolons in server order and the checked ones in adapter
        // order, so the equality also requires the user's clouds to appear in the same order.
        StringBuilder own = new StringBuilder();
        for (int i = 0; i < server.length(); i++) {
            own.append(server.getJSONObject(i).getString("id")).append(';');
        }
        StringBuilder checked = new StringBuilder();
        for (int i = 1; i < clouds.getAdapter().getCount(); i++) {
            View row = clouds.getAdapter().getView(i, null, clouds);
            if (row.findViewById(R.id.imgCheckCloud).getVisibility() == View.VISIBLE) {
                checked.append(((CloudsModel) clouds.getAdapter().getItem(i)).getId()).append(';');
            }
        }
        assertEquals(own.toString(), checked.toString());
        // More catalog rows than owned clouds means some rows must show no check mark.
        assertTrue(clouds.getAdapter().getCount() - 1 > server.length());
        // The user's clouds must have been fetched with a GET to /cloud/userclouds carrying the
        // username.
        assertTrue(requests().toString().contains("GET /cloud/userclouds {username=ultimate.user@example.com}"));
    }

    /** The account as the backend replacement holds it (stubs/backend/accounts.json). */
    private static JSONObject account(String username) throws Exception {
        // The path is relative to the working directory the tests run in.
        JSONArray accounts = new JSONObject(new String(Files.readAllBytes(
                Paths.get("stubs/backend/accounts.json")), "UTF-8")).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString("username").equals(username)) {
                return accounts.getJSONObject(i);
            }
        }
        // A username that is not in the file fails the test with that name as the message.
        throw new AssertionError(username);
    }

    @Test
    public void savingMaximumSecurityDisablesPasscodeDeletesKeysAndAsksTheQuestionAgain() {
        container = AppDriver.logIn();
        // A stored key before the change is what makes its later deletion observable.
        assertFalse(storage().getUserKey().isEmpty());
        // Seeds one recent file so the clearing of the recent list can be seen.
        RecentFilesManager.storeRecentOpenedFiles("readme.txt", "1004", "enc-1004", container);
        tapRow(settingsList(), 2);
        shown(SecurityFragment.TAG);
        assertTrue(((CompoundButton) container.findViewById(R.id.radioSettingsSecurityStandard)).isChecked());
        // Saving the standard level shows its alert and stores nothing new.
        menu(R.id.action_fragment_settings_apply);
        assertEquals("The standard security level is now active.", message(latestDialog()));
        latestDialog().dismiss();

        click(R.id.radioSettingsSecurityMax);
        // Apply after choosing maximum must turn on the level, disable the passcode row (index 3),
        // empty the stored key, secret and recent list, and drop both decrypted values.
        menu(R.id.action_fragment_settings_apply);
        assertTrue(storage().isSecurityLevelMaximum());
        assertFalse(SettingsDataModel.getInstance().getSettingsList().get(3).isEnabled());
        assertEquals("", storage().getUserKey());
        assertEquals("", storage().getUserSecret());
        assertEquals("", storage().getRecentFilesList());
        assertNull(UserDataModel.getInstance().getKeyDecrypted());
        assertNull(UserDataModel.getInstance().getSecretDecrypted());
        // onMaxSecuritySelected reloads the user data, and the question step comes again.
        await(() -> shadowOf(container).peekNextStartedActivity() != null);
        SecurityQuestionActivity question = startNext(container, SecurityQuestionActivity.class);
        AppDriver.answer(question, 2, "Springfield");
        // The result may only be handed back once the question screen is finishing.
        await(question::isFinishing);
        returnResult(container, question);
        assertNotNull(UserDataModel.getInstance().getKeyDecrypted());
        // After the answer, the key is decrypted in memory again, but under maximum security it is
        // not written back to storage.
        assertEquals("", storage().getUserKey());

        // The passcode row is now disabled: tapping it opens nothing.
        tapRow(settingsList(), 3);
        assertNull(container.getSupportFragmentManager()
                .findFragmentByTag(PasscodeFragment.TAG));
    }

    /** Switches the passcode lock on in its settings screen and types 2468 twice. */
    private void turnPasscodeOn() {
        // The passcode row is index 3 of the settings list.
        tapRow(settingsList(), 3);
        shown(PasscodeFragment.TAG);
        click(R.id.passcodeSwitch);
        PasscodeUnlockActivity unlock = startNext(container, PasscodeUnlockActivity.class);
        // The unlock screen is started in set mode, carried in the requestCode extra.
        assertEquals(PasscodeUnlockActivity.REQUEST_SET, unlock.getIntent().getIntExtra("requestCode", 0));
        EditText field = (EditText) unlock.findViewById(R.id.passcode_field);
        field.setText("2468");
        // The hint between the two entries shows that the first entry was taken and a second one
        // is expected.
        assertEquals("Repeat passcode", field.getHint().toString());
        field.setText("2468");
        // Hands the unlock screen's result back to the container, which stores the passcode.
        returnResult(container, unlock);
    }

    @Test
    public void passcodeIsSetByTypingItTwiceTheRowReadsOnAndItUnlocksTheComeback() {
        container = AppDriver.logIn();
        turnPasscodeOn();
        assertTrue(storage().isPasscodeLockActivated());
        assertEquals("2468", storage().getPasscodeLock());
        assertTrue(((CompoundButton) container.findViewById(R.id.passcodeSwitch)).isChecked());
        // Going back returns to the settings list, whose row must be read again to see the new On
        // value.
        container.onBackPressed();
        idle();
        ListView list = (ListView) container.findViewById(android.R.id.list);
        View passcodeRow = list.getAdapter().getView(3, null, list);
        assertEquals("On", ((TextView) passcodeRow.findViewById(R.id.text_view)).getText().toString());

        // When the app comes back, the passcode screen checks it and the right one unlocks.
        AppDriver.leave(container);
        AppDriver.comeBack(container);
        // On a comeback the unlock screen is started in check mode instead of set mode.
        PasscodeUnlockActivity check = startNext(container, PasscodeUnlockActivity.class);
        assertEquals(PasscodeUnlockActivity.REQUEST_CHECK, check.getIntent().getIntExtra("requestCode", 0));
        ((EditText) check.findViewById(R.id.passcode_field)).setText("2468");
        returnResult(container, check);
        // The correct passcode starts no further screen, and the settings list left before leaving
        // is still the visible fragment.
        assertNull(shadowOf(container).getNextStartedActivity());
        assertEquals(SettingsFragment.class, visibleFragment().getClass());
    }

    @Test
    public void leavingThePasscodeScreenOfAComebackLogsOut() {
        container = AppDriver.logIn();
        turnPasscodeOn();

        AppDriver.leave(container);
        AppDriver.comeBack(container);
        PasscodeUnlockActivity check = startNext(container, PasscodeUnlockActivity.class);
        // Back on the check screen asks for confirmation, and the positive button accepts it.
        check.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnResult(container, check);
        // Confirming ends the login and sends the user to LoginActivity.
        assertFalse(storage().isUserSuccessfullyLogged());
        startNext(container, LoginActivity.class);
    }

    @Test
    public void wifiOnlyHoldsBackFileRequestsOnMobileDataUntilSwitchedOff() {
        container = AppDriver.logIn();
        filesShown(); // the root folder's request is answered before the count starts
        // From here on the device reports a mobile data connection.
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        int before = requests().size();
        // Clears the recorded dialogs, so the null check below proves the tap raised no dialog.
        ShadowDialog.reset();
        tapFile("readme.txt");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertNull(container.getSupportFragmentManager().findFragmentByTag(DownloadFileFragment.TAG));
        // The request count must not grow; on failure the message lists the requests that were
        // sent.
        assertEquals(requests().subList(before, requests().size()).toString(), before, requests().size());

        // Row 4 opens the mobile data settings.
        tapRow(settingsList(), 4);
        shown(MobileDataFragment.TAG);
        CompoundButton wifiOnly = (CompoundButton) container.findViewById(R.id.wifiOnlySwitch);
        CompoundButton warning = (CompoundButton) container.findViewById(R.id.mobileDataWarningSwitch);
        assertTrue(wifiOnly.isChecked());
        // While Wi-Fi only is on, the warning switch cannot be changed.
        assertFalse(warning.isEnabled());
        wifiOnly.performClick();
        // Turning Wi-Fi only off enables the warning switch, which then starts out checked.
        assertTrue(warning.isEnabled());
        assertTrue(warning.isChecked());
        menu(R.id.menu_save);
        assertFalse(storage().isWifiOnly());
        assertTrue(storage().isMobileDataWarningActivated());

        // The first back leaves the mobile data screen and the second leaves the settings list,
        // bringing the files list back.
        container.onBackPressed();
        container.onBackPressed();
        tapFile("readme.txt");
        // With Wi-Fi only saved as off, the same tap now opens the download screen.
        assertNotNull(container.getSupportFragmentManager().findFragmentByTag(DownloadFileFragment.TAG));
    }

    private static List<BackendServer.Request> requests() {
        // The stub backend's log grows over the whole test, so tests compare sizes taken before
        // and after an action.
        return Stubs.backend().getRequests();
    }

    /** The files list, once the folder's files are in it. */
    private ListView filesShown() {
        // Needs the AllFilesFragment to be in the fragment manager; the wait ends once more than
        // four rows are listed.
        ListView files = (ListView) container.getSupportFragmentManager()
                .findFragmentByTag(AllFilesFragment.TAG).getView().findViewById(android.R.id.list);
        await(() -> files.getAdapter() != null && files.getAdapter().getCount() > 4);
        return files;
    }

    private void tapFile(String name) {
        ListView files = filesShown();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View row = files.getAdapter().getView(i, null, files);
            TextView text = (TextView) row.findViewById(R.id.file_name);
            // Rows without a file_name view are skipped.
            if (text != null && name.equals(text.getText().toString())) {
                files.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        // A name that is not listed fails the test instead of tapping nothing.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void recentLimitSnapsAndSavesAndClearingTheListIsConfirmed() {
        container = AppDriver.logIn();
        RecentFilesManager.storeRecentOpenedFiles("readme.txt", "1004", "enc-1004", container);
        tapRow(settingsList(), 5);
        shown(RecentSettingsFragment.TAG);
        SeekBar limit = (SeekBar) container.findViewById(R.id.recentFileLimitSeekBar);
        // The default limit is 20.
        assertEquals(20, limit.getProgress());
        // The listener is called directly as a user drag to 170; the fragment moves the bar to
        // 200.
        shadowOf(limit).getOnSeekBarChangeListener().onProgressChanged(limit, 170, true);
        assertEquals(200, limit.getProgress());
        menu(R.id.menu_save);
        assertEquals(200, storage().getRecentFilesLimit());
        // Saving a higher limit keeps the one stored recent file.
        assertEquals(1, RecentFilesManager.getRecentOpenedFileNames(container).size());

        // The clear button empties the list and confirms it with a dialog.
        click(R.id.recentClearButton);
        assertEquals("The recent files list was cleared.", message(latestDialog()));
        assertEquals(0, RecentFilesManager.getRecentOpenedFileNames(container).size());
    }

    @Test
    public void recentLimitSavedUntouchedStaysAndDraggedToZeroIsZero() {
        container = AppDriver.logIn();
        tapRow(settingsList(), 5);
        shown(RecentSettingsFragment.TAG);
        // Saving without touching the bar stores the default of 20.
        menu(R.id.menu_save);
        assertEquals(20, storage().getRecentFilesLimit());
        SeekBar limit = (SeekBar) container.findViewById(R.id.recentFileLimitSeekBar);
        limit.setProgress(0);
        // At zero the listener leaves the value as it is, and zero is what gets saved.
        shadowOf(limit).getOnSeekBarChangeListener().onProgressChanged(limit, 0, true);
        menu(R.id.menu_save);
        assertEquals(0, storage().getRecentFilesLimit());
    }

    @Test
    public void cacheSizeLimitIsWhatCacheManagerEnforcesAndClearingIsConfirmed() throws Exception {
        container = AppDriver.logIn();
        File folder = container.getExternalFilesDir(null);
        // Each file is one byte on disk, but its recorded size below is 600 KB, and that recorded
        // size is what the limit counts.
        for (String name : new String[] {"enc-a", "enc-b", "enc-c"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                out.write(1);
            }
            // 600 KB each as the open chain records it: 1.8 MB in all.
            CacheManager.addCacheFile(name + ".txt", name, "t", name, container, 600 * 1024);
        }
        tapRow(settingsList(), 6);
        shown(CacheSettingsFragment.TAG);
        CompoundButton noLimit = (CompoundButton) container.findViewById(R.id.no_limit_toggle);
        CompoundButton sizeLimit = (CompoundButton) container.findViewById(R.id.cache_size_limit_toggle);
        SeekBar files = (SeekBar) container.findViewById(R.id.files_seekbar);
        SeekBar size = (SeekBar) container.findViewById(R.id.size_seekbar);
        // Defaults: no limit, the size-limit toggle disabled, a file count of 20 and a size of 50.
        assertTrue(noLimit.isChecked());
        assertFalse(sizeLimit.isEnabled());
        assertEquals(20, files.getProgress());
        assertEquals(50, size.getProgress());

        // Turning off no-limit selects the size limit, enables its bar and disables the file-count
        // bar.
        noLimit.performClick();
        assertTrue(sizeLimit.isChecked());
        assertTrue(size.isEnabled());
        assertFalse(files.isEnabled());
        // A drag to 20 is moved to 0 by the fragment.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 20, true);
        assertEquals(0, size.getProgress());
        menu(R.id.menu_item_save);
        assertTrue(storage().isCacheSizeLimitActivated());
        assertEquals(0, storage().getCacheSizeLimit());
        // Oldest first until the cache is under 0 MB (whole megabytes): one 600 KB file stays.
        assertEquals(1, folder.listFiles().length);

        // Deleting the cache removes every file from the folder and empties the stored cache list.
        click(R.id.delete_cache_button);
        assertEquals("All cached files were deleted.", message(latestDialog()));
        assertEquals(0, folder.listFiles().length);
        assertEquals("", storage().getCacheFilesList());
    }

    @Test
    public void aboutShowsVersionAndDeviceIdAndItsLogosOpenTheSites() {
        container = AppDriver.logIn();
        tapRow(settingsList(), 8);
        shown(AboutFragment.TAG);
        assertEquals("Version 1.0", ((TextView) container.findViewById(R.id.about_version)).getText().toString());
        // The device id shown must be this exact string.
        assertEquals("5f3a9c0e7d21b486",
                ((TextView) container.findViewById(R.id.about_deviceid_value_lb)).getText().toString());
        // Each logo starts a VIEW intent; getNextStartedActivity consumes the intent it returns,
        // so the second call sees the second logo's intent.
        click(R.id.about_logo);
        Intent blog = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals("http://filehost.example", blog.getDataString());
        click(R.id.ili_logo);
        assertEquals("https://filehost.example", shadowOf(container).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportOpensTheHelpUrl() {
        container = AppDriver.logIn();
        // Row 7 opens the help URL in another app and shows no screen of its own.
        tapRow(settingsList(), 7);
        Intent help = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help-center.example/faq/", help.getDataString());
    }

    @Test
    public void logoutRowLogsOutAndShowsTheLogin() {
        container = AppDriver.logIn();
        // Row 1 logs out at once, clears the shared settings rows and starts LoginActivity.
        tapRow(settingsList(), 1);
        assertFalse(storage().isUserSuccessfullyLogged());
        assertTrue(SettingsDataModel.getInstance().getSettingsList().isEmpty());
        startNext(container, LoginActivity.class);
    }

    @Test
    public void leavingWithUnsavedChangesAsksNoDiscardsYesSaves() {
        container = AppDriver.logIn();
        tapRow(settingsList(), 4);
        shown(MobileDataFragment.TAG);
        container.findViewById(R.id.wifiOnlySwitch).performClick();
        container.onBackPressed();
        AlertDialog ask = latestDialog();
        assertEquals("Save your changes before leaving?", message(ask));
        // The negative answer leaves without saving, so Wi-Fi only stays on.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(SettingsFragment.class, visibleFragment().getClass());
        assertTrue(storage().isWifiOnly());

        // The settings list is already on screen, so it is read directly rather than reopened
        // through the menu.
        tapRow((ListView) container.findViewById(android.R.id.list), 4);
        shown(MobileDataFragment.TAG);
        container.findViewById(R.id.wifiOnlySwitch).performClick();
        container.onBackPressed();
        // The positive answer saves before leaving, so Wi-Fi only is now off.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SettingsFragment.class, visibleFragment().getClass());
        assertFalse(storage().isWifiOnly());
    }

    private Fragment visibleFragment() {
        // The visible screen is the fragment held in the switcher container.
        return container.getSupportFragmentManager().findFragmentById(R.id.switcher);
    }

    @Test
    public void recentFilesListNewestFirstAndTappingOneOpensIt() throws Exception {
        container = AppDriver.logIn();
        menu(R.id.action_recent);
        RecentFilesFragment empty = shown(RecentFilesFragment.TAG);
        // With no recent files, the empty view and its message are shown.
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.empty).getVisibility());
        assertEquals("You have not opened any files recently.",
                ((TextView) empty.getView().findViewById(R.id.empty_recent_text)).getText().toString());
        container.onBackPressed();
        idle();

        RecentFilesManager.storeRecentOpenedFiles("readme.txt", "1004", "enc-1004", container);
        // Waiting over a second between the two stores lets the newest-first order tell the two
        // entries apart.
        Thread.sleep(1100);
        RecentFilesManager.storeRecentOpenedFiles("report-q2.pdf", "1002", "enc-1002", container);
        menu(R.id.action_recent);
        RecentFilesFragment recent = shown(RecentFilesFragment.TAG);
        ListView list = recent.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("report-q2.pdf", ((TextView) first.findViewById(R.id.file_name)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.file_icon)).getDrawable());
        // Row 1 is the older readme.txt with id 1004; tapping it sets it as the file to open and
        // shows the download screen.
        tapRow(list, 1);
        assertEquals("1004", UserDataModel.getInstance().getFileToOpen().getItem_id());
        assertNotNull(container.getSupportFragmentManager().findFragmentByTag(DownloadFileFragment.TAG));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletTheRecentListShownEmptyTakesTheFileOpenedMeanwhile() {
        container = FileOpening.filesScreen();
        FileOpening.tap(container, "readme.txt");
        menu(R.id.action_recent);
        RecentFilesFragment recent = shown(RecentFilesFragment.TAG);
        // The recent list is opened while the tapped file is still opening, so it is empty at
        // first.
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.empty).getVisibility());
        FileOpening.runUntilShown(container);
        // Once the file is shown, the already open recent list fills in without being reopened.
        assertEquals(View.GONE, recent.getView().findViewById(R.id.empty).getVisibility());
        ListView list = recent.getListView();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("readme.txt", ((AllFilesModel) list.getAdapter().getItem(0)).getItem_name());
    }
}

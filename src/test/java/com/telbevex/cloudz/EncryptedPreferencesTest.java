/*
 * Checks that StorageManager keeps settings encrypted in files for each user, by writing through
 * StorageManager and then reading the raw SharedPreferences files it wrote. Each test sets the
 * current user in @Before. The file names used here end with that user's address, so switching
 * users switches the files. Plain values written straight into those files must read back as the
 * defaults.
 */
package com.telbevex.cloudz;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.UserKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** StorageManager keeps its text settings encrypted by UserKeys, in one file per current user. */
@RunWith(CloudzTestRunner.class)
public class EncryptedPreferencesTest {

    /**
     * StorageManager and UserKeys are given this Robolectric application, so file() below opens
     * the very files they write.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StorageManager storage;

    @Before
    public void annaIsTheCurrentUser() {
        storage = StorageManager.getInstance(context);
        storage.setCurrentUser("anna@example.com");
    }

    /**
     * Opens a file by name in private mode to see the raw stored string, bypassing
     * StorageManager's decryption.
     */
    private SharedPreferences file(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aSettingIsStoredEncryptedInTheUsersFileAndReadBackPlain() {
        storage.setPasscodeLock("2468");
        storage.setSecurityLevel("maximum");
        // The stored passcode must be non-empty and must not contain the plain digits, yet
        // UserKeys must decrypt it back to them.
        String raw = file("userPasscodePrefsanna@example.com").getString("passCode", "");
        assertFalse(raw.isEmpty());
        assertFalse(raw.contains("2468"));
        assertEquals("2468", UserKeys.getInstance(context).decryptAES(raw));
        assertEquals("2468", storage.getPasscodeLock());
        assertTrue(storage.isSecurityLevelMaximum());
        // The current user's address is stored too, but not in plain text, while getCurrentUser
        // still returns it.
        assertFalse(file("currentUserNamePrefs").getString("currentUserName", "").contains("anna"));
        assertEquals("anna@example.com", storage.getCurrentUser());
    }

    @Test
    public void anotherUserHasItsOwnFileAndItsDefaults() {
        storage.setPasscodeLock("2468");
        storage.setWifiOnly(false);
        // The second user has no files yet, so the getters return defaults: an empty passcode,
        // wifi-only true and level "standard". Switching back shows the first user's values were
        // kept.
        storage.setCurrentUser("bob@example.com");
        assertEquals("", storage.getPasscodeLock());
        assertTrue(storage.isWifiOnly());
        assertEquals("standard", storage.getSecurityLevel());
        storage.setCurrentUser("anna@example.com");
        assertEquals("2468", storage.getPasscodeLock());
        assertFalse(storage.isWifiOnly());
    }

    @Test
    public void aValueThatDoesNotDecryptReadsAsNothingStored() {
        // commit() writes synchronously, so these plain strings are in the files before the
        // getters read them; since they don't decrypt, the getters return the defaults.
        file("userPasscodePrefsanna@example.com").edit().putString("passCode", "2468").commit();
        file("userSecurityPrefsanna@example.com").edit().putString("userSecurity", "maximum").commit();
        assertEquals("", storage.getPasscodeLock());
        assertEquals("standard", storage.getSecurityLevel());
    }
}

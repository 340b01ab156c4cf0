/*
 * Checks the storage and provider rules behind opening a file: how CacheManager trims cached files
 * by count or by size, how RecentFilesManager orders and caps the recent list, and which token
 * sets CloudManager.setProvider accepts. Each test writes JSON lists or settings into the
 * StorageManager singleton, calls the manager, then reads the result back. The cache check
 * compares the stored list with the files on disk.
 */
package com.telbevex.cloudz;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.model.clouds.UserCloudsModel;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that opening a file rests on: cache limits, the recent list, the providers. */
@RunWith(CloudzTestRunner.class)
public class OpenFileRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StorageManager storage = StorageManager.getInstance(context);

    @Before
    public void logInUser() {
        storage.setUserSuccessfullyLogged(true);
    }

    @Test
    public void theCacheLimitsDropTheLeastRecentlyOpenedFilesFirst() throws Exception {
        // by number: two files kept
        cache("a.txt", 300, 600000, "b.txt", 100, 600000, "c.txt", 200, 1500000);
        // Count limit 2: of the open times a=300, b=100 and c=200, b is the lowest and is dropped.
        // cached() sorts by name, so a and c come back in that order whatever their open times.
        storage.setCacheSettings(2, 50, true, false);
        CacheManager.updateCache(context);
        assertEquals(Arrays.asList("a.txt", "c.txt"), cached());

        // by size: 2.7 MB over a 1 MB limit, counted in whole megabytes
        cache("a.txt", 300, 600000, "b.txt", 100, 600000, "c.txt", 200, 1500000);
        // By size, 0.6 + 0.6 + 1.5 = 2.7 MB. Dropping b (time 100) leaves 2.1 MB, still over 1 MB.
        // Dropping c (time 200) then leaves 0.6 MB, so only a remains.
        storage.setCacheSettings(20, 1, false, true);
        CacheManager.updateCache(context);
        assertEquals(Arrays.asList("a.txt"), cached());
    }

    @Test
    public void theRecentListPutsTheLastOpenedFirstAndDropsTheOldestOverItsLimit() {
        storage.setRecentFilesLimit(3);
        storage.setRecentFilesList("[" + recent("a.txt", "1", "01.03.2016 10:00:00") + "," + recent("b.txt", "2", "02.03.2016 10:00:00")
                + "," + recent("c.txt", "3", "03.03.2016 10:00:00") + "]");

        // Reopening a.txt moves it to the front, and the others follow newest first, so c.txt
        // comes before b.txt.
        RecentFilesManager.storeRecentOpenedFiles("a.txt", "1", "a.txt", context);
        assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), OpenFileTest.recentNames());

        // A fourth name at the limit of three pushes out b.txt, the oldest one left. The checks
        // fix only that c.txt is last, not how a.txt and d.txt are ordered.
        RecentFilesManager.storeRecentOpenedFiles("d.txt", "4", "d.txt", context);
        List<String> names = OpenFileTest.recentNames();
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("a.txt", "d.txt")));
        assertEquals("c.txt", names.get(2));
    }

    @Test
    public void aProviderIsConfiguredWithAllFourTokensAndDropboxWithoutTheRefreshToken() {
        // Resets the singleton so providers set by earlier tests don't affect the results.
        CloudManager.getInstance().clear();
        CloudManager clouds = CloudManager.getInstance();
        // Id "1" needs both tokens. Id "4" is accepted with the access token alone but refused
        // without it. Id "5" is refused even with both.
        assertFalse(clouds.setProvider(context, cloud("1", "access", null)));
        assertTrue(clouds.setProvider(context, cloud("1", "access", "refresh")));
        assertTrue(clouds.setProvider(context, cloud("4", "access", null)));
        assertFalse(clouds.setProvider(context, cloud("4", null, "refresh")));
        assertFalse(clouds.setProvider(context, cloud("5", "access", "refresh")));
    }

    @Test
    public void aCloudsProviderIsReusedWithTheNewTokensAndKeepsWhatItLearnt() {
        CloudManager.getInstance().clear();
        CloudManager clouds = CloudManager.getInstance();
        clouds.setProvider(context, cloud("2", "access-1", "refresh"));
        clouds.processResponseForOperation(1, "{\"fileSize\": \"10\", \"downloadUrl\": \"http://127.0.0.1/download\"}");
        clouds.setProvider(context, cloud("1", "access", "refresh"));

        // Back on id "2", the call returns true, keeps the download URL learnt at the start and
        // sends a header with the new token, so the earlier provider object was reused.
        assertTrue(clouds.setProvider(context, cloud("2", "access-2", "refresh")));
        assertEquals("http://127.0.0.1/download", clouds.getDownloadUrl("id"));
        assertEquals("Bearer access-2", clouds.getDownloadRequestHeader().get("Authorization"));
        // reused without its refresh token: not usable, yet current
        assertFalse(clouds.setProvider(context, cloud("2", "access-3", null)));
        assertEquals("Bearer access-3", clouds.getDownloadRequestHeader().get("Authorization"));
    }

    /** Puts files in the cache folder and its list: name, open time (s), size, for each. */
    private void cache(Object... entries) throws Exception {
        StringBuilder list = new StringBuilder();
        // Entries come in triples of name, open time and size, and fileId is the triple's start
        // index (0, 3, 6). The files are created empty, so the sizes exist only in the list.
        // createNewFile keeps files already present, so a repeat call only recreates removed ones.
        for (int i = 0; i < entries.length; i += 3) {
            new File(context.getExternalFilesDir(null), (String) entries[i]).createNewFile();
            list.append(list.length() == 0 ? "[" : ",").append("{\"fileId\": \"").append(i).append("\", \"fileName\": \"")
                    .append(entries[i]).append("\", \"encryptedFileName\": \"").append(entries[i])
                    .append("\", \"timeStamp\": \"2016-03-14 10:22:05\", \"timeOpened\": ").append(entries[i + 1])
                    .append(", \"fileSize\": ").append(entries[i + 2]).append("}");
        }
        storage.setCacheFilesList(list.append("]").toString());
    }

    /** The cached files, by the list and on disk alike. */
    private List<String> cached() {
        List<String> names = new ArrayList<>();
        for (HashMap<String, String> entry : CacheManager.getCacheListMap(storage.getCacheFilesList(), context)) {
            names.add(entry.get("encryptedFileName"));
        }
        // Both sides are sorted, so any file left on disk after trimming, or any listed file that
        // is missing, fails this check.
        List<String> files = new ArrayList<>(Arrays.asList(context.getExternalFilesDir(null).list()));
        files.sort(null);
        names.sort(null);
        assertEquals(names, files);
        return names;
    }

    private static String recent(String name, String id, String opened) {
        return "{\"fileName\": \"" + name + "\", \"encryptedFileName\": \"" + name + "\", \"fileId\": \"" + id
                + "\", \"type\": \"f\", \"dateOpened\": \"" + opened + "\"}";
    }

    private static UserCloudsModel cloud(String id, String access, String refresh) {
        // Null tokens are left out of the JSON rather than written as null, so Gson leaves those
        // fields at their defaults.
        return new Gson().fromJson("{\"id\": \"" + id + "\", \"baseuri\": \"http://127.0.0.1/api\", \"tokenuri\": \"http://127.0.0.1/token\","
                + " \"clientid\": \"client\", \"clientsecret\": \"secret\"" + (access != null ? ", \"access_token\": \"" + access + "\"" : "")
                + (refresh != null ? ", \"refresh_token\": \"" + refresh + "\"" : "") + "}", UserCloudsModel.class);
    }
}

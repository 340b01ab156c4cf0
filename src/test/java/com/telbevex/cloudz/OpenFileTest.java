/*
 * Drives the app end to end under Robolectric to open files from the files screen, using the
 * FileOpening and AppDriver helpers against the stub backend and cloud servers from Stubs. Each
 * test notes how many requests a stub has logged before an action and compares only those that
 * follow, through lines() or backendPaths(), so earlier steps stay out of the assertions. The
 * tests cover each cloud's requests and auth header, reuse of a cached copy, a file removed on the
 * server, cancel, offline use, token refresh, download retries and a guest's web page. tearDown
 * restores the shared stubs between tests.
 */
package com.telbevex.cloudz;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.stubs.Stubs;
import com.telbevex.cloudz.stubs.backend.BackendServer;
import com.telbevex.cloudz.stubs.clouds.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telbevex.cloudz.AppDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a file from the files screen: the jobs of DownloadFileFragment's chain. */
@RunWith(CloudzTestRunner.class)
public class OpenFileTest {

    /** Per cloud: the file, its token's header, then the requests the cloud gets ("{cloud}" = its base URL). */
    private static final String[][] CLOUDS = {
        {"box.txt", "Authorization: Bearer c1-access-old",
            "GET {cloud}/box/2.0/files/Cloudz/box.txt 200", "GET {cloud}/box/2.0/files/Cloudz/box.txt/content 200"},
        {"googledrive.txt", "Authorization: Bearer c2-access-old",
            "GET {cloud}/googledrive/drive/v2/files/Cloudz/googledrive.txt 200",
            "GET {cloud}/googledrive/drive/v2/files/Cloudz/googledrive.txt?alt=media 200"},
        {"onedrive.txt", "Authorization: Bearer c3-access-old",
            "GET {cloud}/onedrive/v1.0/Cloudz/onedrive.txt 200",
            "GET {cloud}/onedrive/v1.0/Cloudz/onedrive.txt/content?download=true 200"},
        {"dropbox.txt", "Authorization: Bearer c4-access-old",
            "GET {cloud}/dropbox/1/metadata/dropbox/Cloudz/dropbox.txt 200",
            "GET https://api-content.dropbox.com/1/files/auto/Cloudz/dropbox.txt 200"},
        {"yandex.txt", "Authorization: c6-access-old",
            "PROPFIND {cloud}/yandex/v1/disk/Cloudz/yandex.txt 207", "GET {cloud}/yandex/v1/disk/Cloudz/yandex.txt 200"},
        {"idrive.txt", "Authorization: oauth_token=\"c7-access-old\"",
            "POST {cloud}/idrive/getServerAddress 200", "POST https://evs.idrive.example/evs/1.0/getProperties 200",
            "POST https://evs.idrive.example/evs/1.0/downloadFile 200"},
        {"hubic.txt", "X-Auth-Token: c8-session-old",
            "HEAD {cloud}/hubic/swift/v1/AUTH_old/default/Cloudz/Cloudz/hubic.txt 200",
            "GET {cloud}/hubic/swift/v1/AUTH_old/default/Cloudz/Cloudz/hubic.txt 200"}};

    /**
     * After closing the app, undoes what tests change in the shared stubs: the expired tokens from
     * the refresh test and the download timeouts from the retry test.
     */
    @After
    public void tearDown() {
        AppDriver.closeAll();
        Stubs.clouds().restoreTokens();
        Stubs.clouds().timeOutDownloads(0);
    }

    @Test
    public void opensAFileFromEachOfTheSevenClouds() throws Exception {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Clouds");
        // from marks the first request of this iteration, so each cloud is checked only against
        // its own row.
        for (String[] cloud : CLOUDS) {
            int from = Stubs.clouds().getRequests().size();
            FileOpening.open(container, cloud[0]);

            assertEquals(plain(cloud[0]), shownText(container));
            // Compares the request lines with the row's entries from index 2 on. Some expected
            // URLs name other hosts, which lines() leaves literal, because only the stub base URL
            // becomes {cloud}.
            assertEquals(cloud[0], Arrays.asList(cloud).subList(2, cloud.length), lines(from));
            // The header name is the part before the colon, e.g. "Authorization". header.length()
            // + 2 skips the colon and the space, so for the first row every request must carry a
            // value containing "Bearer c1-access-old".
            String header = cloud[1].substring(0, cloud[1].indexOf(':'));
            for (CloudServer.Request request : Stubs.clouds().getRequests().subList(from, Stubs.clouds().getRequests().size())) {
                assertTrue(request + " " + request.headers, request.headers.get(header).contains(cloud[1].substring(header.length() + 2)));
            }
            assertTrue(recentNames().contains(cloud[0]));
            // Returns to the folder list so the next cloud's file can be tapped.
            back(container);
        }
    }

    @Test
    public void opensTheCachedCopyAgainWithoutDownloading() throws Exception {
        ContainerActivity container = FileOpening.filesScreen();
        // The first open downloads readme.txt and caches it. The counts are taken only after that.
        FileOpening.open(container, "readme.txt");
        back(container);
        int cloudFrom = Stubs.clouds().getRequests().size();
        int backendFrom = Stubs.backend().getRequests().size();

        FileOpening.open(container, "readme.txt");

        assertEquals(plain("readme.txt"), shownText(container));
        // On the second open the cloud gets no request and the DownloadManager still holds a
        // single request. The backend is still asked /system/itemexists first.
        assertEquals(new ArrayList<>(), lines(cloudFrom));
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertEquals("/system/itemexists", Stubs.backend().getRequests().get(backendFrom).path);
    }

    @Test
    public void aFileGoneFromTheServerIsDroppedFromRecentsAndCache() {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Clouds");
        // Opening box.txt first gives the recent list a second entry, which must survive the
        // removal of gone.txt.
        FileOpening.open(container, "box.txt");
        back(container);
        FileOpening.open(container, "gone.txt");
        File cached = new File(container.getExternalFilesDir(null), "gone.txt");
        assertTrue(cached.exists() && recentNames().contains("gone.txt"));
        back(container);
        // After this backend deletion, tapping gone.txt is expected to end on the offline status
        // text, with its cached copy and its recent entry both removed.
        Stubs.backend().deleteItem("old.user@example.com", "1108");

        // The file is only tapped, because nothing is shown in this case; the status text is
        // polled instead.
        FileOpening.tap(container, "gone.txt");
        await(() -> container.getString(R.string.download_file_ops_offline).equals(statusText(container)));

        assertFalse(cached.exists());
        assertEquals(Arrays.asList("box.txt"), recentNames()); // the other entries stay readable
    }

    @Test
    public void cancelDuringTheDownloadClosesTheScreenAndStopsIt() {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Clouds");
        FileOpening.tap(container, "box.txt");
        // Waits until the download is enqueued, so the cancel lands during the download and not
        // before it starts.
        await(() -> shadowOf(downloads()).getRequestCount() == 1);
        int from = Stubs.clouds().getRequests().size();

        container.findViewById(R.id.file_ops_cancel).performClick();
        await(() -> downloadScreen(container) == null && container.findViewById(android.R.id.list) != null);

        // After the cancel the DownloadManager request is gone, HostDownloads.complete() reports
        // 0, the cloud gets no further request and nothing is shown.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertEquals(0, HostDownloads.complete());
        assertEquals(new ArrayList<>(), lines(from));
        assertNull(FileOpening.shown(container));
    }

    @Test
    public void offlineTheCachedCopyIsOfferedAndWithoutOneTheScreenCloses() throws Exception {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.open(container, "readme.txt");
        back(container);
        int from = Stubs.backend().getRequests().size();
        AppDriver.network(null);

        FileOpening.tap(container, "readme.txt");
        // Offline with a cached copy, the app asks whether to use it. The positive button opens
        // the copy without any backend request, which the unchanged count confirms.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(container.getString(R.string.local_copy_lb), shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> FileOpening.shown(container) != null);
        assertEquals(plain("readme.txt"), shownText(container));
        assertEquals(from, Stubs.backend().getRequests().size());
        back(container);

        // the network drops as the user taps a file never opened
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        FileOpening.openFolder(container, "Clouds");
        int cloudFrom = Stubs.clouds().getRequests().size();
        FileOpening.tap(container, "box.txt");
        // The network drops right after the tap and box.txt has no cached copy, so the download
        // screen closes instead of prompting. The DownloadManager holds one request and the cloud
        // gets none.
        AppDriver.network(null);
        await(() -> downloadScreen(container) == null && container.findViewById(android.R.id.list) != null);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
        assertEquals(new ArrayList<>(), lines(cloudFrom));
    }

    @Test
    public void anExpiredCloudTokenIsRefreshedAndAFailedRefreshShowsTheAccessError() throws Exception {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Clouds");
        Stubs.clouds().expireAccessTokens();
        int cloudFrom = Stubs.clouds().getRequests().size();
        int backendFrom = Stubs.backend().getRequests().size();

        FileOpening.open(container, "box.txt");

        assertEquals(plain("box.txt"), shownText(container));
        // The metadata GET fails twice with 401 before the token POST. Metadata and content then
        // succeed with the new token.
        assertEquals(Arrays.asList("GET {cloud}/box/2.0/files/Cloudz/box.txt 401", "GET {cloud}/box/2.0/files/Cloudz/box.txt 401",
                "POST {cloud}/box/oauth2/token 200", "GET {cloud}/box/2.0/files/Cloudz/box.txt 200",
                "GET {cloud}/box/2.0/files/Cloudz/box.txt/content 200"), lines(cloudFrom));
        // Error-log posts are left out: the itemexists check, then userclouds, then
        // updateclienttokens, which carries the refreshed token.
        assertEquals(Arrays.asList("/system/itemexists", "/cloud/userclouds", "/cloud/updateclienttokens"), backendPaths(backendFrom));
        // the refreshed token went to the server and to the download
        String refreshed = null;
        // Scans every backend request and keeps the c_access_token of the last updateclienttokens
        // request.
        for (BackendServer.Request request : Stubs.backend().getRequests()) {
            refreshed = request.path.equals("/cloud/updateclienttokens") ? request.params.get("c_access_token") : refreshed;
        }
        // The last cloud request, the content download, must send that token as Bearer.
        assertEquals("Bearer " + refreshed, Stubs.clouds().getRequests().get(Stubs.clouds().getRequests().size() - 1).headers.get("Authorization"));
        back(container);

        Stubs.clouds().expireAccessTokens();
        // With both tokens expired the refresh itself fails with 400. The access-token error
        // dialog then shows and no download screen stays open.
        Stubs.clouds().expireRefreshTokens();
        cloudFrom = Stubs.clouds().getRequests().size();
        FileOpening.tap(container, "googledrive.txt");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && container.getString(R.string.dialog_error_access_token_error)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        assertEquals("POST {cloud}/googledrive/oauth2/token 400", lines(cloudFrom).get(lines(cloudFrom).size() - 1));
        assertNull(downloadScreen(container));
    }

    @Test
    public void aServerTimeoutIsRetriedThreeTimesThenTheAccessErrorShows() throws Exception {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Clouds");
        // The stub answers the next three content downloads with 403 and then serves the file.
        Stubs.clouds().timeOutDownloads(3);
        int from = Stubs.clouds().getRequests().size();

        FileOpening.tap(container, "box.txt");
        // awaitWithRetries advances the main looper, so the retry timer fires between attempts.
        awaitWithRetries(() -> FileOpening.shown(container) != null);

        assertEquals(plain("box.txt"), shownText(container));
        String content = "GET {cloud}/box/2.0/files/Cloudz/box.txt/content ";
        // One metadata GET and three failed content GETs, then the fourth attempt succeeds.
        assertEquals(Arrays.asList("GET {cloud}/box/2.0/files/Cloudz/box.txt 200", content + 403, content + 403, content + 403,
                content + 200), lines(from));
        back(container);

        // Four failures use up the attempts: four 403 content GETs and no fifth, then the
        // download-error dialog with no download screen left.
        Stubs.clouds().timeOutDownloads(4);
        from = Stubs.clouds().getRequests().size();
        FileOpening.tap(container, "onedrive.txt");
        awaitWithRetries(() -> ShadowAlertDialog.getLatestAlertDialog() != null && container.getString(R.string.dialog_error_download_error)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        content = "GET {cloud}/onedrive/v1.0/Cloudz/onedrive.txt/content?download=true 403";
        assertEquals(Arrays.asList("GET {cloud}/onedrive/v1.0/Cloudz/onedrive.txt 200", content, content, content, content), lines(from));
        assertNull(downloadScreen(container));
    }

    @Test
    public void aGuestSeesAWebPageFromItsDownloadAndAFailedDownloadClosesTheScreen() throws Exception {
        ContainerActivity container = AppDriver.logInAsGuest();
        // Samples shows up only once the guest file list has loaded.
        await(() -> FileOpening.position(container, "Samples") >= 0);
        FileOpening.openFolder(container, "Samples");

        FileOpening.open(container, "tour.html");
        WebView web = (WebView) container.findViewById(R.id.webView);
        assertTrue(web.isShown());
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView loads the cached copy by its file URI in the external files dir, and its
        // bytes must match the stub file.
        assertEquals(Uri.fromFile(new File(container.getExternalFilesDir(null), "tour.html")).toString(), url);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/clouds/files/guest/tour.html")), Files.readAllBytes(Paths.get(Uri.parse(url).getPath())));
        back(container);

        // a new guest session has no cloud (as after a logout); the guest cloud has no sample.jpg
        CloudManager.getInstance().clear();
        FileOpening.tap(container, "sample.jpg");
        // tour.html and sample.jpg make two DownloadManager requests. Completing them while the
        // guest cloud lacks the file closes the screen and shows nothing.
        await(() -> shadowOf(downloads()).getRequestCount() == 2);
        await(() -> HostDownloads.complete() >= 0 && downloadScreen(container) == null && container.findViewById(android.R.id.list) != null);
        assertNull(FileOpening.shown(container));
    }

    /** Runs the chain as FileOpening.open does, letting DownloadRetryTimer's second pass too. */
    private static void awaitWithRetries(java.util.concurrent.Callable<Boolean> condition) {
        // Each poll completes host downloads and moves the main looper on by one second, so
        // timer-driven retries run before the condition is checked.
        await(() -> {
            HostDownloads.complete();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }

    private static void back(ContainerActivity container) {
        container.onBackPressed();
        // Back counts as done only once the viewer is gone and the list view is present again, so
        // the next tap finds the list.
        await(() -> FileOpening.shown(container) == null && container.findViewById(android.R.id.list) != null);
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static DownloadFileFragment downloadScreen(ContainerActivity container) {
        // Returns null once the download screen has closed, and the tests use that to detect the
        // close.
        return (DownloadFileFragment) container.getSupportFragmentManager().findFragmentByTag(DownloadFileFragment.TAG);
    }

    private static String statusText(ContainerActivity container) {
        TextView status = (TextView) container.findViewById(R.id.file_ops_status_tv);
        // Returns null while the status view is absent, so an await on it keeps polling until the
        // screen shows it.
        return status != null ? status.getText().toString() : null;
    }

    private static String shownText(ContainerActivity container) {
        // The first row of the text viewer, which the tests compare with the whole stub file.
        return (String) ((ListView) container.findViewById(R.id.textListView)).getAdapter().getItem(0);
    }

    private static String plain(String name) throws Exception {
        // Reads the expected content from the stub's Cloudz folder, relative to the working
        // directory.
        return new String(Files.readAllBytes(Paths.get("stubs/clouds/files/Cloudz", name)), "UTF-8");
    }

    /** The names in the recent files list, as RecentFilesManager reads them back. */
    static List<String> recentNames() {
        // Shared with OpenFileRulesTest. The order is as getRecentOpenedFileNames returns it.
        List<String> names = new ArrayList<>();
        for (AllFilesModel file : RecentFilesManager.getRecentOpenedFileNames(RuntimeEnvironment.getApplication())) {
            names.add(file.getItem_name());
        }
        return names;
    }

    /** The cloud's requests from the given one on, as "METHOD URL STATUS". */
    private static List<String> lines(int from) {
        List<String> lines = new ArrayList<>();
        List<CloudServer.Request> requests = Stubs.clouds().getRequests();
        for (CloudServer.Request request : requests.subList(from, requests.size())) {
            // Replacing the stub base URL with "{cloud}" lets the lines match the CLOUDS rows.
            // URLs on other hosts stay as they are.
            lines.add(request.toString().replace(Stubs.clouds().getBaseUrl(), "{cloud}"));
        }
        return lines;
    }

    private static List<String> backendPaths(int from) {
        List<String> paths = new ArrayList<>();
        List<BackendServer.Request> requests = Stubs.backend().getRequests();
        for (BackendServer.Request request : requests.subList(from, requests.size())) {
            // Error-log posts are left out, so the path check in the token test doesn't depend on
            // whether any error was logged.
            if (!request.path.equals("/system/logerrors")) {
                paths.add(request.path);
            }
        }
        return paths;
    }
}

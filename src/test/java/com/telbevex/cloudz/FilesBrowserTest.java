/*
 * Tests the files browser from login onward against the backend replacement. Each test drives the
 * ContainerActivity's list, action bar, spinner and menu, then checks what is shown together with
 * the backend's request log. The static helpers are also used by FilesBrowserRulesTest. Most waits
 * need both a new request and the expected rows, so an older listing that happens to match can't
 * end the wait early.
 */
package com.telbevex.cloudz;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.stubs.Stubs;
import com.telbevex.cloudz.stubs.backend.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbevex.cloudz.AppDriver.await;

/** The files browser's jobs, each from the app's start against the backend replacement. */
@RunWith(CloudzTestRunner.class)
public class FilesBrowserTest {

    /**
     * Removes SyncManager observers left by earlier tests so that only this test's screens react.
     */
    @Before
    public void dropObserversOfEarlierTests() {
        SyncManager.getInstance().deleteObservers();
    }

    /**
     * Activities are closed after each test, so late replies can't reach the screens of the next
     * test.
     */
    @After
    public void closeActivities() {
        AppDriver.closeAll();
    }

    /** Logs old.user in as LoginJourneyTest does and waits for the root listing. */
    static ContainerActivity logIn() {
        // The root listing comes after login from a separate reply, so the helper waits until
        // "Documents" is listed.
        ContainerActivity container = AppDriver.logIn();
        await(() -> names(container).contains("Documents"));
        return container;
    }

    static ListView list(ContainerActivity c) {
        return (ListView) c.findViewById(android.R.id.list);
    }

    /** The names of the listed rows, footer left out, as "a,b,". */
    static String names(ContainerActivity c) {
        // The footer is the loading row shown during paging and holds no AllFilesModel, so it is
        // excluded; with no list the result is "".
        ListView list = list(c);
        StringBuilder names = new StringBuilder();
        for (int i = 0; list != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.append(((AllFilesModel) list.getAdapter().getItem(i)).getItem_name()).append(",");
        }
        return names.toString();
    }

    static String path(ContainerActivity c) {
        // The path text joins the folder names with " > ", starting at "All files".
        return ((TextView) c.findViewById(R.id.navigation_text)).getText().toString();
    }

    static View row(ContainerActivity c, String name) {
        ListView list = list(c);
        // Only visible rows have child views, and child i is first-visible position plus i, so a
        // row scrolled out of view fails.
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition(); i++) {
            if (name.equals(((AllFilesModel) list.getAdapter().getItem(i)).getItem_name())) {
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(name + " not shown");
    }

    static List<BackendServer.Request> requests() {
        return Stubs.backend().getRequests();
    }

    static Map<String, String> lastRequest() {
        // Fails with an index error if nothing has been requested yet.
        List<BackendServer.Request> requests = requests();
        return requests.get(requests.size() - 1).params;
    }

    /** Taps a row and waits for the next folder reply to be shown. */
    static void open(ContainerActivity c, String name, String expectedRow) {
        // The request count is taken before the tap, so the wait needs both a new request and the
        // expected row.
        int before = requests().size();
        ListView list = list(c);
        View row = row(c, name);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        await(() -> requests().size() > before && names(c).contains(expectedRow));
    }

    /** Scrolls the list to its last row and lets the scroll come to rest, as a fling does. */
    static void scrollToEnd(ContainerActivity c) {
        ListView list = list(c);
        // setSelection and idling only lay the list out at its end; the scroll listener is then
        // called with SCROLL_STATE_IDLE directly, since it is what checks for the last row and
        // requests the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static View bar(ContainerActivity c) {
        // The action bar's custom view holds the folder spinner and, on tablets, the maximize,
        // minimize and back buttons.
        return c.getSupportActionBar().getCustomView();
    }

    @Test
    public void afterLoginTheRootIsListedWithIconsAndFolderArrows() throws Exception {
        ContainerActivity c = logIn();
        // The expected root order comes from the first account's items in
        // stubs/backend/accounts.json, so the test follows that data.
        JSONArray items = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/accounts.json")),
                StandardCharsets.UTF_8)).getJSONArray("accounts").getJSONObject(0).getJSONArray("items");
        StringBuilder root = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            root.append(items.getJSONObject(i).getString("item_name")).append(",");
        }
        assertEquals(root.toString(), names(c));
        assertEquals("All files", path(c));
        // The root is requested with parent_item_id 0 and a page size n of 35.
        assertEquals("0", lastRequest().get("parent_item_id"));
        assertEquals("35", lastRequest().get("n"));
        View folder = row(c, "Photos");
        View file = row(c, "readme.txt");
        // Files get an INVISIBLE arrow rather than GONE, which keeps the row layout the same as a
        // folder's.
        assertEquals(View.VISIBLE, folder.findViewById(R.id.folder_arrow).getVisibility());
        assertEquals(View.INVISIBLE, file.findViewById(R.id.folder_arrow).getVisibility());
        assertEquals(R.drawable.folder, iconOf(folder));
        assertEquals(R.drawable.ic_txt, iconOf(file));
        assertEquals("Folder", folder.findViewById(R.id.file_icon).getContentDescription());
    }

    static int iconOf(View row) {
        // The icon is a BitmapDrawable, and Robolectric records which resource its bitmap was
        // created from, which is compared with R.drawable ids.
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) row.findViewById(R.id.file_icon)).getDrawable();
        return shadowOf(icon.getBitmap()).getCreatedFromResId();
    }

    @Test
    public void tappingFoldersListsThemAndShowsThePath() {
        ContainerActivity c = logIn();
        open(c, "Documents", "Reports");
        assertEquals("Reports,notes.txt,", names(c));
        open(c, "Reports", "report-q1.txt");
        assertEquals("report-q1.txt,report-q2.pdf,", names(c));
        assertEquals("All files > Documents > Reports", path(c));
        assertEquals(R.drawable.ic_pdf, iconOf(row(c, "report-q2.pdf")));
    }

    @Test
    public void backGoesToTheParentAndLeavesTheAppAtTheRoot() {
        ContainerActivity c = logIn();
        open(c, "Documents", "Reports");
        open(c, "Reports", "report-q1.txt");
        int before = requests().size();
        // Back from Reports loads the parent with a new request and shows Documents' rows.
        c.onBackPressed();
        await(() -> requests().size() > before && names(c).equals("Reports,notes.txt,"));
        assertEquals("All files > Documents", path(c));
        c.onBackPressed();
        await(() -> names(c).contains("Photos"));
        assertEquals("All files", path(c));
        // At the root, back has not finished the activity yet; only the third back finishes it.
        assertFalse(c.isFinishing());
        c.onBackPressed();
        assertTrue(c.isFinishing());
    }

    @Test
    public void theFolderSpinnerJumpsToAnAncestor() {
        ContainerActivity c = logIn();
        open(c, "Documents", "Reports");
        open(c, "Reports", "report-q1.txt");
        Spinner spinner = (Spinner) bar(c).findViewById(R.id.navigationbar);
        // The spinner lists the stack's 3 entries, and position 2 is Documents; selecting it loads
        // Documents.
        assertEquals(3, spinner.getCount());
        assertEquals("Documents", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());
        int before = requests().size();
        spinner.setSelection(2);
        await(() -> requests().size() > before && names(c).equals("Reports,notes.txt,"));
        assertEquals("All files > Documents", path(c));
    }

    @Test
    public void pullToRefreshAndTheMenuRefreshReloadTheFolder() {
        ContainerActivity c = logIn();
        open(c, "Documents", "Reports");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) c.findViewById(R.id.ptr_layout);
        AllFilesFragment files = (AllFilesFragment) c.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG);
        // Calls the listener directly, as a pull would, and the spinner must show until the reply
        // arrives.
        files.onRefresh(); // what the swipe layout calls when pulled down
        assertTrue(swipe.isRefreshing());
        await(() -> !swipe.isRefreshing());
        shadowOf(c).clickMenuItem(R.id.refresh);
        assertTrue(swipe.isRefreshing());
        await(() -> !swipe.isRefreshing());
        assertEquals("Reports,notes.txt,", names(c));
        List<String> folders = new ArrayList<>();
        for (BackendServer.Request request : requests()) {
            if (request.path.equals("/system/getfoldercontent")) {
                folders.add(request.params.get("parent_item_id"));
            }
        }
        // The last three folder requests must all ask for the parent that opening Documents asked
        // for: the open, the pull and the menu refresh.
        assertEquals("[100, 100, 100]", folders.subList(folders.size() - 3, folders.size()).toString()); // open, pull, menu
    }

    @Test
    public void pullingOfflineStopsTheSpinnerThatThePullShowed() {
        ContainerActivity c = logIn();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) c.findViewById(R.id.ptr_layout);
        AllFilesFragment files = (AllFilesFragment) c.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG);
        // With AppDriver.network(null) the refresh has to end right away, so a spinner turned on
        // by the pull must be off once onRefresh returns.
        AppDriver.network(null);
        swipe.setRefreshing(true); // the pull shows the spinner, then calls the listener
        files.onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedFolderReplyEndsTheLoadingAndTheNextFolderIsNotAppended() {
        ContainerActivity c = logIn();
        open(c, "Photos", "photo-35.jpg");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) c.findViewById(R.id.ptr_layout);
        // Maintenance mode makes the backend replacement fail the folder replies; the finally
        // block turns it off even if an assertion fails, so the rest of the test and later tests
        // get normal replies.
        Stubs.backend().setMaintenance(true);
        try {
            int before = requests().size();
            scrollToEnd(c);
            // A failed page reply still removes the loading footer.
            await(() -> requests().size() > before && list(c).getFooterViewsCount() == 0);
            shadowOf(c).clickMenuItem(R.id.refresh);
            assertTrue(swipe.isRefreshing());
            await(() -> !swipe.isRefreshing());
        } finally {
            Stubs.backend().setMaintenance(false);
        }
        c.onBackPressed();
        // After back, the root is listed and none of the Photos rows, so no reply from the failed
        // loads was appended to the next folder.
        await(() -> names(c).contains("Documents"));
        assertFalse(names(c).contains("photo-01.jpg"));
    }

    @Test
    public void scrollingToTheEndLoadsAndAppendsTheNextPage() {
        ContainerActivity c = logIn();
        open(c, "Photos", "photo-35.jpg");
        assertEquals(35, list(c).getCount());
        int before = requests().size();
        scrollToEnd(c);
        // The footer is added at the scroll itself, before the page reply arrives.
        assertEquals(1, list(c).getFooterViewsCount());
        await(() -> requests().size() > before && names(c).contains("photo-40.jpg"));
        // The page request carries item_id "2035", type "f" and the same n of 35; the reply's 5
        // rows are appended to the 35 and the footer is removed.
        assertEquals("2035", lastRequest().get("item_id"));
        assertEquals("f", lastRequest().get("type"));
        assertEquals("35", lastRequest().get("n"));
        assertEquals(40, list(c).getCount());
        assertEquals(0, list(c).getFooterViewsCount());
        assertTrue(names(c).startsWith("photo-01.jpg,"));
    }

    @Test
    public void anEmptyFolderShowsAnEmptyList() {
        ContainerActivity c = logIn();
        int before = requests().size();
        View empty = row(c, "Empty");
        // Clicks the Empty row, with position from the view and id 0.
        list(c).performItemClick(empty, list(c).getPositionForView(empty), 0);
        await(() -> requests().size() > before && path(c).equals("All files > Empty"));
        // An empty folder still updates the path, but lists no rows.
        assertEquals(0, list(c).getCount());
        assertEquals("", names(c));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void onATabletTheListAndTheDetailPaneShowSideBySide() {
        // The tablet qualifiers raise the page size to 50 and show both panes, with the list's
        // right edge at or left of the detail pane's x in the window.
        ContainerActivity c = logIn();
        assertEquals("50", lastRequest().get("n"));
        View listPane = c.findViewById(R.id.switcher);
        View detailPane = c.findViewById(R.id.detailFragmentHolder);
        assertTrue(listPane.isShown() && detailPane.isShown());
        int[] detailAt = new int[2];
        detailPane.getLocationInWindow(detailAt);
        assertTrue(listPane.getWidth() > 0 && listPane.getRight() <= detailAt[0]);
        assertTrue(c.findViewById(R.id.imgEmptyState).isShown());
        // Maximize hides the list pane and shows a back button in the bar; minimize brings the
        // list back along with the maximize button.
        bar(c).findViewById(R.id.btnMaximize).performClick();
        assertEquals(View.GONE, listPane.getVisibility());
        assertNotNull(bar(c).findViewById(R.id.btnActionBarBack));
        bar(c).findViewById(R.id.btnMinimize).performClick();
        assertEquals(View.VISIBLE, listPane.getVisibility());
        assertNotNull(bar(c).findViewById(R.id.btnMaximize));
    }

    @Test
    public void aGuestSeesTheGuestTree() {
        // A guest's folders are requested from /system/gm_getfoldercontent by item_id, and the
        // guest tree shows instead of an account's.
        ContainerActivity c = AppDriver.logInAsGuest();
        await(() -> names(c).equals("Samples,welcome.txt,"));
        open(c, "Samples", "sample.pdf");
        assertEquals("sample.pdf,sample.jpg,tour.html,", names(c));
        assertEquals("All files > Samples", path(c));
        BackendServer.Request last = requests().get(requests().size() - 1);
        assertEquals("/system/gm_getfoldercontent", last.path);
        assertEquals("900", last.params.get("item_id"));
    }
}

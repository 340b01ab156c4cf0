/*
 * Checks the navigation stack and paging rules that the files browser relies on. show() sets
 * AllFilesFragment's static current folder and calls refreshNavigation, as a folder reply does,
 * and stack() reads the resulting stack back as a comma-joined string. The paging test scrolls the
 * Photos folder and counts the backend replacement's requests, using the helpers of
 * FilesBrowserTest.
 */
package com.telbevex.cloudz;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.service.SyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telbevex.cloudz.AppDriver.await;
import static com.telbevex.cloudz.FilesBrowserTest.list;
import static com.telbevex.cloudz.FilesBrowserTest.logIn;
import static com.telbevex.cloudz.FilesBrowserTest.names;
import static com.telbevex.cloudz.FilesBrowserTest.open;
import static com.telbevex.cloudz.FilesBrowserTest.path;
import static com.telbevex.cloudz.FilesBrowserTest.requests;
import static com.telbevex.cloudz.FilesBrowserTest.scrollToEnd;

/** The rules that the files browser's jobs rest on: the folder stack and path, and paging. */
@RunWith(CloudzTestRunner.class)
public class FilesBrowserRulesTest {

    /**
     * Observers registered by earlier tests' screens are removed, so they can't react to this
     * test's sync events.
     */
    @Before
    public void dropObserversOfEarlierTests() {
        SyncManager.getInstance().deleteObservers();
    }

    /**
     * Closing the activities after each test keeps one test's screens from handling the next
     * test's replies.
     */
    @After
    public void closeActivities() {
        AppDriver.closeAll();
    }

    /** Shows a folder's navigation as a reply for it does. */
    private static void show(AllFilesFragment files, AllFilesModel folder) {
        // currentDir is static and refreshNavigation works from it, so it has to be set first.
        AllFilesFragment.currentDir = folder;
        AllFilesFragment.refreshNavigation(files);
    }

    /**
     * A bare folder with only an id, a name and type "d"; the stack tells folders apart by id, as
     * re-showing id 3 shows.
     */
    private static AllFilesModel folder(ContainerActivity c, String id, String name) {
        AllFilesModel folder = new AllFilesModel(c);
        folder.setItem_id(id);
        folder.setItem_name(name);
        folder.setType("d");
        return folder;
    }

    /**
     * Each name is followed by a comma, so an empty stack gives "" and A alone gives "A,".
     */
    private static String stack(AllFilesFragment files) {
        StringBuilder names = new StringBuilder();
        for (AllFilesModel folder : AllFilesFragment.getNavigationList(files)) {
            names.append(folder.getItem_name()).append(",");
        }
        return names.toString();
    }

    @Test
    public void theFolderStackHoldsTheCurrentFolderThenTheAncestorsAndThePathReadsFromTheRoot() {
        ContainerActivity c = logIn();
        AllFilesFragment files = (AllFilesFragment) c.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG);
        show(files, folder(c, "1", "A"));
        // The stack keeps the current folder first, then the root "All files", then the ancestors
        // from the root down; after A, B, C it reads "C,All files,A,B,".
        assertEquals("A,All files,", stack(files));
        show(files, folder(c, "2", "B"));
        show(files, folder(c, "3", "C"));
        assertEquals("C,All files,A,B,", stack(files));
        assertEquals("All files > A > B > C", path(c));
        show(files, folder(c, "3", "C")); // the same folder again, as a reload
        assertEquals("C,All files,A,B,", stack(files));
        show(files, folder(c, "2", "B")); // an ancestor: the stack is cut from it on
        assertEquals("B,All files,A,", stack(files));
        assertEquals("All files > A > B", path(c));
        show(files, folder(c, "1", "A"));
        assertEquals("A,All files,", stack(files));
        // A model with no id set stands for the root.
        show(files, new AllFilesModel(c)); // the root empties the stack
        assertEquals("", stack(files));
        assertEquals("All files", path(c));
        assertTrue(files.isRootFolder());
    }

    @Test
    public void aScrollPageIsAppendedAReloadReplacesAndAShortPageEndsPaging() {
        ContainerActivity c = logIn();
        open(c, "Photos", "photo-35.jpg");
        scrollToEnd(c);
        await(() -> list(c).getCount() == 40);
        int before = requests().size();
        // The 35 rows plus a page of 5 gave 40; since 5 is fewer than n = 35, paging has ended, so
        // this scroll must send no request and leave no footer.
        scrollToEnd(c); // the 5 of the last page were fewer than n = 35
        // Idling the main looper lets any request the scroll would trigger go out before the count
        // is compared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(before, requests().size());
        assertEquals(0, list(c).getFooterViewsCount());
        // The menu refresh replaces the list with a full first page of 35, which starts paging
        // again, so the next scroll appends 36 to 40.
        shadowOf(c).clickMenuItem(R.id.refresh);
        await(() -> requests().size() > before && list(c).getCount() == 35);
        assertTrue(names(c).endsWith("photo-35.jpg,"));
        scrollToEnd(c); // a full first page again: paging goes on
        await(() -> list(c).getCount() == 40);
        assertTrue(names(c).startsWith("photo-01.jpg,") && names(c).endsWith("photo-36.jpg,photo-37.jpg,photo-38.jpg,photo-39.jpg,photo-40.jpg,"));
        assertEquals("All files > Photos", path(c));
    }
}

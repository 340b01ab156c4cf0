/*
 * Checks the rules the file viewers depend on, under Robolectric. It covers the opener id that
 * ExtensionOpenMap picks for each extension and the MIME type that FileChooser gives for handing a
 * file to another app, both regardless of letter case. It also calls two private
 * DisplayFileFragment methods by reflection, showText and scaleBitmap, on a fragment that was
 * added to ContainerActivity with no file to open.
 */
package com.telbevex.cloudz;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ListView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.fragments.DisplayFileFragment;
import com.telbevex.cloudz.util.ExtensionOpenMap;
import com.telbevex.cloudz.util.FileChooser;
import com.telbevex.cloudz.util.UserDataCache;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** The rules the viewers rest on: opener and MIME type per extension, text chunks, image shrinking. */
@RunWith(CloudzTestRunner.class)
public class ViewerRulesTest {

    @Test
    public void extensionsPickTheirOpenerWhateverTheCase() {
        // The first entry of each row is the expected opener id, and the rest are extensions in
        // mixed case; README, which has no known extension, gets id 1.
        String[][] cases = {{"1", "rtf", "docx", "mp3", "tif", "zip", "README"}, {"2", "mp4", "3GP", "webm", "mkv"},
                {"3", "html", "HTM"}, {"4", "txt", "TXT"}, {"5", "jpg", "PNG", "gif", "bmp", "webp"}, {"6", "pdf", "PDF"}};
        for (String[] c : cases) {
            for (int i = 1; i < c.length; i++) {
                // The failure message names the extension that failed.
                assertEquals(c[i], Integer.parseInt(c[0]), ExtensionOpenMap.getInstance().getExtensionOpenerId(c[i]));
            }
        }
    }

    @Test
    public void extensionsGiveTheMimeTypeForAnotherApp() {
        String[][] cases = {{"image/*", "JPG", "tiff"}, {"video/*", "m4v", "MKV"}, {"audio/*", "mp3", "flac"},
                {"application/pdf", "pdf"}, {"application/msword", "doc"},
                {"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx"},
                {"text/plain", "txt"}, {"text/html", "htm"}, {"application/rtf", "RTF"}, {"application/*", "zip", "README"}};
        for (String[] c : cases) {
            for (int i = 1; i < c.length; i++) {
                assertEquals(c[i], c[0], FileChooser.getTypeForFileChooser(c[i]));
            }
        }
    }

    /** A display screen with nothing to show, in the app's own activity. */
    private static DisplayFileFragment emptyDisplay() {
        ContainerActivity container = AppDriver.launch();
        // With no file to open, the fragment loads nothing on its own, so the private methods can
        // be tested one at a time.
        UserDataCache.getInstance().setFileToOpen(null);
        DisplayFileFragment display = new DisplayFileFragment();
        // commitNow attaches the fragment at once, so its activity and views exist when this
        // method returns.
        container.getSupportFragmentManager().beginTransaction().add(R.id.switcher, display).commitNow();
        return display;
    }

    private static Object call(DisplayFileFragment display, String name, Class<?>[] types, Object... args) throws Exception {
        // getDeclaredMethod reaches private methods but needs the exact parameter types.
        Method method = DisplayFileFragment.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(display, args);
    }

    private static String chunks(DisplayFileFragment display, byte[] content, String path) throws Exception {
        // After showText, the lengths of the list entries are returned separated by spaces, so
        // 2500 bytes give "1000 1000 500".
        call(display, "showText", new Class<?>[] {byte[].class, String.class}, content, path);
        ListView list = (ListView) display.getActivity().findViewById(R.id.textListView);
        StringBuilder lengths = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lengths.append(((String) list.getAdapter().getItem(i)).length()).append(' ');
        }
        return lengths.toString().trim();
    }

    @Test
    public void textIsShownInChunksOfAThousandBytes() throws Exception {
        DisplayFileFragment display = emptyDisplay();
        assertEquals("1000 1000 500", chunks(display, new byte[2500], null));
        assertEquals("1000 1000", chunks(display, new byte[2000], null));
        assertEquals("1000 1", chunks(display, new byte[1001], null));
        // Empty content still gives one empty entry.
        assertEquals("0", chunks(display, new byte[0], null));
        // A file on disk is one entry whose every line ends in a line feed
        File file = new File(display.getActivity().getCacheDir(), "lines.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("one\ntwo".getBytes("UTF-8"));
        }
        // When the content is null, the text is read from the file at the path.
        chunks(display, null, file.getPath());
        ListView list = (ListView) display.getActivity().findViewById(R.id.textListView);
        assertEquals("one\ntwo\n", list.getAdapter().getItem(0));
    }

    @Test
    public void imagesOnlyShrinkToTheScreenKeepingTheirShape() throws Exception {
        DisplayFileFragment display = emptyDisplay();
        DisplayMetrics screen = new DisplayMetrics();
        ((WindowManager) display.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(screen);
        int w = screen.widthPixels;
        int h = screen.heightPixels;
        Class<?>[] types = {Bitmap.class};
        // A bitmap twice the screen width is scaled to the screen width, and its height halves
        // with it to keep the shape: 2w by h becomes w by h/2.
        Bitmap wide = (Bitmap) call(display, "scaleBitmap", types, Bitmap.createBitmap(2 * w, h, Bitmap.Config.ARGB_8888));
        assertEquals(w + "x" + h / 2, wide.getWidth() + "x" + wide.getHeight());
        // A bitmap twice the screen height is bound by the height: w/2 by 2h becomes w/4 by h.
        Bitmap tall = (Bitmap) call(display, "scaleBitmap", types, Bitmap.createBitmap(w / 2, 2 * h, Bitmap.Config.ARGB_8888));
        assertEquals(w / 4 + "x" + h, tall.getWidth() + "x" + tall.getHeight());
        Bitmap fitting = Bitmap.createBitmap(w, h / 3, Bitmap.Config.ARGB_8888);
        // A bitmap that already fits is returned as the same object, not a copy.
        assertSame(fitting, call(display, "scaleBitmap", types, fitting));
        // Casting null to Object passes it as one null argument instead of a null argument array.
        assertNull(call(display, "scaleBitmap", types, (Object) null));
    }
}

/*
 * Runs the app under Robolectric through CloudzTestRunner. Each test lists the "Viewers" folder on
 * the files screen and opens one sample file, then checks that the matching viewer shows it. The
 * expected content is read straight from stubs/clouds/files/Cloudz/Viewers. Each test starts its
 * own screen through viewersFolder. The only thing the helpers share is the main looper, which
 * idle moves on by hand, and Robolectric's latest-dialog record, which question polls. Gestures
 * are built by touch and sent straight to the view.
 */
package com.telbevex.cloudz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.CustomWebView;
import com.telbevex.cloudz.util.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import static com.telbevex.cloudz.AppDriver.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each viewer, on the files of stubs/clouds/files/Cloudz/Viewers opened from the files screen. */
@RunWith(CloudzTestRunner.class)
public class ViewersJourneyTest {

    /**
     * The starting point of every test: the files screen with the Viewers folder entered, so each
     * test opens files from the same listing.
     */
    private static ContainerActivity viewersFolder() {
        ContainerActivity container = FileOpening.filesScreen();
        FileOpening.openFolder(container, "Viewers");
        return container;
    }

    /**
     * The file as it sits in the folder the cloud stub serves, i.e. the bytes each viewer or
     * handed-off copy must end up with.
     */
    private static byte[] plain(String name) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/clouds/files/Cloudz/Viewers", name));
    }

    /**
     * Moves the paused main looper's clock on by millis and runs every task that falls due in that
     * span; idle(0) runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the yes/no question with that message and returns it. */
    private static AlertDialog question(ContainerActivity container, int message) {
        // Polls until the latest dialog is showing and its message equals the resource text, so an
        // earlier dialog with another message does not end the wait; the latest dialog is looked
        // up again on each poll.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && container.getString(message).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * True only when FileOpening.shown reports no open viewer (null) and the standard list view
     * exists and is visible.
     */
    private static boolean filesListShown(ContainerActivity container) {
        View list = container.findViewById(android.R.id.list);
        return FileOpening.shown(container) == null && list != null && list.isShown();
    }

    /** Fingers (x positions, all at y 200) from down to up, 10 ms per event; two fingers pinch. */
    private static void touch(View view, float[]... steps) {
        // All events of one gesture share this down time; step i is stamped down + 10 * i.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < steps.length; i++) {
            int fingers = steps[i].length;
            // The first step is DOWN, the last UP and any between MOVE; four one-finger steps give
            // DOWN, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With two fingers, the second step becomes POINTER_DOWN and the second-to-last
            // POINTER_UP, both for pointer index 1. The pinch below, with six steps, gives DOWN,
            // POINTER_DOWN, MOVE, MOVE, POINTER_UP, UP.
            if (fingers == 2 && (i == 1 || i == steps.length - 2)) {
                action = (i == 1 ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            }
            MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
            // Finger f gets pointer id f and the step's x for that finger; y stays at 200, so
            // every gesture is horizontal.
            for (int f = 0; f < fingers; f++) {
                properties[f] = new MotionEvent.PointerProperties();
                properties[f].id = f;
                properties[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[f] = new MotionEvent.PointerCoords();
                coords[f].x = steps[i][f];
                coords[f].y = 200;
                coords[f].pressure = 1;
                coords[f].size = 1;
            }
            // Sent straight to the view without going through the looper, so each event is handled
            // before the next step is built; the trailing zeros and ones fill metaState,
            // buttonState, xPrecision, yPrecision, deviceId, edgeFlags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static void doubleTap(View view) {
        // Two taps at x 160, 100 ms apart; each tap is a DOWN and an UP 10 ms later.
        touch(view, new float[] {160}, new float[] {160});
        idle(100);
        touch(view, new float[] {160}, new float[] {160});
        // ZoomAnimator's 500 ms
        idle(600);
    }

    /**
     * One of the nine entries of the image matrix, picked by a Matrix index such as MSCALE_X (the
     * zoom) or MTRANS_X (the horizontal offset).
     */
    private static float matrix(TouchImageView image, int value) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[value];
    }

    @Test
    public void aTextFileShowsInTheList() throws Exception {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "lines.txt");
        // The text viewer puts the whole file into a single row, so the adapter holds one item
        // whose text is the file decoded as UTF-8.
        ListView list = (ListView) container.findViewById(R.id.textListView);
        assertTrue(list.isShown());
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getChildAt(0).findViewById(R.id.textViewSpinnerItem);
        assertEquals(new String(plain("lines.txt"), "UTF-8"), row.getText().toString());
    }

    @Test
    public void anImageFitsTheScreenThenDoubleTapZoomsFlingPansAndPinchZooms() {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "picture.png");
        TouchImageView image = (TouchImageView) container.findViewById(R.id.touchImageView);
        // Runs the work posted while the viewer opened before its visibility and drawable are
        // checked.
        idle(0);
        assertTrue(image.isShown());
        // 960x1200 shrunk to the screen's width, its shape kept
        DisplayMetrics screen = container.getResources().getDisplayMetrics();
        Drawable drawable = image.getDrawable();
        // The size uses integer division: on a screen 320 px wide, for example, the drawable must
        // be 320x400, since 320 * 1200 / 960 = 400.
        assertEquals(screen.widthPixels + "x" + screen.widthPixels * 1200 / 960, drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
        // The fitted zoom is the baseline; each later zoom is checked as a multiple of it.
        float fitted = matrix(image, Matrix.MSCALE_X);

        doubleTap(image);
        // A double tap from the fitted view must zoom to three times the fitted scale.
        assertEquals(3 * fitted, matrix(image, Matrix.MSCALE_X), 0.01);

        // A leftward drag from 250 to 150 in steps of 30, 40 and 30 px. The offset is read at
        // release, and after two seconds it must have kept falling, which shows the motion went on
        // after the finger lifted.
        touch(image, new float[] {250}, new float[] {220}, new float[] {180}, new float[] {150});
        float released = matrix(image, Matrix.MTRANS_X);
        idle(2000);
        assertTrue(matrix(image, Matrix.MTRANS_X) < released);

        doubleTap(image);
        // A second double tap must return to the fitted scale.
        assertEquals(fitted, matrix(image, Matrix.MSCALE_X), 0.01);
        // fingers 200 px apart, then 240, then 300
        touch(image, new float[] {60}, new float[] {60, 260}, new float[] {40, 280}, new float[] {10, 310},
                new float[] {10, 310}, new float[] {10});
        // The expected 1.25 equals 300 / 240, the last span over the 240 px one, not 300 / 200
        // from the first contact.
        assertEquals(1.25f * fitted, matrix(image, Matrix.MSCALE_X), 0.01);
    }

    @Test
    public void aWebPageLoadsInTheWebView() throws Exception {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "page.html");
        WebView web = (WebView) container.findViewById(R.id.webView);
        assertTrue(web.isShown());
        // The page must reach the web view through loadData with a text/html type rather than
        // through a URL.
        ShadowWebView.LoadData data = shadowOf(web).getLastLoadData();
        assertEquals("text/html", data.mimeType);
        // URL-encoded, with '%' written as the character reference "&#37"
        assertEquals(new String(plain("page.html"), "UTF-8").replace("%", "&#37"), URLDecoder.decode(data.data, "UTF-8"));
    }

    @Test
    public void aVideoPlaysItsDecryptedCopyAndGoesOnWhereItWasAfterTheAppIsLeft() throws Exception {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "clip.mp4");
        VideoView video = (VideoView) container.findViewById(R.id.videoView);
        assertTrue(video.isShown());
        // Playback must already be started once the viewer is open.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The player is handed a local file whose name ends in "_temp", and its bytes must equal
        // the plain file, so a decrypted copy is what plays.
        File played = new File(shadowOf(video).getVideoURIString());
        assertTrue(played.getName().endsWith("_temp"));
        assertArrayEquals(plain("clip.mp4"), Files.readAllBytes(played.toPath()));

        video.seekTo(1500);
        AppDriver.leave(container);
        // Leaving the app must pause playback.
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        // the platform's player loses its place with its surface
        video.seekTo(0);
        AppDriver.comeBack(container);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The position must be back at 1500 even though the player itself was set to 0, so the app
        // keeps the position on its own.
        assertEquals(1500, video.getCurrentPosition());

        // left again, the screen is rebuilt by the system from its saved state
        AppDriver.leave(container);
        // A new activity instance stands in for the old one, so the viewer and its position must
        // come back from saved state; the wait allows for the rebuilt screen to restart playback.
        ContainerActivity rebuilt = AppDriver.comeBackRebuilt(container);
        VideoView again = (VideoView) rebuilt.findViewById(R.id.videoView);
        await(() -> again.isShown() && shadowOf(again).getCurrentVideoState() == ShadowVideoView.START);
        assertEquals(1500, again.getCurrentPosition());
    }

    @Test
    public void aPdfOpensInTheBundledViewerWhichPagesOnEdgeSwipes() throws Exception {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "slides.pdf");
        CustomWebView pdf = (CustomWebView) container.findViewById(R.id.pdfWebView);
        assertTrue(pdf.isShown());
        // JavaScript is needed for the bundled viewer page.
        assertTrue(pdf.getSettings().getJavaScriptEnabled());
        String url = shadowOf(pdf).getLastLoadedUrl();
        String page = "file:///android_asset/pdfviewer/index.html?file=";
        assertTrue(url, url.startsWith(page));
        // The text after "?file=" is read as a file-system path, and that file must hold the plain
        // PDF bytes.
        assertArrayEquals(plain("slides.pdf"), Files.readAllBytes(Paths.get(url.substring(page.length()))));
        // the page and the pdf.js that the build puts beside it
        assertTrue(Arrays.asList(container.getAssets().list("pdfviewer")).contains("index.html"));
        assertTrue(Arrays.asList(container.getAssets().list("pdfviewer/pdfjs")).containsAll(Arrays.asList("pdf.min.js", "pdf.worker.min.js")));

        // A 200 px swipe to the left must load the next-page script URL, and a swipe to the right
        // the previous-page one.
        touch(pdf, new float[] {250}, new float[] {50});
        assertEquals("javascript:onNextPage()", shadowOf(pdf).getLastLoadedUrl());
        touch(pdf, new float[] {50}, new float[] {250});
        assertEquals("javascript:onPrevPage()", shadowOf(pdf).getLastLoadedUrl());
    }

    @Test
    public void anotherTypeAsksThenOffersTheAppsThatViewIt() throws Exception {
        ContainerActivity container = viewersFolder();
        // Only the row is tapped, because for this type the app asks a question instead of opening
        // a viewer.
        FileOpening.tap(container, "memo.rtf");
        question(container, R.string.dialog_external_open_question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until HostDownloads.complete() is non-negative and some activity start is queued;
        // peeking leaves that start for getNextStartedActivity below.
        await(() -> HostDownloads.complete() >= 0 && shadowOf(container).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(container).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a VIEW intent with the RTF MIME type and a file URI, and the file
        // there must hold the plain bytes.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/rtf", view.getType());
        assertEquals("file", view.getData().getScheme());
        assertArrayEquals(plain("memo.rtf"), Files.readAllBytes(Paths.get(view.getData().getPath())));
        // After handing the file off, the app must return to the files list.
        await(() -> filesListShown(container));
    }

    @Test
    public void atMaximumSecurityAVideoAsksTheSecretDeleteQuestionBeforeDownloading() {
        ContainerActivity container = viewersFolder();
        // Set before the tap, so this open asks the secret-delete question instead of the usual
        // one.
        StorageManager.getInstance(container).setSecurityLevel("maximum");
        FileOpening.tap(container, "clip.mp4");
        AlertDialog asked = question(container, R.string.dialog_external_secret_delete_question);
        // Nothing may be downloaded into the external files folder before the question is
        // answered.
        assertFalse(new File(container.getExternalFilesDir(null), "Viewers/clip.mp4").exists());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the question must still end in the built-in video viewer, playing.
        FileOpening.runUntilShown(container);
        VideoView video = (VideoView) container.findViewById(R.id.videoView);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void tooLittleFreeSpaceAsksToOpenTheFileInAnotherApp() {
        ContainerActivity container = viewersFolder();
        // No room left: the app's external files folder, where files are downloaded, has no
        // usable bytes (Robolectric's external storage put where no folder can be made)
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("/proc/cloudz-no-space"));
        // Checked first, so that a redirect that did not take effect fails here instead of making
        // the question check below misleading.
        assertEquals(0, container.getExternalFilesDir(null).getUsableSpace());
        FileOpening.tap(container, "slides.pdf");
        // Declining to open the file in another app must leave the list showing and no viewer
        // open.
        question(container, R.string.dialog_external_open_question).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> filesListShown(container));
        assertNull(FileOpening.shown(container));
    }

    @Test
    public void backFromAViewerReturnsToTheFilesList() {
        ContainerActivity container = viewersFolder();
        FileOpening.open(container, "lines.txt");
        // Back from an open viewer must return to the list, with the folder's first entry still
        // named lines.txt.
        container.onBackPressed();
        await(() -> filesListShown(container));
        ListView list = (ListView) container.findViewById(android.R.id.list);
        assertEquals("lines.txt", ((AllFilesModel) list.getAdapter().getItem(0)).getItem_name());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAViewerThatIsDoneShowsTheEmptyState() {
        ContainerActivity container = viewersFolder();
        View emptyState = container.findViewById(R.id.imgEmptyState);
        FileOpening.tap(container, "memo.rtf");
        question(container, R.string.dialog_external_open_question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Right after the answer the empty state must still be hidden; it must show only once the
        // file has been handed to another app.
        assertFalse(emptyState.isShown());
        await(() -> HostDownloads.complete() >= 0 && shadowOf(container).peekNextStartedActivity() != null);
        await(emptyState::isShown);
    }
}

package com.telbevex.cloudz;

import android.os.Environment;
import android.widget.ListView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.fragments.AllFilesFragment;
import com.telbevex.cloudz.fragments.DisplayFileFragment;
import com.telbevex.cloudz.model.guest.AllFilesModel;

import org.robolectric.shadows.ShadowEnvironment;

import static com.telbevex.cloudz.AppDriver.await;

/**
 * Opens files from the files screen as a user does, doing the host's part of the downloads
 * (HostDownloads) on the way.
 */
final class FileOpening {

    private FileOpening() {
    }

    /** Starts the app and logs old.user@example.com in; returns the container on its files screen. */
    static ContainerActivity filesScreen() {
        ContainerActivity container = AppDriver.logIn();
        await(() -> position(container, "readme.txt") >= 0);
        return container;
    }

    /** Taps the folder with that name in the current files list and waits for its content. */
    static void openFolder(ContainerActivity container, String folderName) {
        tap(container, folderName);
        await(() -> position(container, folderName) < 0 && list(container).getAdapter().getCount() > list(container).getFooterViewsCount());
    }

    /**
     * Taps the file with that name in the current files list, runs the chain, doing the host's
     * part of any download, and returns the DisplayFileFragment once it shows.
     */
    static DisplayFileFragment open(ContainerActivity container, String itemName) {
        tap(container, itemName);
        return runUntilShown(container);
    }

    /**
     * Runs the chain of a file already tapped (e.g. after answering its question), doing the
     * host's part of any download, and returns the DisplayFileFragment once it shows.
     */
    static DisplayFileFragment runUntilShown(ContainerActivity container) {
        await(() -> {
            HostDownloads.complete();
            return shown(container) != null;
        });
        return shown(container);
    }

    /** Taps the item with that name in the current files list (the device's storage mounted). */
    static void tap(ContainerActivity container, String itemName) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int position = position(container, itemName);
        if (position < 0) {
            throw new AssertionError(itemName + " is not in the files list");
        }
        ListView list = list(container);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
    }

    /** The DisplayFileFragment while it shows, else null. */
    static DisplayFileFragment shown(ContainerActivity container) {
        DisplayFileFragment display = (DisplayFileFragment) container.getSupportFragmentManager().findFragmentByTag(DisplayFileFragment.TAG);
        return display != null && display.isResumed() ? display : null;
    }

    private static ListView list(ContainerActivity container) {
        AllFilesFragment files = (AllFilesFragment) container.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG);
        return files != null && files.getView() != null ? (ListView) files.getView().findViewById(android.R.id.list) : null;
    }

    static int position(ContainerActivity container, String itemName) {
        ListView list = list(container);
        for (int i = 0; list != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (itemName.equals(((AllFilesModel) list.getAdapter().getItem(i)).getItem_name())) {
                return i;
            }
        }
        return -1;
    }
}

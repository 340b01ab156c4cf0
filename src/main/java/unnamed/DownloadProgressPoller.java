/*
 * Runnable that polls the system DownloadManager for the fragment's download and posts percentage
 * text to the UI thread. It loops until the download reports success or failure, or until the
 * shared cache marks the operation cancelled, querying by the fragment's download id on each pass.
 * The percentage is bytes so far divided by the size stored on the fragment.
 */
package unnamed;

import android.app.Activity;
import android.app.DownloadManager;
import android.database.Cursor;
import android.util.Log;

import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.util.UserDataCache;

public class DownloadProgressPoller implements Runnable {
    
    final DownloadFileFragment fragment;

    public DownloadProgressPoller(DownloadFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean stopPolling = false;

        while (!stopPolling && !UserDataCache.getInstance().getOperationCancelled()) {
            // A pass with no manager or a zero id skips the query. The loop continues until the
            // operation is cancelled.
            if (DownloadFileFragment.getDownloadManager(fragment) != null && DownloadFileFragment.getDownloadId(fragment) != 0) {
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(DownloadFileFragment.getDownloadId(fragment));
                Cursor cursor = DownloadFileFragment.getDownloadManager(fragment).query(q);
                int progress = 0;
                int totalBytes = 0;

                if (cursor != null) {
                    
                    if (cursor.moveToFirst()) {
                        
                        try {
                            progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int state = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // Pending, running or paused states keep the loop going. Only success
                            // or failure ends it.
                            if (state == DownloadManager.STATUS_SUCCESSFUL || state == DownloadManager.STATUS_FAILED) {
                                stopPolling = true;
                            }
                        } catch (Exception e) {
                            // A failed column read is logged and leaves progress at zero, so no
                            // update is posted for that pass.
                            Log.d(DownloadFileFragment.TAG, "poll error " + e.getMessage());
                        }
                    }
                    cursor.close();
                }

                // No text is posted until some bytes have arrived and a positive size is known,
                // which also avoids dividing by zero.
                if (DownloadFileFragment.getFileSize(fragment) > 0 && progress > 0) {
                    
                    final long downloaded = progress;
                    final long expectedTotal = DownloadFileFragment.getFileSize(fragment);
                    // Truncates toward zero. For example, 1,999 of 4,000 bytes gives 49.975, shown
                    // as 49.
                    final int percentage = (int) ((downloaded * 100.0 / expectedTotal));

                    // Views may only be touched on the UI thread. A detached fragment has no activity.
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        // The updater re-checks the activity on the UI thread, because the
                        // fragment may detach before it runs.
                        activity.runOnUiThread(new ProgressTextUpdater(this, percentage));
                    }
                }

            }
        }
    }
}

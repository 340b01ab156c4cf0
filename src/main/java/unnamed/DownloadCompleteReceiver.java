/*
 * Receives download-related broadcasts for a DownloadFileFragment and routes each outcome to a
 * fragment action or an error dialog. For the system download-complete action, it looks up the
 * fragment's download id in DownloadManager and branches on the status. On success it stores the
 * file path, in the user data cache for a logged-in guest or on the fragment otherwise. A
 * timed-out failure retries up to three times through DownloadRetryTimer, and other outcomes
 * cancel the download and show an error. The custom "downloadComplete" broadcast carries the path
 * directly, and "decryptionComplete" records the file in the cache and recent-files list before
 * the next action.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.UserDataCache;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    /**
     * Also read by DownloadRetryTimer, which calls performAction on this fragment when its delay
     * ends.
     */
    final DownloadFileFragment fragment;

    public DownloadCompleteReceiver(DownloadFileFragment fragment){
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // Cleared on every system completion broadcast, before the status is known.
            DownloadFileFragment.setDownloading(fragment, false);
            // A missing manager or a download id of 0 skips the lookup, and nothing further
            // happens for this broadcast.
            if (DownloadFileFragment.getDownloadManager(fragment) != null && DownloadFileFragment.getDownloadId(fragment) != 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                // Filtering by the fragment's id limits the cursor to that one download's row.
                query.setFilterById(DownloadFileFragment.getDownloadId(fragment));
                Cursor cursor = DownloadFileFragment.getDownloadManager(fragment).query(query);
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex)) {
                        String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        if (StorageManager.getInstance(fragment.getActivity().getApplicationContext())
                                .isGuestSuccessfullyLogged()) {
                            // Both get the path decoded from the URI.
                            UserDataCache.getInstance().setFilePath((new File(Uri.parse(path).getPath())).getAbsolutePath());
                            UserDataCache.getInstance().setFile(new File(Uri.parse(path).getPath()));
                            // A guest's file goes to the shared UserDataCache and action 4, 10;
                            // other users' files go to the fragment and action 3, 9.
                            DownloadFileFragment.performAction(fragment, 4, 10);
                        } else {

                        if (path != null) {
                            DownloadFileFragment.setFilePath(fragment, new File(Uri.parse(path).getPath()).getAbsolutePath());
                            String cacheFileName = CacheManager.getEncryptedFileName(DownloadFileFragment.getFileModel(fragment), fragment.getActivity());
                            // Deletes the cache file whose name is the encrypted name with "-1"
                            // appended, before the next action.
                            CacheManager.deleteCacheFile(cacheFileName + "-1", fragment.getActivity());
                            DownloadFileFragment.performAction(fragment, 3, 9);

                        }else if (CloudManager.getInstance().getCheckServerTokens()) {
                                ServerApiRequestManager.getInstance(fragment.getActivity()).getUserClouds(DownloadFileFragment.getAlertManager(fragment));
                            } else {
                                Log.d(DownloadFileFragment.TAG, "Download manager returns empty uri");
                                DownloadFileFragment.showErrorDialog(fragment, 1);
                            }
                        }
                    } else if (DownloadManager.STATUS_FAILED == cursor.getInt(columnIndex)
                            && !StorageManager.getInstance(fragment.getActivity().getApplicationContext()).isGuestSuccessfullyLogged()) {
                        int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                        // The DownloadManager reason code goes to CloudManager, whose
                        // isServerTimeout then decides the retry. A failure that is not a timeout
                        // does nothing further here.
                        CloudManager.getInstance().processFailResponseForOperation(reason);
                        if (CloudManager.getInstance().isServerTimeout()) {
                            // Retries only while the count is below 3; each retry adds one to the
                            // count.
                            if (DownloadFileFragment.getRetryCount(fragment) < 3) {
                                DownloadFileFragment.incrementRetryCount(fragment);
                                // Counts 0, 1 and 2 each schedule a retry about one second later,
                                // so the fourth timeout cancels the download with error 4.
                                new DownloadRetryTimer(this, 1000, 1000).start();
                            } else {
                                Log.d(DownloadFileFragment.TAG, "Cloud access forbidden");
                                fragment.cancelDownload();
                                DownloadFileFragment.showErrorDialog(fragment, 4);
                            }
                        }
                    } else {
                        // Any other status, such as pending or paused, or a guest's failed download
                        // (a guest has no cloud to retry with), cancels the download with error 0.
                        Log.d(DownloadFileFragment.TAG, "Download manager failed");
                        fragment.cancelDownload();
                        DownloadFileFragment.showErrorDialog(fragment, 0);
                    }
                } else {
                    // A missing row gives error 1, the same error as an empty path.
                    Log.d(DownloadFileFragment.TAG, "Download manager cursor empty");
                    DownloadFileFragment.showErrorDialog(fragment, 1);
                }
                // Closed on both the row and no-row paths.
                cursor.close();
            }
        } else if (action.equals("downloadComplete")) {
            DownloadFileFragment.setDownloading(fragment, false);
            // A missing extra and a null value both give error 1.
            if (intent.hasExtra("filePath")) {
                String filePath = intent.getStringExtra("filePath");
                if (filePath != null) {
                    DownloadFileFragment.setFilePath(fragment, filePath);
                    DownloadFileFragment.performAction(fragment, 3, 9);
                } else {
                    DownloadFileFragment.showErrorDialog(fragment, 1);
                }
            } else {
                DownloadFileFragment.showErrorDialog(fragment, 1);
            }
        } else if (action.equals("decryptionComplete")) {
            // Without the extra, the broadcast is ignored and no dialog is shown.
            if (intent.hasExtra("decryptionResult")) {
                // Both decryption results count as success. Any other value is error 2.
                switch (intent.getIntExtra("decryptionResult", -1)) {
                    case Constants.DECRYPTION_IN_FILE:
                    case Constants.DECRYPTION_IN_MEMORY:
                        // The cache entry needs the file info's modified date. Without file info,
                        // the file is not cached, but it is still stored as recent and the action
                        // still runs.
                        if (DownloadFileFragment.getFileInfo(fragment) != null) {
                            CacheManager.addCacheFile(DownloadFileFragment.getFileModel(fragment).getItem_name(), DownloadFileFragment.getFileName(fragment),
                                    DownloadFileFragment.getFileInfo(fragment).getCdate_modified(), DownloadFileFragment.getFileModel(fragment).getItem_id(),
                                    fragment.getActivity(), DownloadFileFragment.getFileSize(fragment));
                        }
                        RecentFilesManager.storeRecentOpenedFiles(DownloadFileFragment.getFileModel(fragment).getItem_name(),
                                DownloadFileFragment.getFileModel(fragment).getItem_id(), DownloadFileFragment.getFileName(fragment), fragment.getActivity());
                        DownloadFileFragment.performAction(fragment, 4, 10);
                        break;
                    default:
                        DownloadFileFragment.showErrorDialog(fragment, 2);
                        break;
                }
            }
        }
    }

}

package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.UserDataCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileTask extends AsyncTask<String, Integer, String> {

    final DownloadFileFragment fragment;

    public DownloadFileTask(DownloadFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // Disable the indeterminate loading and set the progress, on the UI thread
        DownloadFileFragment.getProgressBar(fragment).setIndeterminate(false);
    }

    @Override
    protected String doInBackground(String... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(String result) {
        sendDownloadComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateDownloadProgress(progress);
    }

    /**
     * params: [0] URL, [1] local file path, [2] HTTP method, [3] POST body (read only for POST).
     * Returns the local path, or null on any exception.
     */
    protected String downloadFile(String... params) {
        try {
            String httpMethod = params[2];

            URL url = new URL(params[0]);
            // A non-HTTPS URL fails this cast. The exception is caught below and the task returns
            // null.
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod);
            // Output turns a GET into a POST, so it is enabled for POST only.
            connection.setDoOutput(httpMethod.equals("POST"));

            /*Set the request headers to the http(s) connection for downloading a file*/
            // Cloud headers are added only for a logged-in user. A null or empty map adds nothing.
            if (StorageManager.getInstance(fragment.getActivity().getApplicationContext()).isUserSuccessfullyLogged()) {
                
                Map<String, String> headers = CloudManager.getInstance().getDownloadRequestHeader();
                
                if (headers != null && !headers.isEmpty()) {
                    Iterator<Entry<String, String>> it = headers.entrySet().iterator();

                    while (it.hasNext()) {
                        Entry<String, String> pair = it.next();
                        connection.setRequestProperty(pair.getKey(), pair.getValue());
                    }
                }
            }

            // The body is sent as UTF-8, and only for POST. A null body sends no bytes.
            if (httpMethod.equals("POST")) {
                connection.setDoInput(true);
                OutputStream os = connection.getOutputStream();
                String postData = params[3];
                if (postData != null) {
                    os.write(postData.getBytes("UTF-8"));
                }
            }

            connection.connect();
            // HttpURLConnection returns -1 when the server sends no length.
            int fileLength = connection.getContentLength();

            // The local path must contain "/". Everything before the last one is created as the
            // folder.
            String backupSubPath = params[1].substring(0, params[1].lastIndexOf("/"));
            new File(backupSubPath).mkdirs();

            FileOutputStream fileOutput = new FileOutputStream(params[1]);
            try {
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[512];
                long total = 0;
                int bufferLength = 0;

                // read returns -1 at the end of the stream, which ends the loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    total += bufferLength;
                    // Example: 1024 of 4096 bytes publishes 25. The value is published before the
                    // chunk is written, and only when the server sent the length.
                    if (fileLength > 0) {
                        publishProgress((int) (total * 100 / fileLength)); //Update the progress according to the file length and the buffer length
                    }
                    fileOutput.write(buffer, 0, bufferLength);
                }
                inputStream.close();
            } finally {
                fileOutput.close();
                connection.disconnect();
            }

            return params[1]; //Local file path

        } catch (Exception e) {
            Log.e(DownloadFileFragment.TAG, "download error " + e.getMessage());
            return null;
        }
    }

    /**
     * Progress values that arrive after a cancel, or after the fragment is detached, are dropped.
     */
    protected void updateDownloadProgress(Integer... progress) {
        //If the operation was cancelled before while downloading the file, ignore the progress
        if (UserDataCache.getInstance().getOperationCancelled() || fragment.getActivity() == null) {
            return;
        }

        DownloadFileFragment.updateProgress(fragment, fragment.getActivity().getString(R.string.please_wait_text), progress[0]);
    }

    /**
     * Broadcasts "downloadComplete" with "filePath". A null path means downloadFile caught an
     * exception.
     */
    protected void sendDownloadComplete(String filePath) {
         //If the operation was cancelled before - ignore the result
        if (UserDataCache.getInstance().getOperationCancelled() || fragment.getActivity() == null) {
            return;
        }

        Intent localIntent = new Intent();
        localIntent.setAction("downloadComplete");
        localIntent.putExtra("filePath", filePath);
        fragment.getActivity().sendBroadcast(localIntent);
    }
}

/*
 * Decrypts a downloaded file off the UI thread and reports the integer result by broadcast. The
 * status text is set before the work starts. The first parameter is taken as the encrypted file
 * path and is also stored in the shared user data cache. The result is sent with action
 * "decryptionComplete" under "decryptionResult", unless the operation was cancelled or the
 * fragment lost its activity.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.crypto.RijndaelCrypt;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.util.UserDataCache;

public class DecryptFileTask extends AsyncTask<String, Void, Integer> {

    final DownloadFileFragment fragment;

    public DecryptFileTask(DownloadFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // The status view may be null, in which case no text is shown.
        if (DownloadFileFragment.getStatusText(fragment) != null) {
            DownloadFileFragment.getStatusText(fragment).setText(fragment.getString(R.string.decrypting_file));
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return decryptFile(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        sendDecryptionResult(result);
    }

    protected Integer decryptFile(String... encPath) {
        // Only the first path is used. Further parameters are ignored, and an empty array fails on
        // this line.
        UserDataCache.getInstance().setEncryptedFilePath(encPath[0]);
        RijndaelCrypt crypt = new RijndaelCrypt();

        // The fragment's auto-open flag is passed through, so the decryptor receives the choice
        // made in the confirm dialog.
        return crypt.decryptFile(fragment.getActivity(), encPath[0], DownloadFileFragment.isAutoOpen(fragment));
    }

    protected void sendDecryptionResult(Integer result) {
        // If the operation was cancelled before the decryption complete, ignore the result
        if (UserDataCache.getInstance().getOperationCancelled() || fragment.getActivity() == null) {
            return;
        }

        Intent localIntent = new Intent();
        localIntent.setAction("decryptionComplete");
        localIntent.putExtra("decryptionResult", result);
        fragment.getActivity().sendBroadcast(localIntent);
    }
}

/*
 * Click handler that first cancels the fragment's running download, then shows the fragment's
 * error dialog with code 0.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.fragments.DownloadFileFragment;

public class CancelDownloadListener implements View.OnClickListener {
    
    final DownloadFileFragment fragment;
    
    public CancelDownloadListener(DownloadFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.cancelDownload();
        DownloadFileFragment.showErrorDialog(fragment, 0);
    }

}

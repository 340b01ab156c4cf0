package unnamed;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.fragments.DownloadFileFragment;

class ProgressTextUpdater implements Runnable {

    final DownloadProgressPoller parent;
    final int progress;
    
    ProgressTextUpdater(DownloadProgressPoller parent, int progress) {
        this.parent = parent;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Runs on the UI thread and shows the please-wait text together with the percentage
        // computed by the poller, unless the fragment was detached since.
        if (parent.fragment.getActivity() == null) {
            return;
        }
        DownloadFileFragment.updateProgress(parent.fragment, parent.fragment.getActivity().getString(R.string.please_wait_text), progress);
    }
}

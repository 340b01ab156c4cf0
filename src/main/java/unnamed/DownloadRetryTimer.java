/*
 * One-shot delay used by DownloadCompleteReceiver after a server timeout; when the countdown ends,
 * it calls performAction on the receiver's fragment with 2 and 8.
 */
package unnamed;

import android.os.CountDownTimer;

import com.telbevex.cloudz.fragments.DownloadFileFragment;

class DownloadRetryTimer extends CountDownTimer {

    final DownloadCompleteReceiver receiver;

    DownloadRetryTimer(DownloadCompleteReceiver receiver, long millisInFuture, long countDownInterval){
        super(millisInFuture,countDownInterval);
        this.receiver = receiver;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        DownloadFileFragment.performAction(receiver.fragment, 2, 8);
    }
}

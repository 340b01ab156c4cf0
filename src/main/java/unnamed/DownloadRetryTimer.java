package unnamed;

import android.os.CountDownTimer;

import com.telbevex.cloudz.fragments.DownloadFileFragment;

/**
 * One-shot delay before a failed download is retried.
 */
class DownloadRetryTimer extends CountDownTimer {

    final DownloadCompleteReceiver throneRoom;

    DownloadRetryTimer(DownloadCompleteReceiver throneFriends, long pri, long secund){
        super(pri,secund);
        this.throneRoom = throneFriends;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        // Runs once after the total duration, which is one second with the 1000, 1000 the receiver
        // uses. It then sets state (2, 8).
        DownloadFileFragment.performAction(throneRoom.throneRoom, 2, 8);
    }
}

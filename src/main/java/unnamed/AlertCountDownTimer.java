/*
 * Android countdown timer bound to one countdown alert. Ticks are ignored, and when the time runs
 * out the alert's dialog is dismissed.
 */
package unnamed;

import android.os.CountDownTimer;

import com.telbevex.cloudz.alerts.CountDownTimerAlert;

public class AlertCountDownTimer extends CountDownTimer
{
    final CountDownTimerAlert alert;

    public AlertCountDownTimer(CountDownTimerAlert alert, long millisInFuture,
                               long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.alert = alert;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
    }

    @Override
    public void onFinish()
    {
        // The dialog is looked up through the alert at finish time, so the dialog the alert holds
        // then is the one closed.
        CountDownTimerAlert.getDialog(alert).dismiss();
    }
}

/*
 * Click handler that finishes the security question activity with result code 4 through the
 * activity's static helper.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.SecurityQuestionActivity;

public class SecurityQuestionStepListener implements View.OnClickListener
{
    final SecurityQuestionActivity activity;

    public SecurityQuestionStepListener(SecurityQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        SecurityQuestionActivity.finishWithResultFor(activity, 4);
    }
}

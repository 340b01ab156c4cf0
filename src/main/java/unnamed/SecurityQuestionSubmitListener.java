/*
 * Submit button handler that passes the activity to its question-selection validation helper; the
 * listener keeps no other state.
 */
package unnamed;

import android.view.View;

import com.telbevex.cloudz.activity.SecurityQuestionActivity;

public class SecurityQuestionSubmitListener implements View.OnClickListener
{

    final SecurityQuestionActivity activity;

    public SecurityQuestionSubmitListener(SecurityQuestionActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        SecurityQuestionActivity.validateQuestionSelectionFor(activity);
    }
}

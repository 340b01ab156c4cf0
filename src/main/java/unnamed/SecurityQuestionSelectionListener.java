/*
 * Spinner selection handler that maps the chosen position to a question in the list and stores
 * that question's id on the activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.model.login.QuestionsModel;

import java.util.List;

public class SecurityQuestionSelectionListener implements AdapterView.OnItemSelectedListener
{
    final SecurityQuestionActivity activity;
    final List questions;

    public SecurityQuestionSelectionListener(SecurityQuestionActivity activity, List questions)
    {
        this.activity = activity;
        this.questions = questions;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        // Position 0 is skipped, and position n reads question n-1, so position 2 picks list index
        // 1. A question with a null id leaves the stored selection unchanged.
        if (position > 0)
        {
            if (((QuestionsModel) questions.get(position - 1)).getId() != null)
            {
                SecurityQuestionActivity.setSelectedQuestionId(activity, Integer.valueOf(((QuestionsModel) questions.get(position - 1)).getId()));
            }
        }
    }

    /**
     * Clearing the selection keeps the last stored id.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}

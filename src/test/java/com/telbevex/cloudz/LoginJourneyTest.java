package com.telbevex.cloudz;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.fragments.AllFilesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telbevex.cloudz.AppDriver.await;
import static com.telbevex.cloudz.AppDriver.returnResult;
import static com.telbevex.cloudz.AppDriver.startNext;

@RunWith(CloudzTestRunner.class)
public class LoginJourneyTest {

    @Test
    public void logInAnswerTheQuestionAndSeeTheFiles() {
        final ContainerActivity container = AppDriver.launch();
        final LoginActivity login = startNext(container, LoginActivity.class);
        ((TextView) login.findViewById(R.id.email)).setText("old.user@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("OldPass#1");
        login.findViewById(R.id.sign_in_button).performClick();
        await(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);

        final SecurityQuestionActivity question = startNext(login, SecurityQuestionActivity.class);
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(2);
        ((EditText) question.findViewById(R.id.user_answer)).setText("Springfield");
        question.findViewById(R.id.submit_answer_current_button).performClick();
        await(question::isFinishing);

        returnResult(login, question);
        assertTrue(login.isFinishing());
        returnResult(container, login);
        await(() -> container.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG) != null);
        assertNotNull(container);
    }
}

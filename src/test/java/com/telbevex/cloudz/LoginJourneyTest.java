/*
 * Walks the login journey from the container activity: the login screen, then the security
 * question, then back to the files screen. At each step it checks the backend replacement's last
 * request and the stored user data. startNext takes the activity that the given one started, and
 * returnResult hands a finishing activity's result back to its starter, so results go back in the
 * reverse order from the starts.
 */
package com.telbevex.cloudz;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.stubs.Stubs;
import com.telbevex.cloudz.stubs.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.telbevex.cloudz.AppDriver.await;
import static com.telbevex.cloudz.AppDriver.returnResult;
import static com.telbevex.cloudz.AppDriver.startNext;

@RunWith(CloudzTestRunner.class)
public class LoginJourneyTest {

    /** The backend's last request; the folder requests of earlier tests' files screens, which may come late, aside. */
    private static BackendServer.Request lastSent() {
        // Folder requests from earlier tests' files screens may arrive late, so they are removed
        // before the last request is taken; this fails if nothing else was sent.
        List<BackendServer.Request> requests = Stubs.backend().getRequests();
        requests.removeIf(request -> request.path.equals("/system/getfoldercontent"));
        return requests.get(requests.size() - 1);
    }

    @Test
    public void logInAnswerTheQuestionAndSeeTheFiles() {
        final ContainerActivity container = AppDriver.launch();
        final LoginActivity login = startNext(container, LoginActivity.class);
        ((TextView) login.findViewById(R.id.email)).setText("old.user@example.com");
        ((TextView) login.findViewById(R.id.password)).setText("OldPass#1");
        login.findViewById(R.id.sign_in_button).performClick();
        // Login starts the next activity only after its reply is handled, so the checks below see
        // the stored token and profile.
        await(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        BackendServer.Request sent = lastSent();
        assertEquals("/accesscontrol/login", sent.path);
        // Comparing client id and secret as one string shows both values when either one differs.
        assertEquals(Stubs.CLIENT_ID + " " + Stubs.CLIENT_SECRET, sent.params.get("client_id") + " " + sent.params.get("client_secret"));
        assertNotNull(UserDataModel.getInstance().getAccessToken());
        assertEquals("Premium", UserDataModel.getInstance().getUserProfile().getSubscription().getName());
        assertEquals("old.user@example.com", StorageManager.getInstance(login).getCurrentUser());
        // Login stores a non-empty refresh token for the current user.
        assertFalse(StorageManager.getInstance(login).getRefreshToken().isEmpty());

        final SecurityQuestionActivity question = startNext(login, SecurityQuestionActivity.class);
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(2);
        ((EditText) question.findViewById(R.id.user_answer)).setText("Springfield");
        question.findViewById(R.id.submit_answer_current_button).performClick();
        await(question::isFinishing);
        // The question id sent is "2", matching the spinner position that was selected.
        assertEquals("2", lastSent().params.get("question_id"));
        // Once the answer is accepted, the decrypted key is compared as a whole string.
        assertEquals("beginkey--4ed9b7ce8cca949ceb5651cc3e1dc56b97979af514af7f35c29074b344804ece--endkey",
                UserDataModel.getInstance().getKeyDecrypted());

        // The question's result goes to login first, which then finishes; login's result then goes
        // to the container, which shows the files.
        returnResult(login, question);
        assertTrue(login.isFinishing());
        returnResult(container, login);
        await(() -> AppDriver.filesShown(container));
        assertNotNull(container);
    }
}

/*
 * Runs the app's account flows end to end under Robolectric. Each test starts ContainerActivity
 * through AppDriver, moves through the login, security question, maintenance, forgot-password and
 * passcode-offer screens by clicking their views, and checks the alerts shown, the activities
 * started and the requests recorded by the backend server. A test notes the size of the request
 * list before an action, and pathsFrom then compares only the requests that came after it. Because
 * state is shared across tests, setup first drops the SyncManager's observers, and teardown closes
 * this test's activities and takes the backend out of maintenance.
 */
package com.telbevex.cloudz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Spinner;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.ForgotPasswordActivity;
import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.activity.MaintenanceActivity;
import com.telbevex.cloudz.activity.PasscodeUnlockActivity;
import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.refreshToken.RefreshTokenModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.stubs.Stubs;
import com.telbevex.cloudz.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.telbevex.cloudz.AppDriver.answer;
import static com.telbevex.cloudz.AppDriver.await;
import static com.telbevex.cloudz.AppDriver.comeBack;
import static com.telbevex.cloudz.AppDriver.filesShown;
import static com.telbevex.cloudz.AppDriver.leave;
import static com.telbevex.cloudz.AppDriver.returnResult;
import static com.telbevex.cloudz.AppDriver.signIn;
import static com.telbevex.cloudz.AppDriver.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from the app's start (ContainerActivity) against the backend replacement. */
@RunWith(CloudzTestRunner.class)
public class AccountJobsTest {

    /**
     * The request list and the log list only ever get longer during a test, so tests note their
     * sizes before an action and look only at what follows.
     */
    private final BackendServer backend = Stubs.backend();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept as fields so that toQuestion and finishLogIn, which are called separately, work on the
     * same container and login screen.
     */
    private ContainerActivity container;
    private LoginActivity login;

    @Before
    public void dropObserversOfEarlierTests() {
        // Activities of earlier tests in this JVM may still observe the app's one SyncManager.
        SyncManager.getInstance().deleteObservers();
    }

    @After
    public void restore() {
        // Activities are closed before maintenance is turned off, so none of them is still running
        // when the backend changes.
        AppDriver.closeAll();
        // A test that turns maintenance on would otherwise hand the next test a backend in
        // maintenance.
        backend.setMaintenance(false);
    }

    /** The account requests since the given count; the files screens' folder requests, which may come late, aside. */
    private List<String> pathsFrom(int first) {
        // Example: with three requests already recorded, if a login request and then a folder
        // content request arrive, pathsFrom(3) returns just the login path.
        List<String> paths = new ArrayList<>();
        List<BackendServer.Request> requests = backend.getRequests();
        for (BackendServer.Request request : requests.subList(first, requests.size())) {
            // Leaving these out means an exact path list does not depend on when the files screen
            // gets around to loading its folders.
            if (!request.path.equals("/system/getfoldercontent")) {
                paths.add(request.path);
            }
        }
        return paths;
    }

    private BackendServer.Request last(String path) {
        BackendServer.Request found = null;
        for (BackendServer.Request request : backend.getRequests()) {
            // Every request is checked and a later match replaces an earlier one, so the result is
            // the most recent request to that path, or null if there is none.
            found = path.equals(request.path) ? request : found;
        }
        return found;
    }

    /** The alert shown last (progress dialogs aside), once it differs from the given one. */
    private static AlertDialog nextAlert(AlertDialog before) {
        // The check is by identity: a test passes in the alert it has already checked and waits
        // for a new one, and null waits for the first alert. ProgressDialog is a subclass of
        // AlertDialog, so a spinner shown during a request would otherwise be taken for the
        // answer.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The passcode offers shown so far. */
    private List<AlertDialog> offers() {
        List<AlertDialog> offers = new ArrayList<>();
        // Every dialog shown so far is counted, not only the open ones, so the count adds up
        // across relaunches within a test, and the passcode test relies on this.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", which never matches the offer's
            // title.
            if (dialog instanceof AlertDialog && app.getString(R.string.passcode_pop_dialog_title)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                offers.add((AlertDialog) dialog);
            }
        }
        return offers;
    }

    private static void assertAlert(AlertDialog alert, String title, String message) {
        assertTrue(alert.isShowing());
        // The shadow returns CharSequence values, so both are turned into strings before they are
        // compared.
        assertEquals(title, shadowOf(alert).getTitle().toString());
        assertEquals(message, shadowOf(alert).getMessage().toString());
    }

    /** From the app's start through the login screen to the security question screen. */
    private SecurityQuestionActivity toQuestion(String email, String password) {
        container = AppDriver.launch();
        login = startNext(container, LoginActivity.class);
        signIn(login, email, password);
        // startNext fails when nothing has been started yet, so this wait lets the login reply
        // arrive first.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return startNext(login, SecurityQuestionActivity.class);
    }

    /** Hands the finished question and login screens back: the container shows the files. */
    private void finishLogIn(SecurityQuestionActivity question) {
        await(question::isFinishing);
        // Results are handed back from the innermost screen outwards: the question screen's result
        // goes to the login screen, then the login screen's result goes to the container.
        returnResult(login, question);
        returnResult(container, login);
        await(() -> filesShown(container));
    }

    @Test
    public void logInMistakesGetTheirAlertsAndOnMobileDataWiFiOnlyAsksFirst() {
        container = AppDriver.launch();
        login = startNext(container, LoginActivity.class);
        // Counted after the login screen opens, so requests made during launch are left out.
        int first = backend.getRequests().size();

        // An empty email and then an email without the at sign each get their own alert.
        signIn(login, "", "OldPass#1");
        AlertDialog alert = nextAlert(null);
        assertAlert(alert, login.getString(R.string.empty_field), login.getString(R.string.empty_field_message));
        signIn(login, "old.user.example.com", "OldPass#1");
        alert = nextAlert(alert);
        assertAlert(alert, login.getString(R.string.invalid_format), login.getString(R.string.invalid_email_message));
        // An empty list shows that neither mistake reached the backend.
        assertEquals(new ArrayList<String>(), pathsFrom(first));

        signIn(login, "old.user@example.com", "WrongPass");
        alert = nextAlert(alert);
        assertAlert(alert, login.getString(R.string.error_title), "BAD USER CREDENTIALS");
        // Confirms that the failed login really sent the wrong password, so the alert reflects the
        // backend's reply.
        assertEquals("WrongPass", last("/accesscontrol/login").params.get("password"));

        // On mobile data, the first sign-in only shows the warning, and the negative button ends
        // it there. The second sign-in shows it again, and the positive button goes on. A single
        // login path across both tries shows that the declined attempt sent nothing.
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        first = backend.getRequests().size();
        signIn(login, "old.user@example.com", "OldPass#1");
        alert = nextAlert(alert);
        assertAlert(alert, login.getString(R.string.mobile_data_warning_title), login.getString(R.string.sync_mobile_data_warning));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        signIn(login, "old.user@example.com", "OldPass#1");
        alert = nextAlert(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(List.of("/accesscontrol/login"), pathsFrom(first));
        startNext(login, SecurityQuestionActivity.class);
    }

    @Test
    public void theQuestionStepListsTheQuestionsAndRefusesNoPickAndWrongAnswers() {
        SecurityQuestionActivity question = toQuestion("old.user@example.com", "OldPass#1");
        Spinner spinner = (Spinner) question.findViewById(R.id.question_spinner);
        // Four spinner entries, with the city question at position 2. The skip button is hidden
        // when the screen is reached from the login screen.
        assertEquals(4, spinner.getCount());
        assertEquals("In which city were you born?", spinner.getItemAtPosition(2));
        assertEquals(View.GONE, question.findViewById(R.id.jump_step_button).getVisibility());
        int first = backend.getRequests().size();

        question.findViewById(R.id.submit_answer_current_button).performClick();
        AlertDialog alert = nextAlert(null);
        assertAlert(alert, question.getString(R.string.security_question_title), question.getString(R.string.question_security));
        // Submitting with no question picked shows an alert and sends no request.
        assertEquals(new ArrayList<String>(), pathsFrom(first));

        // Each wrong answer sends a validquestion request and shows the failure alert. The last
        // one was answered at position 1 and carries question_id "1", so here a spinner position
        // is sent as the question id.
        answer(question, 2, "Shelbyville");
        alert = nextAlert(alert);
        assertAlert(alert, question.getString(R.string.security_question_error_title),
                question.getString(R.string.question_security_failed));
        answer(question, 1, "Springfield");
        alert = nextAlert(alert);
        assertAlert(alert, question.getString(R.string.security_question_error_title),
                question.getString(R.string.question_security_failed));
        assertEquals(List.of("/usermanagement/validquestion", "/usermanagement/validquestion"), pathsFrom(first));
        assertEquals("1", last("/usermanagement/validquestion").params.get("question_id"));
        // After a refused answer the question screen stays open for another try.
        assertFalse(question.isFinishing());
    }

    @Test
    public void aNewUserSendsRetrieveKeysAndSeesTheFiles() {
        SecurityQuestionActivity question = toQuestion("new.user@example.com", "NewPass#2");
        int first = backend.getRequests().size();
        // For this user an empty answer at position 3 is accepted. The first request afterwards is
        // retrievekeys, not validquestion, and it carries question_id "3".
        answer(question, 3, "");
        finishLogIn(question);
        assertEquals("/usermanagement/retrievekeys", pathsFrom(first).get(0));
        assertEquals("3", last("/usermanagement/retrievekeys").params.get("question_id"));
        assertTrue(StorageManager.getInstance(app).isUserSuccessfullyLogged());
    }

    @Test
    public void comingBackSendsGetUserDataAndAtMaximumSecurityAsksTheQuestionAgain() {
        container = AppDriver.logIn();
        leave(container);
        int first = backend.getRequests().size();
        // A new container instance on the same app finds the stored login and goes straight to
        // getuserdata, without opening the login screen.
        ContainerActivity again = AppDriver.launch();
        await(() -> filesShown(again));
        assertEquals("/usermanagement/getuserdata", pathsFrom(first).get(0));

        StorageManager.getInstance(app).setSecurityLevel("maximum");
        leave(again);
        // At maximum security, sending the same instance to the background removes its files
        // screen.
        await(() -> !filesShown(again));
        comeBack(again);
        await(() -> shadowOf(again).peekNextStartedActivity() != null);
        SecurityQuestionActivity question = startNext(again, SecurityQuestionActivity.class);
        // When the question screen is reached this way, the skip button is shown, unlike after the
        // login screen.
        assertEquals(View.VISIBLE, question.findViewById(R.id.jump_step_button).getVisibility());
        answer(question, 2, "Springfield");
        await(question::isFinishing);
        returnResult(again, question);
        await(() -> filesShown(again));
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndAnExpiredRefreshTokenLogsOut() {
        container = AppDriver.logIn();
        leave(container);
        backend.expireAccessTokens();
        int first = backend.getRequests().size();
        ContainerActivity again = AppDriver.launch();
        await(() -> filesShown(again));
        // The first getuserdata is refused, the refresh token gets new tokens, and getuserdata is
        // sent again. The retry's header carries the new access token that the model now holds.
        assertEquals(List.of("/usermanagement/getuserdata", "/accesscontrol/refreshtoken",
                "/usermanagement/getuserdata"), pathsFrom(first).subList(0, 3));
        assertEquals("Bearer " + UserDataModel.getInstance().getAccessToken(), last("/usermanagement/getuserdata").authorization);

        leave(again);
        backend.expireAccessTokens();
        backend.expireRefreshTokens();
        ContainerActivity third = AppDriver.launch();
        // With both tokens expired, the launch ends on the login screen and the stored login flag
        // is cleared.
        await(() -> shadowOf(third).peekNextStartedActivity() != null);
        startNext(third, LoginActivity.class);
        assertFalse(StorageManager.getInstance(app).isUserSuccessfullyLogged());
    }

    @Test
    public void maintenanceOpensItsScreenWhoseRetryAndWebsiteButtonsWork() {
        container = AppDriver.launch();
        login = startNext(container, LoginActivity.class);
        backend.setMaintenance(true);
        signIn(login, "old.user@example.com", "OldPass#1");
        // The maintenance screen is started from the application context, not from the login
        // activity, so the intent is read from the application's shadow.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), intent.getComponent().getClassName());
        // Masking with the flag checks that NEW_TASK is set, whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        leave(login);
        MaintenanceActivity maintenance = Robolectric.buildActivity(MaintenanceActivity.class, intent).setup().get();

        maintenance.findViewById(R.id.website_button).performClick();
        Intent website = shadowOf(maintenance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://filehost.example", website.getDataString());

        backend.setMaintenance(false);
        int first = backend.getRequests().size();
        maintenance.findViewById(R.id.retry_button).performClick();
        await(() -> !pathsFrom(first).isEmpty());
        // Once maintenance is off, retry sends a single login for the username typed before
        // maintenance began.
        assertEquals(List.of("/accesscontrol/login"), pathsFrom(first));
        assertEquals("old.user@example.com", last("/accesscontrol/login").params.get("username"));
    }

    @Test
    public void aStoredErrorLogIsSentWithTheUserDataAndDeletedOnOk() {
        container = AppDriver.logIn();
        leave(container);
        // The error is stored while the container is in the background; the next launch sends it
        // to the backend as a log entry.
        ErrorManager.getInstance(app).sendError("AccountJobsTest>errorLog", "1", "disk full");
        assertTrue(StorageManager.getInstance(app).getErrorLog().contains("disk full"));
        int logs = backend.getLogs().size();
        AppDriver.launch();
        await(() -> backend.getLogs().size() > logs);
        assertTrue(backend.getLogs().get(logs).contains("\"err_desc\":\"disk full\""));
        // The stored log becomes empty once the send has finished.
        await(() -> StorageManager.getInstance(app).getErrorLog().equals(""));
    }

    @Test
    public void thePasscodeOfferAppearsOnceAfterALoginAndBothButtonsWork() {
        SecurityQuestionActivity question = toQuestion("old.user@example.com", "OldPass#1");
        // The offer follows a passcode lock that was turned off (as PasscodeDisableListener leaves it).
        StorageManager.getInstance(app).setPasscodeLockTurnedOff(true);
        answer(question, 2, "Springfield");
        finishLogIn(question);
        await(() -> offers().size() == 1);
        offers().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !offers().get(0).isShowing());
        Intent passcode = shadowOf(container).getNextStartedActivity();
        assertEquals(PasscodeUnlockActivity.class.getName(), passcode.getComponent().getClassName());
        // The positive button starts the passcode screen with 7 under the requestCode extra.
        assertEquals(7, passcode.getIntExtra("requestCode", 0));

        leave(container);
        ContainerActivity again = AppDriver.launch();
        await(() -> filesShown(again));
        // A relaunch without the flag set again shows no new offer, so the count stays at one.
        assertEquals(1, offers().size());

        StorageManager.getInstance(app).setPasscodeLockTurnedOff(true);
        leave(again);
        ContainerActivity third = AppDriver.launch();
        // With the flag set again, the third launch shows a second offer. Its negative button
        // closes the offer without starting any activity.
        await(() -> offers().size() == 2);
        offers().get(1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> !offers().get(1).isShowing());
        assertNull(shadowOf(third).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordOpensFromTheLoginScreen() {
        container = AppDriver.launch();
        login = startNext(container, LoginActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        ForgotPasswordActivity forgot = startNext(login, ForgotPasswordActivity.class);
        // The forgot-password screen's website button opens a view intent for the same address as
        // the maintenance screen's button.
        forgot.findViewById(R.id.forgot_website_button).performClick();
        Intent website = shadowOf(forgot).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("http://filehost.example", website.getDataString());
    }

    @Test
    public void logOutFromTheMenuClearsTheSessionAndShowsTheLoginScreen() {
        container = AppDriver.logIn();
        // Logging out clears the stored login flag, the access token and the refresh model's api
        // method. It also removes the files screen and shows the login screen with its sign-in
        // button.
        shadowOf(container).clickMenuItem(R.id.action_logout);
        login = startNext(container, LoginActivity.class);
        assertTrue(login.findViewById(R.id.sign_in_button).isShown());
        assertFalse(StorageManager.getInstance(app).isUserSuccessfullyLogged());
        assertNull(UserDataModel.getInstance().getAccessToken());
        assertNull(RefreshTokenModel.getInstance().getApiMethod());
        assertFalse(filesShown(container));
    }
}

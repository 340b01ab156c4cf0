package com.telbevex.cloudz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.cloudz.activity.ContainerActivity;
import com.telbevex.cloudz.activity.LoginActivity;
import com.telbevex.cloudz.activity.SecurityQuestionActivity;
import com.telbevex.cloudz.fragments.AllFilesFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as its host would: starts what an activity asks for, hands results back, and runs
 * the main looper while requests go to the replacements on loopback.
 */
final class AppDriver {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS =
            new HashMap<>();

    private AppDriver() {
    }

    /**
     * Gives the device an id, as a real one has, and puts it on a connected Wi-Fi network
     * (Robolectric's default is mobile data).
     */
    private static void useWifi() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7d21b486");
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Puts the device on a connected network of that ConnectivityManager type; null takes it offline. */
    static void network(Integer type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /** Launches the app's launcher activity, as the host does. */
    static ContainerActivity launch() {
        useWifi();
        ActivityController<ContainerActivity> controller =
                Robolectric.buildActivity(ContainerActivity.class).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the app and logs a user in, as a user does; returns the container on its files screen. */
    static ContainerActivity logIn(String email, String password, int question, String answer) {
        final ContainerActivity container = launch();
        final LoginActivity login = startNext(container, LoginActivity.class);
        signIn(login, email, password);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        SecurityQuestionActivity step = startNext(login, SecurityQuestionActivity.class);
        answer(step, question, answer);
        await(step::isFinishing);
        returnResult(login, step);
        returnResult(container, login);
        await(() -> filesShown(container));
        return container;
    }

    /** Starts the app and takes the login screen's guest result; returns the container. */
    static ContainerActivity logInAsGuest() {
        ContainerActivity container = launch();
        LoginActivity login = startNext(container, LoginActivity.class);
        login.setResult(3); // the result that ContainerActivity takes as a guest login
        login.finish();
        returnResult(container, login);
        return container;
    }

    static void signIn(LoginActivity login, String email, String password) {
        ((TextView) login.findViewById(R.id.email)).setText(email);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /** Picks the question at that spinner position, types the answer and submits it. */
    static void answer(SecurityQuestionActivity question, int position, String answer) {
        ((Spinner) question.findViewById(R.id.question_spinner)).setSelection(position);
        ((EditText) question.findViewById(R.id.user_answer)).setText(answer);
        question.findViewById(R.id.submit_answer_current_button).performClick();
    }

    static boolean filesShown(ContainerActivity container) {
        return container.getSupportFragmentManager().findFragmentByTag(AllFilesFragment.TAG) != null;
    }

    /** Logs old.user@example.com in. */
    static ContainerActivity logIn() {
        return logIn("old.user@example.com", "OldPass#1", 2, "Springfield");
    }

    /** Starts, as the host would, the activity that the given one asked for last. */
    static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        ActivityController<? extends Activity> fromController = CONTROLLERS.get(from);
        fromController.pause();
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        fromController.stop();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Hands a finished activity's result back to the one that started it, which comes back to
     * the front, as the host does.
     */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        ActivityController<? extends Activity> childController = CONTROLLERS.remove(child);
        childController.pause();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // resume() runs onPostResume as well (Activity.performResume), once as on a device.
        CONTROLLERS.get(parent).restart().resume();
        childController.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends an activity to the background (paused, then stopped), as when the user leaves the app. */
    static void leave(Activity activity) {
        CONTROLLERS.get(activity).pause().stop();
    }

    /**
     * Brings a left activity back to the front rebuilt from its saved state, as when the system
     * has destroyed it meanwhile; returns the new instance.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T comeBackRebuilt(T activity) {
        ActivityController<T> controller = (ActivityController<T>) CONTROLLERS.remove(activity);
        controller.recreate().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Brings a left activity back to the front, as when the user comes back to the app. */
    static void comeBack(Activity activity) {
        CONTROLLERS.get(activity).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Closes every activity that this test started here, so that none still observes the app's
     * shared state; those of earlier tests (another application) are only forgotten.
     */
    static void closeAll() {
        try {
            for (ActivityController<? extends Activity> controller : CONTROLLERS.values()) {
                if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) {
                    controller.close();
                }
            }
        } finally {
            CONTROLLERS.clear();
        }
    }
}

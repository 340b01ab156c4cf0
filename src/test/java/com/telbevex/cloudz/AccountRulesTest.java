/*
 * Checks, under Robolectric through CloudzTestRunner, the rules the account steps rely on. These
 * are how ErrorManager.isErrorOccurred judges a reply's codes and which alert it raises, and how
 * AlertManager tracks a shown dialog. They also cover how ServerApiParamFactory builds a request's
 * URL, method, content type and body, how ServerApiHttpUtil turns HTTP statuses into exceptions,
 * and how UserKeys validates and decrypts the stored key pair. Each test builds its own activity
 * or loopback server; the last one writes into the shared UserDataModel and clears it at the end.
 */
package com.telbevex.cloudz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.telbevex.cloudz.activity.MaintenanceActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiHttpUtil;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiParam;
import com.telbevex.cloudz.api.ServerApiParamFactory;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.exception.ForbiddenException;
import com.telbevex.cloudz.api.exception.MaintenanceException;
import com.telbevex.cloudz.api.exception.ServerException;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.stubs.CryptolibCipher;
import com.telbevex.cloudz.util.UserKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the account jobs rest on: reply codes, request parameters and the user's keys. */
@RunWith(CloudzTestRunner.class)
public class AccountRulesTest {

    /**
     * The Robolectric application of the running test; ErrorManager, UserKeys and the HTTP calls
     * all take it as their context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** isErrorOccurred's verdict on a reply, followed by the message of the alert it shows, if any. */
    private String judge(AlertManager alerts, String subCode, String code, int messageCode) {
        // Taken before the call so that an unchanged latest dialog, compared by identity, shows
        // that no new alert was raised.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        boolean error = ErrorManager.getInstance(app).isErrorOccurred(subCode, code, "SERVER SAYS " + subCode,
                new ServerApiSyncMessage(ServerApiMethod.LOGIN, messageCode, null), alerts);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // For example, the 401 reply returns true and shows the server's text, giving "true SERVER
        // SAYS 401001"; a reply that raises no alert gives just "true" or "false".
        return error + (alert == before ? "" : " " + shadowOf(alert).getMessage());
    }

    @Test
    public void isErrorOccurredTellsRepliesByTheirCodes() {
        // A set-up activity gives AlertManager a window to attach its dialogs to.
        AlertManager alerts = new AlertManager(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("false", judge(alerts, "0", "0", 0));
        assertEquals("false", judge(alerts, null, null, 0));
        // Zero codes with message code 2 still count as an error and show the connection-problem
        // string.
        assertEquals("true " + app.getString(R.string.connection_error_problem), judge(alerts, "0", "0", 2));
        assertEquals("true SERVER SAYS 401001", judge(alerts, "401001", "401", 0));
        // Judged an error, yet no new alert appears.
        assertEquals("true", judge(alerts, "500114", "500", 0));
        // Sub-code 701151 with code 400 is not treated as an error.
        assertEquals("false", judge(alerts, "701151", "400", 0));
        assertEquals("true", judge(alerts, "0", "701137", 0));
        // One of the replies above starts MaintenanceActivity; the application's next started
        // activity shows it.
        assertEquals(MaintenanceActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlertShownCountsAsShowingUntilItIsClosed() {
        AlertManager alerts = new AlertManager(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(alerts.isShowingDialog());
        // Raises the 401 alert, which AlertManager then reports as showing.
        judge(alerts, "401001", "401", 0);
        assertTrue(alerts.isShowingDialog()); // SecurityQuestionActivity then adds no second alert
        // Dismissing the dialog directly, not through AlertManager, still turns isShowingDialog
        // false.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(alerts.isShowingDialog());
        // A yes/no alert counts as showing as well.
        alerts.showYesNoAlertNotification("Title", "Message");
        assertTrue(alerts.isShowingDialog());
    }

    @Test
    public void paramFactoryFillsThePlaceholdersAndUrlEncodesOnlyFormRequests() {
        Map<String, String> params = new HashMap<>();
        // Space, plus and at-sign exercise URL encoding: in the GET query they become +, %2B and
        // %40, while the JSON body keeps them as typed.
        params.put("username", "a b+c@x.com");
        params.put("question_id", "2");
        // Holds a single backslash; the expected JSON body below shows it unescaped, next to the
        // dollar sign.
        params.put("password", "Pa$1\\x");
        ServerApiParamFactory factory = ServerApiParamFactory.getInstance();

        // The result is read by position: 0 URL, 1 method, 2 content type, 3 body.
        ServerApiParam[] get = factory.createApiParams("http://h", ServerApiMethod.VALIDATE_QUESTION, params);
        // The password from the map is not in the query, and username comes before question_id
        // regardless of HashMap order.
        assertEquals("http://h/usermanagement/validquestion?username=a+b%2Bc%40x.com&question_id=2", get[0].getValue());
        assertEquals("GET", get[1].getValue());
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", get[2].getValue());
        // A GET carries no body.
        assertNull(get[3].getValue());

        ServerApiParam[] post = factory.createApiParams("http://h", ServerApiMethod.LOGIN, params);
        assertEquals("http://h/accesscontrol/login", post[0].getValue());
        assertEquals("POST", post[1].getValue());
        // Only the start of the body is checked; the whole body is passed as the assertion message
        // so a failure prints it.
        assertTrue((String) post[3].getValue(), ((String) post[3].getValue()).startsWith(
                "{\"username\":\"a b+c@x.com\",\"password\":\"Pa$1\\x\",\"client_id\":\"<client_id>\","));

        // The GET_CLOUDS URL takes nothing from the map, only the base and its path.
        assertEquals("http://h/cloud/clouds", factory.createApiParams("http://h", ServerApiMethod.GET_CLOUDS, params)[0].getValue());
    }

    /**
     * The native stack (RETRIEVE_KEYS) against a server that answers with the status in the path
     * and the body it got: 403 and a 200 "BAD USER CREDENTIALS" are forbidden, 503 is
     * maintenance, and a body goes out as UTF-8.
     */
    @Test
    public void nativeRequestsTellForbiddenAndMaintenanceAndSendUtf8() throws Exception {
        // Port 0 lets the system pick a free port on loopback; backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The path names the status to answer with, so /503 sends 503, and the reply body
            // echoes the request, so the test controls both.
            int status = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ServerApiHttpUtil http = ServerApiHttpUtil.getInstance();
        String json = "application/json; charset=UTF-8";
        try {
            // The ü comes back intact only if the request goes out and the reply is read as UTF-8.
            assertEquals("{\"q_answer\":\"Zürich\"}", http.executeHttpRequest(base + "200", "POST", json, "{\"q_answer\":\"Zürich\"}", null, app));
            assertThrows(ForbiddenException.class, () -> http.executeHttpRequest(base + "403", "POST", json, "{}", null, app));
            // A 200 status whose body is BAD USER CREDENTIALS is still a ForbiddenException.
            assertThrows(ForbiddenException.class, () -> http.executeHttpRequest(base + "200", "POST", json, "BAD USER CREDENTIALS", null, app));
            assertThrows(MaintenanceException.class, () -> http.executeHttpRequest(base + "503", "POST", json, "{}", null, app));
            // A 500 ends in the general ServerException.
            assertThrows(ServerException.class, () -> http.executeHttpRequest(base + "500", "POST", json, "{}", null, app));
        } finally {
            // Stops at once, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void userKeysTellOldFromNewUsersAndTakeOnlyWellFormedKeys() {
        UserKeys keys = UserKeys.getInstance(app);
        // The bad cases mark the edges of a well-formed value: an odd-length run, a non-hex g, an
        // empty run, no markers, a trailing space and null each fail, on either side of the pair.
        String key = "beginkey--0a1B--endkey";
        String secret = "beginkey--ffee0011--endkey";
        assertTrue(keys.isDecryptedKeysValid(key, secret));
        for (String bad : new String[] {"beginkey--0a1--endkey", "beginkey--0g--endkey", "beginkey----endkey",
                "0a1B", "beginkey--0a1B--endkey ", null}) {
            assertFalse(bad, keys.isDecryptedKeysValid(key, bad));
            assertFalse(bad, keys.isDecryptedKeysValid(bad, secret));
        }

        UserDataModel user = UserDataModel.getInstance();
        // Both values are stored encrypted under Rex, so checkUserKey and getDecryptedKeysValid
        // work from the encrypted form.
        user.setKey(CryptolibCipher.encryptKey("Rex", key));
        user.setSecret(CryptolibCipher.encryptKey("Rex", secret));
        // Both stored values present makes an old user.
        assertEquals("old_user", keys.checkUserKey());
        // The name used for decryption is case-sensitive: rex fails, while Rex succeeds and fills
        // the decrypted fields read below.
        assertFalse(keys.getDecryptedKeysValid("rex"));
        assertTrue(keys.getDecryptedKeysValid("Rex"));
        assertEquals(key, user.getKeyDecrypted());
        assertEquals(secret, user.getSecretDecrypted());
        // An empty secret, and below a null key with a secret set, each make a new user.
        user.setSecret("");
        assertEquals("new_user", keys.checkUserKey());
        user.setSecret("s");
        user.setKey(null);
        assertEquals("new_user", keys.checkUserKey());
        // UserDataModel is a shared instance, so it is cleared to keep these values out of later
        // tests.
        user.clear();
    }
}

/*
 * Signs a user in with email and password. The sign-in button runs validateFields, which needs
 * both fields filled and an email matching Patterns.EMAIL_ADDRESS. It then either asks for
 * confirmation (on a mobile connection with the wifi-only setting on) or calls login, which sends
 * the request and shows a progress dialog. The reply arrives later through the SyncManager
 * observer, registered only between onStart and onStop. A LOGIN reply with no error and a non-null
 * key stores the tokens, response, user name and refresh token, then opens
 * SecurityQuestionActivity with request code 2. Its results decide whether this screen finishes
 * with 1, finishes with 2 or stays open.
 */
package com.telbevex.cloudz.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.baseActivity.BaseActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.alerts.ProgressBarManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.login.LoginResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.NetworkUtil;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.UserDataCache;

import java.util.Observable;
import java.util.Observer;

import unnamed.LoginConfirmListener;
import unnamed.LoginDialogNoOpListener;

public class LoginActivity extends BaseActivity implements Observer {
    private static final String logTag = LoginActivity.class.getSimpleName();
    /**
     * Read by validateFields and login, and handed to outside code through getEmailField.
     */
    private TextView emailField;
    private TextView passwordField;
    private ProgressBarManager progressBarManager;
    private AlertManager alertManager;

    // Accessors used by the listener classes
    public static TextView getEmailField(LoginActivity activity) { return activity.emailField; }
    /**
     * Outside code can start the request path directly, skipping the empty-field, email-format and
     * mobile-data checks in validateFields.
     */
    public static void runLogin(LoginActivity activity) { activity.login(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        actionBar.hide();

        // An exception while finding views or wiring buttons is logged and reported to
        // ErrorManager with code "1" instead of crashing, and any button wired after the failing
        // step gets no listener.
        try {
            emailField = (TextView) findViewById(R.id.email);
            passwordField = (TextView) findViewById(R.id.password);
            Button loginRequestButton = (Button) findViewById(R.id.sign_in_button);
            Button forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
            RobotoFont.getInstance().setRobotoFont(emailField, 1);
            RobotoFont.getInstance().setRobotoFont(passwordField, 1);
            RobotoFont.getInstance().setRobotoFont(loginRequestButton, 1);
            RobotoFont.getInstance().setRobotoFont(forgotPasswordButton, 1);

            // Both managers are bound to this activity and are reused by validateFields, update,
            // login and finishWithResult.
            progressBarManager = new ProgressBarManager(LoginActivity.this);
            alertManager = new AlertManager(LoginActivity.this);
            loginRequestButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only validates; the request itself is sent from validateFields or
                    // through runLogin.
                    validateFields();
                }
            });

            forgotPasswordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                    startActivity(intent);
                }
            });
        } catch(Exception e) {
            Log.d(logTag, "error login activity " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">onCreate", "1", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, so a screen resumed with an invalid cached login finishes
        // at once with result 2.
        if (!UserDataCache.getInstance().isLoginValid())
            finishWithResult(2);
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Observing only while started means a LOGIN reply that arrives while the activity is
        // stopped is not handled here.
        SyncManager.getInstance().addObserver(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        SyncManager.getInstance().deleteObserver(this);
        super.onStop();
    }

    private boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void validateFields() {
        try {
            // Empty fields are checked first: if either is empty the empty-field dialog shows and
            // the email format is not checked.
            if (!emailField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                if (!isValidEmail(emailField.getText().toString())) {
                    alertManager.showNotificationDialog(getString(2131427374), getString(R.string.invalid_format), getString(R.string.OK));
                } else {
                    // The confirmation dialog appears only when the connection is mobile and the
                    // stored wifi-only setting is on; every other valid case logs in directly.
                    if (NetworkUtil.isConnectedMobile(getApplicationContext()) && StorageManager.getInstance(getApplicationContext()).isWifiOnly()) {
                        showMobileDataWarning();
                    } else
                        login();
                }
            } else {
                alertManager.showNotificationDialog(getString(2131427485), getString(R.string.empty_field), getString(R.string.OK));
            }
        } catch (Exception e) {
            // Exceptions here are only logged, not sent to ErrorManager.
            Log.d(logTag, "Validate fields error  " + e.getMessage());
        }
    }

    public void finishWithResult(int resultCode) {
        // Closes the login progress dialog before the result is set; the result Intent carries no
        // extras.
        progressBarManager.dismissProgressDialog();
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every notification that is not a LOGIN ServerApiSyncMessage is ignored; a LOGIN reply
        // dismisses the progress dialog even when it is null or reports an error.
        if(data instanceof ServerApiSyncMessage) {
            ServerApiSyncMessage response = (ServerApiSyncMessage) data;
            if (response.getApiMethod() == ServerApiMethod.LOGIN) {
                progressBarManager.dismissProgressDialog();
                LoginResponse loginResponse = (LoginResponse) response.getWhat();
                if (loginResponse != null) {
                    // isErrorOccurred receives the three error fields, the message and the alert
                    // manager; only a false result lets processing go on.
                    if (!ErrorManager.getInstance(getApplicationContext()).isErrorOccurred(loginResponse.getErr().getSub_err_code(), loginResponse.getErr().getErr_code(), loginResponse.getErr().getErr_msg(), response, alertManager)) {
                        // A reply without a key ends here with nothing stored and no screen
                        // opened.
                        if (loginResponse.getData().getKey() != null) {
                            UserDataModel.getInstance().setTokens(loginResponse);
                            UserDataModel.getInstance().setResponse(loginResponse);
                            // The user name is stored lowercased, so "User1" and "user1" give the
                            // same current user.
                            StorageManager.getInstance(getApplicationContext()).setCurrentUser(loginResponse.getData().getUser_profile().getUsername().toLowerCase());
                            StorageManager.getInstance(getApplicationContext()).setRefreshToken(loginResponse.getData().getRefresh_token());
                            Intent intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                            startActivityForResult(intent, 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            // Result 1 is passed on as 1, result 3 becomes 2, and any other result, such as a
            // cancel (0) from a back press, leaves this screen open.
            switch (resultCode) {
                case 1:
                    finishWithResult(1);
                    break;
                case 3:
                    finishWithResult(2);
                    break;
                default:
                    break;
            }
        }
        // The parent still sees every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void login() {
        // The progress dialog shows only when the request manager's login returns true; a false
        // return leaves the screen as it was.
        if (ServerApiRequestManager.getInstance(getApplicationContext()).login(emailField.getText().toString(), passwordField.getText().toString(), alertManager))
            progressBarManager.displayProgressDialog("Logging in...");
    }

    private void showMobileDataWarning() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so it closes only through Yes or No, both handled by
            // listener objects built with this activity.
            builder.setMessage(getString(R.string.sync_mobile_data_warning)).setTitle(getString(2131427400)).setCancelable(false)
                    .setPositiveButton("Yes", new LoginConfirmListener(this)).setNegativeButton("No", new LoginDialogNoOpListener(this)).show();
        } catch (Exception e) {
            Log.d(logTag, "showYesNoAlertNotification " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">showYesNoAlertNotification", "1", e.getMessage());
        }
    }
}

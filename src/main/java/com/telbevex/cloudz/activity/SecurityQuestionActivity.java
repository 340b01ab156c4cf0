/*
 * Second login step: the user picks one of the security questions held in UserDataModel and
 * answers it. checkSelectedQuestion refuses the prompt entry; submitAnswer then asks UserKeys for
 * the key state and calls checkUser with the question id, sending the typed answer only for
 * "old_user". Replies come through the SyncManager observer, registered in onCreate and removed in
 * onDestroy, and update handles two API methods. A RETRIEVE_KEYS reply with message code 5
 * replaces the key and secret with their encryptAES output. A VALIDATE_QUESTION reply with data
 * "1" checks that the answer validates the stored keys. Both success paths mark the user as logged
 * in and finish with result 1. The skip button finishes with 1 too, and an invalid cached login at
 * resume finishes with 3.
 */
package com.telbevex.cloudz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.baseActivity.BaseActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.alerts.ProgressBarManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.questions.ValidateQuestionResponse;
import com.telbevex.cloudz.api.response.retrieveKeys.RetrieveKeysResponse;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.login.QuestionsModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.UserDataCache;
import com.telbevex.cloudz.util.UserKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SecurityQuestionActivity extends BaseActivity implements Observer {
    private static final String logTag = SecurityQuestionActivity.class.getSimpleName();
    /**
     * Public and read on each isEnabled call, so setting it true disables every drop-down entry at
     * once.
     */
    public boolean removedItem = false;
    private ProgressBarManager progressBarManager;
    private Spinner questionSpinner;
    private AlertManager alertManager;
    private EditText answerField;
    /**
     * Holds the question_id of the last real selection; it stays 0 until the user picks a question
     * rather than the prompt, and can be set through setSelectedQuestionId.
     */
    private int selectedQuestionId;

    // Accessors used by the listener classes
    public static void finishWithResultFor(SecurityQuestionActivity activity, int resultCode) { activity.finishWithResult(resultCode); }
    public static void validateQuestionSelectionFor(SecurityQuestionActivity activity) { activity.checkSelectedQuestion(); }
    public static void setSelectedQuestionId(SecurityQuestionActivity activity, int selectedQuestionId) { activity.selectedQuestionId = selectedQuestionId; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        actionBar.hide();

        try {
            answerField = (EditText) findViewById(R.id.user_answer);
            Button confirmAnswerButton = (Button) findViewById(R.id.submit_answer_current_button);
            Button jumpStepButton = (Button) findViewById(R.id.jump_step_button);

            if (StorageManager.getInstance(getApplicationContext()).isSecurityLevelMaximum())
                jumpStepButton.setVisibility(View.VISIBLE);
            RobotoFont.getInstance().setRobotoFont(answerField, 1);
            RobotoFont.getInstance().setRobotoFont(confirmAnswerButton, 1);
            RobotoFont.getInstance().setRobotoFont(jumpStepButton, 1);
            alertManager = new AlertManager(this);
            progressBarManager = new ProgressBarManager(this);
            // Registered here and removed in onDestroy, so replies are still handled while the
            // screen is stopped or covered.
            SyncManager.getInstance().addObserver(this);
            fillQuestionsToSpinner();

            confirmAnswerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkSelectedQuestion();
                }
            });

            jumpStepButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skipping sends no request, yet the caller gets the same result 1 as after a
                    // correct answer.
                    finishWithResult(1);
                }
            });
        } catch (Exception e) {
            Log.d(logTag, "onCreate " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">onCreate", "1", e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        if (!UserDataCache.getInstance().isLoginValid())
            finishWithResult(3);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        SyncManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    private void fillQuestionsToSpinner() {
        try {
            final List<QuestionsModel> questionList = UserDataModel.getInstance().getQuestions();
            List<String> list = new ArrayList<>();
            // The prompt sits at index 0, so spinner position p maps to questionList index p - 1.
            list.add(getString(R.string.pick_a_question));
            // A null question list still yields a spinner holding only the prompt.
            if (questionList != null) {
                for (QuestionsModel questionModel : questionList) {
                    list.add(questionModel.getText());
                }
            }
            setSpinner(list);
            questionSpinner.setPrompt(getString(R.string.pick_a_question));
            questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the prompt and leaves selectedQuestionId as it was; for
                    // example, position 2 takes the id of questionList.get(1).
                    if (position != 0) {
                        selectedQuestionId = questionList.get(position - 1).getQuestion_id();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            Log.d(logTag, "fillQuestionsToSpinner " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">fillQuestionsToSpinner", "1", e.getMessage());
        }
    }

    public void setSpinner(List<String> questionTexts) {
        // Assigns questionSpinner, which fillQuestionsToSpinner uses right after this returns, so
        // this must run first.
        questionSpinner = (Spinner) findViewById(R.id.question_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, questionTexts) {
            @Override
            public boolean isEnabled(int position) {
                // removedItem overrides the position check, so while it is true no row can be
                // picked.
                if (removedItem) return false;
                // the first item is only the prompt
                if (position == 0) return false;
                return true;
            }

            @Override
            public View getDropDownView(int position, View convertView, android.view.ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                // The prompt row gets zero height and GONE so it never appears in the drop-down,
                // while the closed spinner can still show it as the initial selection.
                if (position == 0) {
                    textView.setTextColor(getResources().getColor(R.color.text_secondary));
                    textView.setHeight(0);
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    textView.setTextColor(getResources().getColor(R.color.text_primary));
                }
                return view;
            }
        };
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(spinnerArrayAdapter);
    }

    private void checkSelectedQuestion() {
        try {
            // The list always holds the prompt, so a selected item exists; matching is by text, so
            // a question whose text equals the prompt would also be refused.
            if (questionSpinner.getSelectedItem().equals(getString(R.string.pick_a_question))) {
                alertManager.showNotificationDialog(getString(R.string.question_security), getString(2131427377), getString(R.string.OK));
            } else {
                submitAnswer();
            }
        } catch (Exception e) {
            Log.d(logTag, "is selected question check error " + e.getMessage());
        }
    }

    private void submitAnswer() {
        try {
            // "old_user" sends the typed answer, "new_user" sends an empty answer, and any other
            // value shows an error dialog with no request sent.
            String userCase = UserKeys.getInstance(getApplicationContext()).checkUserKey();
            if (userCase.equals("old_user")) {
                ServerApiRequestManager.getInstance(getApplicationContext()).checkUser("old_user", String.valueOf(selectedQuestionId), answerField.getText().toString(), alertManager);
                // The progress dialog shows only if the static isRequestAllowed flag is true after
                // the call.
                if (ServerApiRequestManager.isRequestAllowed)
                    progressBarManager.displayProgressDialog("Checking...");
            } else if (userCase.equals("new_user")) {
                ServerApiRequestManager.getInstance(getApplicationContext()).checkUser("new_user", String.valueOf(selectedQuestionId), "", alertManager);
                if (ServerApiRequestManager.isRequestAllowed)
                    progressBarManager.displayProgressDialog("Checking...");
            } else {
                alertManager.showNotificationDialog(getString(R.string.passcode_languages_error_title), getString(2131427385), getString(R.string.OK));
            }
        } catch (Exception e) {
            Log.d(logTag, "validateFields " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">validateFields", "1", e.getMessage());
        }
    }

    private void finishWithResult(int resultCode) {
        // Unlike LoginActivity.finishWithResult, no progress dialog is dismissed before finishing.
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            if (data instanceof ServerApiSyncMessage) {
                StorageManager.getInstance(getApplicationContext());
                ServerApiSyncMessage response = (ServerApiSyncMessage) data;
                if (response.getApiMethod() == ServerApiMethod.RETRIEVE_KEYS) {
                    RetrieveKeysResponse retrieveKeysResponse = (RetrieveKeysResponse) response.getWhat();
                    // Message code 5 takes the success branch before any error check, so
                    // retrieveKeysResponse is not read on that path.
                    if (response.getMessageCode() == 5) {
                        UserDataModel.getInstance().setKey(UserKeys.getInstance(getApplicationContext()).encryptAES(UserDataModel.getInstance().getKey()));
                        UserDataModel.getInstance().setSecret(UserKeys.getInstance(getApplicationContext()).encryptAES(UserDataModel.getInstance().getSecret()));
                        StorageManager.getInstance(getApplicationContext()).setUserSuccessfullyLogged(true);
                        finishWithResult(1);
                    } else if (ErrorManager.getInstance(getApplicationContext()).isErrorOccurred(retrieveKeysResponse.getErr().getSub_err_code(), retrieveKeysResponse.getErr().getErr_code(), retrieveKeysResponse.getErr().getErr_msg(), response, alertManager)) {
                        // The subcode is parsed as an int and compared with
                        // ERROR_CODE_EXPIRED_TOKEN, and a non-numeric subcode throws into the
                        // catch below. The failure dialog is also skipped while another dialog is
                        // showing.
                        if (Integer.valueOf(retrieveKeysResponse.getErr().getSub_err_code()).intValue() != Constants.ERROR_CODE_EXPIRED_TOKEN && !alertManager.isShowingDialog()) {
                            alertManager.showNotificationDialog(getString(R.string.question_security_failed), getString(2131427385), getString(R.string.OK));
                        }
                    }
                } else if (response.getApiMethod() == ServerApiMethod.VALIDATE_QUESTION) {
                    ValidateQuestionResponse checkResponse = (ValidateQuestionResponse) response.getWhat();
                    // Success needs both no reported error and data equal to "1".
                    if (!ErrorManager.getInstance(getApplicationContext()).isErrorOccurred(checkResponse.getErr().getSub_err_code(), checkResponse.getErr().getErr_code(), checkResponse.getErr().getErr_msg(), response, alertManager) && checkResponse.getData().equals("1")) {
                        // The typed answer is what getDecryptedKeysValid checks, so an answer the
                        // server accepts still fails here if it does not validate the stored keys.
                        boolean keysValid = UserKeys.getInstance(getApplicationContext()).getDecryptedKeysValid(answerField.getText().toString());
                        if (keysValid) {
                            StorageManager.getInstance(getApplicationContext()).setUserSuccessfullyLogged(true);
                            finishWithResult(1);
                        } else
                            alertManager.showNotificationDialog(getString(R.string.question_security_failed), getString(2131427385), getString(R.string.OK));
                    } else if (Integer.valueOf(checkResponse.getErr().getErr_code()).intValue() == 0 && Integer.valueOf(checkResponse.getData()).intValue() == 0) {
                        alertManager.showNotificationDialog(getString(R.string.question_security_failed), getString(2131427385), getString(R.string.OK));
                    }
                }
                progressBarManager.dismissProgressDialog();
            }
            // Runs for every notification, ServerApiSyncMessage or not, so any observed message
            // closes the progress dialog, even after finishWithResult on a success path.
            progressBarManager.dismissProgressDialog();
        } catch (Exception e) {
            Log.d(logTag, "update " + e.getMessage());
            ErrorManager.getInstance(getApplicationContext()).sendError(logTag + ">update", "1", e.getMessage());
        }
    }
}

/*
 * Collects error reports into one JSON log held by StorageManager, uploads that log to the server,
 * and clears it once the server confirms receipt. A single eagerly created instance is shared.
 * Every getInstance call replaces the static context that all methods use, so a context must be
 * supplied before any other call. isErrorOccurred turns server error codes into a yes/no answer
 * plus side effects such as opening the maintenance screen, refreshing the token or showing a
 * dialog. volleyErrorHandler and exceptionHandler turn network failures and exceptions into sync
 * messages and stored error entries.
 */
package com.telbevex.cloudz.errorLog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.activity.MaintenanceActivity;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.exception.ForbiddenException;
import com.telbevex.cloudz.api.exception.MaintenanceException;
import com.telbevex.cloudz.api.response.error.ErrorLogResponse;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.service.SyncUpdateMessage;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.AndroidID;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.NetworkUtil;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorManager implements Observer {

	/**
	 * Shared by every method and overwritten by each getInstance call, so the most recent caller's
	 * context wins.
	 */
	private static Context appContext;
	private static ErrorManager instance = new ErrorManager();

	private ErrorManager(){}

	public static ErrorManager getInstance(Context context) {
		appContext = context;
		return instance;
	}

	/**
	 * Builds a single error entry and merges it with the stored log. For example, a stored log
	 * with 2 errors is saved with 3. Platform, device and app version are rewritten on every call.
	 * If the stored text is not valid JSON or lacks "errors", the exception is logged and nothing
	 * is saved, so the new error is lost.
	 */
	private void prepareErrorLog(String errText, String errCode, String errDesc){
		try {
			JSONObject logsToSend =  new JSONObject();
			JSONObject error = new JSONObject();
			JSONArray errorListToSend = new JSONArray();
			error.put("error_code", errCode);
			error.put("err_text", errText);
			error.put("err_desc", errDesc);
			errorListToSend.put(error);

			logsToSend.put("platform", "android");
			logsToSend.put("device_ident", AndroidID.getInstance().getAndroidID(appContext));
			logsToSend.put("app_version", "1.0");

			String errorLog = StorageManager.getInstance(appContext).getErrorLog();

			// Append to the errors already stored, if any
			if (errorLog != null && !errorLog.equals("")) {
				JSONObject errorLogs = new JSONObject(errorLog);
				JSONArray oldErrorsList = errorLogs.getJSONArray("errors");
				// The new entry goes into the stored array, and errorListToSend is left unused on
				// this branch.
				oldErrorsList.put(error);
				logsToSend.put("errors", oldErrorsList);
			} else{
				logsToSend.put("errors", errorListToSend);
			}
			StorageManager.getInstance(appContext).saveErrorLogs(logsToSend);

		} catch (Exception ex) {
			Log.d("ErrorManager", "prepareLogsToSend " + ex.getMessage());
		}
	}

	/**
	 * Only stores the error and registers for sync results. The upload itself happens in
	 * sendErrorDelayed.
	 */
	public void sendError(String errText, String errCode, String errDesc){
		try {
			prepareErrorLog(errText, errCode, errDesc);

			if (NetworkUtil.isNetworkOperationPermitted(appContext, null)) {
				SyncManager.getInstance().addObserver(this);
			}
		} catch (Exception ex) {
			Log.i("ErrorManager", "Error send logs on server " + ex.getMessage());
		}
	}

	public void sendErrorDelayed(AlertManager alertManager){
		try {
			if (NetworkUtil.isNetworkOperationPermitted(appContext, null)) {

				String errorLog = StorageManager.getInstance(appContext).getErrorLog();
				// An empty or missing log sends nothing. The observer is registered before the
				// request so that the SEND_LOGS reply reaches update.
				if ((errorLog != null) && !errorLog.equals("")) {
					SyncManager.getInstance().addObserver(this);
					ServerApiRequestManager.getInstance(appContext).sendErrorLogs(errorLog, alertManager);
				}
			}
		} catch (Exception ex) {
			Log.d("ErrorManager", "sendErrorDelayed " + ex.getMessage());
		}
	}

	/**
	 * Deletes the stored log only when a SEND_LOGS reply succeeds with err_code "0" and info "OK".
	 * Otherwise the log is kept for the next upload.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ServerApiSyncMessage){
			ServerApiSyncMessage receivedSyncMessage = (ServerApiSyncMessage) data;
			if (receivedSyncMessage.getApiMethod() == ServerApiMethod.SEND_LOGS) {
				if (receivedSyncMessage.getMessageCode() == SyncUpdateMessage.SYNC_SUCCESSFUL) {
					ErrorLogResponse errorLogResponse = (ErrorLogResponse) receivedSyncMessage.getWhat();
					if (errorLogResponse.getError().getErr_code().equals("0") &&
							errorLogResponse.getErrorData().getInfo().equals("OK"))
						StorageManager.getInstance(appContext).deleteErrorLog();
				}
			}
		}
	}

	/**
	 * Returns false only for "device already registered", or when both codes are 0 and the sync
	 * message is not "network unavailable". Null codes count as "0", and non-numeric codes throw
	 * NumberFormatException. Maintenance is checked first, whatever the sub-code. An expired token
	 * starts a token refresh and still returns true. A missing refresh token returns true without
	 * a dialog.
	 */
	public boolean isErrorOccurred(String subErrorCode, String errorCode, String errorDescription, ServerApiSyncMessage syncMessage, AlertManager alertManager){
		boolean isErrorOccurred = true;

		subErrorCode = (subErrorCode != null) ? subErrorCode : "0";
		errorCode = (errorCode != null) ? errorCode : "0";

		int errorCodeNumber = Integer.valueOf(errorCode);
		if (errorCodeNumber == Constants.ERROR_CODE_MAINTENANCE){
			Intent intent = new Intent(appContext, MaintenanceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		} else if (Integer.valueOf(subErrorCode) != 0){
			if (Integer.valueOf(subErrorCode) == Constants.ERROR_CODE_EXPIRED_TOKEN) {
				SyncManager.getInstance().addObserver(this);
				ServerApiRequestManager.getInstance(appContext).refreshToken();
			} else if (Integer.valueOf(subErrorCode) == Constants.ERROR_CODE_DEVICE_ALREADY_REGISTERED){
				isErrorOccurred = false;
			} else if (Integer.valueOf(subErrorCode) != Constants.ERROR_CODE_REFRESH_TOKEN_DOESNT_EXIST) {
				if (alertManager != null) {
					alertManager.showNotificationDialog(errorDescription, appContext.getString(R.string.error_title), appContext.getString(R.string.tap_to_continue));
				}
			}

		} else {
			// This branch needs a non-null syncMessage. Null codes fall through to here.
			int messageCode = syncMessage.getMessageCode();
			if (messageCode == SyncUpdateMessage.SYNC_NET_UNAVAILABLE){
				if (alertManager != null) {
					alertManager.showNotificationDialog(appContext.getString(R.string.connection_error_problem), appContext.getString(R.string.error_title), appContext.getString(R.string.tap_to_continue));
				}
			} else {
				isErrorOccurred = false;
			}
		}
		return isErrorOccurred;
	}

	/**
	 * Acts only when a response was received, so failures without networkResponse are ignored. For
	 * example, a 404 is stored with error code "404" and the body decoded in the default charset.
	 */
	public void volleyErrorHandler(VolleyError error) {
		if (error != null && error.networkResponse != null){
			String errText = new String(error.networkResponse.data);
			String errCode = Integer.toString(error.networkResponse.statusCode);
			String errDesc = error.networkResponse.toString();
			ErrorManager.getInstance(appContext).sendError(errText, errCode, errDesc);
			Log.d("ErrorManager", "Cloud Error: " + errText);
		}
	}

	/**
	 * First announces the matching sync code to SyncManager observers, then stores an entry with
	 * empty text and description. JSON syntax errors are announced but not stored. A null
	 * exception does nothing.
	 */
	public void exceptionHandler(Exception e, ServerApiMethod apiMethod) {
		if (e != null) {
			String errorType = "";
			if (e instanceof ForbiddenException) {
				SyncManager.getInstance().sync(apiMethod, SyncUpdateMessage.SYNC_FORBIDDEN, null);
				ErrorManager.getInstance(appContext).sendError(errorType, String.valueOf(Constants.ERROR_CODE_FORBIDDEN), errorType);

			} else if (e instanceof MaintenanceException) {
				SyncManager.getInstance().sync(apiMethod, SyncUpdateMessage.SYNC_MAINTENANCE, null);
				ErrorManager.getInstance(appContext).sendError(errorType, String.valueOf(Constants.ERROR_CODE_MAINTENANCE), errorType);

			} else if (e instanceof JsonSyntaxException) {
				SyncManager.getInstance().sync(apiMethod, SyncUpdateMessage.SYNC_JSON_SYNTAX, null);

			} else {
				SyncManager.getInstance().sync(apiMethod, SyncUpdateMessage.SYNC_EXCEPTION, null);
				ErrorManager.getInstance(appContext).sendError(errorType, String.valueOf(Constants.ERROR_CODE_EXCEPTION), errorType);
			}
		}
	}
}

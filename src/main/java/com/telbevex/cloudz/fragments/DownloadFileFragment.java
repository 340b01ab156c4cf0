/*
 * Downloads, decrypts and hands off for display the file that UserDataModel marks as the one to
 * open. onStart picks a route: a guest downloads the model's URL directly, a logged user with
 * network first asks the server whether the item exists, and an offline user reuses a cached copy.
 * Each step is an action code passed to handleAction (5 check, 6 cache or size, 7 choose opener, 8
 * download, 9 decrypt, 10 display). The codes are advanced both here and by receivers, tasks and
 * the poller built with this fragment, which reach its state through the static accessors. Server
 * replies arrive through the SyncManager observer in update, and broadcasts arrive through two
 * receivers that live between onCreateView and onDestroyView.
 */
package com.telbevex.cloudz.fragments;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbevex.cloudz.R;
import com.telbevex.cloudz.alerts.AlertManager;
import com.telbevex.cloudz.api.ServerApiMethod;
import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.api.ServerApiSyncMessage;
import com.telbevex.cloudz.api.response.clouds.GetCloudsResponse;
import com.telbevex.cloudz.api.response.existFile.ExistItemResponse;
import com.telbevex.cloudz.api.response.existFile.NoExistItemResponse;
import com.telbevex.cloudz.api.response.updateTokens.UpdateServerTokensResponse;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.errorLog.ErrorManager;
import com.telbevex.cloudz.model.clouds.CloudAccess;
import com.telbevex.cloudz.model.clouds.UserCloudsModel;
import com.telbevex.cloudz.model.existFile.ExistItemModel;
import com.telbevex.cloudz.model.guest.AllFilesModel;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.service.SyncManager;
import com.telbevex.cloudz.storage.CacheManager;
import com.telbevex.cloudz.storage.RecentFilesManager;
import com.telbevex.cloudz.storage.StorageManager;
import com.telbevex.cloudz.util.Constants;
import com.telbevex.cloudz.util.ExtensionIconMap;
import com.telbevex.cloudz.util.ExtensionOpenMap;
import com.telbevex.cloudz.util.NetworkUtil;
import com.telbevex.cloudz.util.RobotoFont;
import com.telbevex.cloudz.util.SystemProperties;
import com.telbevex.cloudz.util.UserDataCache;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import unnamed.CancelDialogDismissListener;
import unnamed.CancelDownloadListener;
import unnamed.CloudResponseReceiver;
import unnamed.DecryptFileTask;
import unnamed.DownloadCompleteReceiver;
import unnamed.DownloadFileTask;
import unnamed.DownloadProgressPoller;
import unnamed.ExternalOpenConfirmListener;

public class DownloadFileFragment extends Fragment implements Observer{

	public static final String TAG = DownloadFileFragment.class.getSimpleName();
	/**
	 * Text searched for in an exception message in update, to tell a "no such item" reply from a
	 * normal existence reply after the cast to ExistItemResponse fails.
	 */
	private static String castErrorText = "response.existFile.NoExistItemResponse cannot be cast to";
	
	private TextView statusText;
	private ProgressBar progressBar;
	private AllFilesModel fileModel;
	private DownloadManager downloadManager;
	/**
	 * Id returned by DownloadManager.enqueue; 0 means nothing was enqueued, and cancelDownload
	 * checks for that.
	 */
	private long downloadId;
	/**
	 * Byte size used for the memory checks in openByExtension; it comes from the cache, the cached
	 * file's length or setFileSize.
	 */
	private long fileSize;
	private String filePath;
	private String fileName;
	private ExistItemModel existItem;
	private OnDisplayFileListener displayListener;
	private OnCancelDownloadListener cancelListener;
	private AlertManager alertManager;
	/**
	 * displayed and downloading stop onStart from starting again when the fragment becomes visible
	 * after a display or during a transfer.
	 */
	private boolean displayed = false;
	private boolean downloading = false;
	private boolean autoOpen = false;
	private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver infoReceiver = new CloudResponseReceiver(this);
	/**
	 * 2 is the online path, where a cached copy is reused only if its timestamp matches the
	 * server's; 1 is the offline path, where any cached copy is used.
	 */
	private int mode;
	private int retryCount;
	/**
	 * Saved to and restored from the instance state bundle under "position".
	 */
	private int position = -1;

	/**
	 * The host activity must implement both listener interfaces; otherwise this rethrows the cast
	 * failure with a message naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			displayListener = (OnDisplayFileListener) activity;
			cancelListener = (OnCancelDownloadListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDisplayFileListener and OnCancelDownloadListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position");
		}
		setHasOptionsMenu(false);
		alertManager = new AlertManager(getActivity());
		autoOpen = false;
		// completeReceiver gets the system download-complete broadcast and two app broadcasts, and
		// infoReceiver gets three more; onDestroyView unregisters both, so each created view
		// registers them once.
		getActivity().registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		getActivity().registerReceiver(completeReceiver, new IntentFilter("decryptionComplete"));
		getActivity().registerReceiver(completeReceiver, new IntentFilter("downloadComplete"));
		getActivity().registerReceiver(infoReceiver, new IntentFilter("fileInfoComplete"));
		getActivity().registerReceiver(infoReceiver, new IntentFilter("refresh_token_tag"));
		getActivity().registerReceiver(infoReceiver, new IntentFilter("iDriveGetServerAddress"));
		return inflater.inflate(R.layout.fragment_fileoperation, container, false);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onStart() {
		super.onStart();
		// Skipped once a file was displayed or a transfer is running, so returning to this
		// fragment does not restart the work.
		if (!displayed && !downloading) {
			fileModel = UserDataModel.getInstance().getFileToOpen();
			bindFileViews(fileModel);
			// Only items of type "f" start a transfer; for any other item only the views are
			// bound.
			if (fileModel != null && fileModel.getType().equals("f")) {
				UserDataCache.getInstance().setOperationCancelled(false);
				if (StorageManager.getInstance(getActivity().getApplicationContext()).isGuestSuccessfullyLogged()) {
					// Guests go straight to the download step with the model's own URL.
					handleAction(2, 8);
				} else if (StorageManager.getInstance(getActivity().getApplicationContext()).isUserSuccessfullyLogged()) {
					if (NetworkUtil.isNetworkOperationPermitted(getActivity(), null)) {
						mode = 2;
						// Online users start by asking the server whether the item still exists;
						// the reply comes back through update.
						handleAction(1, 5);
					} else {
						// Offline, a size of -1 means no cached copy, which ends in the error
						// path; otherwise the cached encrypted file goes to the opener choice.
						fileSize = CacheManager.getCachedFileSize(fileModel, getActivity());
						if (fileSize > -1) {
							mode = 1;
							fileName = CacheManager.getEncryptedFileName(fileModel, getActivity());
							filePath = CacheManager.getCacheFile(fileName, getActivity()).getAbsolutePath();
							handleAction(2, 7);
						} else {
							showErrorDialog(0);
						}
					}
				}
			}
			// Registered only in this branch, so SyncManager replies reach update only when this
			// start began the work; onDestroyView removes it.
			SyncManager.getInstance().addObserver(this);
		}
	}

	@Override
	public void onResume() {
		// After a display, coming back here closes the fragment: code 0 shows no dialog, but it
		// still calls onCancelDownload.
		if (displayed) {
			showErrorDialog(0);
		}
		super.onResume();
	}

	@Override
	public void onDestroyView() {		
		SyncManager.getInstance().deleteObserver(this);
		getActivity().unregisterReceiver(completeReceiver);
		getActivity().unregisterReceiver(infoReceiver);
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	/**
	 * Only action selects the branch, and several branches call back into this method to chain
	 * steps, e.g. 6 leads to 7, then 8, 9 and 10.
	 */
	private void handleAction(int level, int action) {
		switch (action) {
		case 5: {
			ServerApiRequestManager.getInstance(getActivity()).checkFileExists(fileModel.getItem_id(), "0", alertManager);
			break;
		}
		case 6: {
			File cacheFile = CacheManager.getCacheFile(fileName, getActivity());
			// The cache is reused only when its stored timestamp equals the server's modified
			// date. Otherwise the size is requested, or the cloud list is fetched first if the
			// file's cloud is not known yet. Without the server's item data nothing can be fetched.
			if (cacheFile != null && existItem != null && existItem.getCdate_modified().equals(CacheManager.getCacheFileTimeStamp(fileName, getActivity()))) {
				// The cached file's length becomes fileSize, which openByExtension uses for its
				// memory checks.
				fileSize = cacheFile.length();
				handleAction(2, 7);
			} else {
				if (existItem != null && containsCloud(existItem.getBss_id())) {
					// The file's cloud is known, so its size is requested from the provider.
					requestFileSize();
				} else if (existItem != null) {
					// The GET_USER_CLOUDS reply in update stores the clouds and comes back to
					// action 6.
					ServerApiRequestManager.getInstance(getActivity()).getUserClouds(alertManager);
				} else {
					showErrorDialog(0);
				}
			}
			break;
		}
		case 8: {
			if (StorageManager.getInstance(getActivity().getApplicationContext()).isGuestSuccessfullyLogged()) {
				try {
					// Guests download into a file named after the item itself.
					fileName = fileModel.getItem_name();
					startDownload(fileModel.getUrl());
				} catch (Exception e) {
					e.printStackTrace();
					showErrorDialog(0);
				}
			}  else {
				File cacheFile = CacheManager.getCacheFile(fileName, getActivity());
				if (mode == 2) {
					// The same timestamp test as in action 6: a current cached copy skips the
					// download and goes straight to decryption.
					if (cacheFile != null && existItem != null && existItem.getCdate_modified().equals(CacheManager.getCacheFileTimeStamp(fileName, getActivity()))) {
						filePath = cacheFile.getAbsolutePath();
						handleAction(3, 9);
					} else {
						if (existItem != null) {
							// The download URL is looked up from the server's file id, and the
							// transfer is run by downloadViaTask.
							downloadViaTask(CloudManager.getInstance().getDownloadUrl(existItem.getBss_file_id()));
						} else {
							showErrorDialog(0);
						}
					}
				} else {
					// Any mode other than 2 (offline, with filePath already set in onStart)
					// decrypts the cached file as it is.
					if (cacheFile != null) {
						filePath = cacheFile.getAbsolutePath();
						handleAction(3, 9);
					} else {
						showErrorDialog(0);
					}
				}
			}
			break;
		}
		case 9: {
			// Decryption runs in a task on filePath, which the step before must have set.
			new DecryptFileTask(this).execute(filePath);
			break;
		}
		case 10: {
			displayFile();
			break;
		}
		case 7: {
			openByExtension();
			break;
		}
		}
	}

	/**
	 * Chooses how to show the file from its extension, taken as the text after the last dot, e.g.
	 * "report.pdf" gives "pdf"; a name without a dot yields the whole name.
	 */
	private void openByExtension() {
		// Reset before the choice; the dialog listeners built below get this fragment.
		UserDataCache.getInstance().setExternalOpener(false);
		String extension = fileModel.getItem_name().substring(fileModel.getItem_name().lastIndexOf(".")+1, fileModel.getItem_name().length());
		switch (ExtensionOpenMap.getInstance().getExtensionOpenerId(extension)) {
		case Constants.EXTERNAL_VIEW: {
			// Viewers that are always external ask the user first, offering to share the file.
			showYesNoDialog(getString(R.string.dialog_external_open_question), true);
			break;
		}
		case Constants.VIDEO_VIEW: {
			if (StorageManager.getInstance(getActivity()).isSecurityLevelMaximum()) {
				// At maximum security, video asks the delete question instead of downloading for
				// in-app play.
				showYesNoDialog(getString(R.string.dialog_external_secret_delete_question), false);
			} else {
				autoOpen = true;
				handleAction(2, 8);
			}
			break;
		}
		case Constants.PDF_VIEW: {
			// PDF opens in the app only on Honeycomb or later and when memory suffices for
			// fileSize; otherwise the user is asked about an external app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && new SystemProperties().isMemoryAvailable(getActivity(), fileSize)) {
				autoOpen = true;
				handleAction(2, 8);
			} else {
				showYesNoDialog(getString(R.string.dialog_external_open_question), true);				
			}
			break;
		}
		default: {
			// Other types are downloaded for in-app display when memory allows, without setting
			// autoOpen.
			if (new SystemProperties().isMemoryAvailable(getActivity(), fileSize)) {
				autoOpen = false;
				handleAction(2, 8);
			} else {
				showYesNoDialog(getString(R.string.dialog_external_open_question), true);
			}
		}
		}
	}
	
	/**
	 * Uses a new AlertManager per dialog; the buttons are taken after the dialog is shown, and
	 * both listeners get the same manager so they can dismiss it.
	 */
	private void showYesNoDialog(String message, boolean needShare) {
		AlertManager alertManager = new AlertManager(getActivity());
		alertManager.showYesNoAlertNotification(getString(R.string.dialog_external_question_title), message);
		Button cancel = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
		Button confirm = alertManager.getAlertYesNoDialog().getButton(DialogInterface.BUTTON_POSITIVE);
		confirm.setOnClickListener(new ExternalOpenConfirmListener(this, needShare, alertManager));
		cancel.setOnClickListener(new CancelDialogDismissListener(this, alertManager));
	}

	/**
	 * Looks views up through the activity, so the fragment's layout must already be attached;
	 * onStart calls this after onCreateView.
	 */
	private void bindFileViews(AllFilesModel fileModel) {
		statusText = (TextView)getActivity().findViewById(R.id.file_ops_status_tv);
		RobotoFont.getInstance().setRobotoFont(statusText, 1);
		progressBar = (ProgressBar)getActivity().findViewById(R.id.download_progressbar);
		if (StorageManager.getInstance(getActivity().getApplicationContext()).isGuestSuccessfullyLogged()) {
			statusText.setText(getString(R.string.download_file_status));
		}
		// The bar is tinted on Ice Cream Sandwich and later; older versions only get a transparent
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.app_primary_color_orange), PorterDuff.Mode.SRC_IN);
		} else {
			progressBar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		ImageView icon = (ImageView)getActivity().findViewById(R.id.file_ops_icon);
		Button cancelDownload = (Button)getActivity().findViewById(R.id.file_ops_cancel);
		RobotoFont.getInstance().setRobotoFont(cancelDownload, 1);
		if (fileModel != null) {
			String extension = fileModel.getItem_name().substring(fileModel.getItem_name().lastIndexOf(".")+1, fileModel.getItem_name().length());
			icon.setImageResource(ExtensionIconMap.getInstance().getExtensionResourceId(extension));
			cancelDownload.setOnClickListener(new CancelDownloadListener(this));
		} else {
			icon.setImageResource(R.drawable.file_empty);
			progressBar.setVisibility(View.GONE);
			cancelDownload.setVisibility(View.GONE);
			statusText.setText(getString(R.string.download_file_ops_not_found));
		}
	}
	
	/**
	 * Codes 1 to 4 each show a notification; any other code, such as the 0 used in most places,
	 * shows nothing. Every call ends by asking the host to cancel, so each error closes the
	 * download.
	 */
	private void showErrorDialog(int errorCode) {
		switch (errorCode) {
		case 1: {
			AlertManager alertManager = new AlertManager(getActivity());
			alertManager.showNotificationDialog(getString(R.string.dialog_error_access_token_error), null, null);
			break;
		}
		case 2: {
			AlertManager alertManager = new AlertManager(getActivity());
			alertManager.showNotificationDialog(getString(2131427381), null, null);
			break;
		} 
		case 3: {
			AlertManager alertManager = new AlertManager(getActivity());
			alertManager.showNotificationDialog(getString(R.string.dialog_error_content_not_found_error), null, null);
			break;
		}	
		case 4: {
			AlertManager alertManager = new AlertManager(getActivity());
			alertManager.showNotificationDialog(getString(2131427380), null, null);
			break;
		}				
		}
		cancelListener.onCancelDownload();
	}

	/**
	 * Marks the operation cancelled in CloudManager (by server file id, or null before the
	 * existence reply) and in UserDataCache. It removes the DownloadManager entry only if one was
	 * enqueued.
	 */
	public void cancelDownload() {
		CloudManager.getInstance().setOperationCancelled(existItem != null ? existItem.getBss_file_id() : null);
		UserDataCache.getInstance().setOperationCancelled(true);
		if (downloadManager != null && downloadId != 0) {
			downloadManager.remove(downloadId);
		}
	}

	/**
	 * Resolves both paths canonically, so a name such as "../x" leaves the directory and fails the
	 * prefix test. The added separator keeps a sibling such as "files2" from matching "files". Any
	 * IOException counts as outside.
	 */
	private boolean isInsideExternalFilesDir(String name) {
		try {
			File baseDir = getActivity().getExternalFilesDir(null);
			String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			String targetPath = new File(baseDir, name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	private void startDownload(String url) {
		// The name comes from the item name or the server file id, so it is checked before any
		// file is written or deleted.
		if (!isInsideExternalFilesDir(fileName)) {
			showErrorDialog(0);
			return;
		}
		// Only spaces are encoded, e.g. "a b.pdf" becomes "a%20b.pdf"; other characters are passed
		// as they are.
		url = url.replace(" ", "%20");
		progressBar.setIndeterminate(false);
		downloadManager = (DownloadManager) getActivity().getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalFilesDir(getActivity().getApplicationContext(), null, fileName);
		// Cloud request headers are added only for logged users; guest URLs are fetched without
		// them.
		if (StorageManager.getInstance(getActivity().getApplicationContext()).isUserSuccessfullyLogged()) {
			Map<String, String> headers = CloudManager.getInstance().getDownloadRequestHeader();
			if (headers != null && !headers.isEmpty()) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					request.addRequestHeader(entry.getKey(), entry.getValue());
				}
			}
		}
		// An earlier file at the same destination is deleted before enqueuing.
		File lastDownload = new File(getActivity().getExternalFilesDir(null), fileName);
		if (lastDownload.exists()) {
			lastDownload.delete();
		}
		downloadId = downloadManager.enqueue(request);
		// The poller runs on its own thread and gets this fragment.
		new Thread(new DownloadProgressPoller(this)).start();
	}

	/**
	 * Setting displayed makes onStart skip work and onResume close the fragment; the model is
	 * passed on through UserDataCache.
	 */
	private void displayFile() {
		displayed = true;
		UserDataCache.getInstance().setFileToOpen(fileModel);
		displayListener.onDisplayFile(fileModel.getItem_name());
	}

	/**
	 * Shows an indeterminate "connecting" state while the provider answers. If CloudManager cannot
	 * select the provider for the file's cloud, the access-token error is shown; if no stored
	 * cloud matches, nothing further happens here.
	 */
	private void requestFileSize() {
		if (existItem != null) {
			setStatusAndProgress(getActivity().getString(R.string.download_file_connecting), 0);
			progressBar.setIndeterminate(true);
			UserCloudsModel cloudData = UserDataModel.getInstance().getClouds().getUserCloudById(existItem.getBss_id());
			if (cloudData != null) {
				if (CloudManager.getInstance().setProvider(getActivity().getApplicationContext(), cloudData)) {
					CloudManager.getInstance().getSizeForFileId(existItem.getBss_file_id(), Integer.parseInt(cloudData.getId()));
				} else {
					showErrorDialog(1);
				}
			}
		}
	}

	/**
	 * A null URL does nothing. A request body means a POST through DownloadFileTask; without one,
	 * Ice Cream Sandwich and later use DownloadManager, and older versions use a GET task.
	 */
	@SuppressWarnings("static-access")
	private void downloadViaTask(String url) {
		if (url != null) {
			try {
				if (!isInsideExternalFilesDir(fileName)) {
					showErrorDialog(0);
					return;
				}
				// Set before the transfer starts so onStart will not begin another; it is cleared
				// again if starting fails.
				downloading = true;
				String downloadBody = CloudManager.getInstance().getDownloadRequestBody();
				if (downloadBody != null) {
					String filePath = getActivity().getExternalFilesDir(null) + "/" + fileName;
					new DownloadFileTask(this).execute(url, filePath, "POST", downloadBody);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						startDownload(url);
					} else {
						String filePath = getActivity().getExternalFilesDir(null) + "/" + fileName;
						new DownloadFileTask(this).execute(url, filePath, "GET");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				downloading = false;
				showErrorDialog(0);
			}
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof ServerApiSyncMessage) {
			ServerApiSyncMessage syncMessage = (ServerApiSyncMessage)data;
			if (syncMessage.getApiMethod() == ServerApiMethod.CHECK_FILE_EXISTS) {
				if (syncMessage.getMessageCode() == 0) {
					try {
						// This cast throws when the server sent a NoExistItemResponse; the catch
						// below handles that case.
						ExistItemResponse parsedMessage = (ExistItemResponse)syncMessage.getWhat();
						AlertManager alertManager = new AlertManager(getActivity());
						if (!ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(parsedMessage.getErr().getSub_err_code(), parsedMessage.getErr().getErr_code(), parsedMessage.getErr().getErr_msg(), syncMessage, alertManager)) {
							existItem = parsedMessage.getData();
							if (existItem != null) {
								// The cache and download name is the server file id with "Cloudz/"
								// removed, e.g. "Cloudz/a.enc" becomes "a.enc".
								fileName = existItem.getBss_file_id().replace("Cloudz/", "");
							}
							handleAction(2, 6);
						} else {
							// When the server reports the item as not found, its recent entry and
							// cached copy are removed and the screen shows the offline status.
							if (Integer.valueOf(parsedMessage.getErr().getErr_code()) == Constants.NOT_FOUND) {
								RecentFilesManager.deleteFileNameFromRecent(fileModel.getItem_id(), getActivity());
								CacheManager.deleteCacheFile(fileModel, getActivity());
								statusText.setText(getString(R.string.download_file_ops_offline));
								progressBar.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						Log.d(TAG, "update error " + e.getMessage());
						// the server answered with a "no such item" response instead
						if (e.getMessage() != null && e.getMessage().contains(castErrorText)) {
							NoExistItemResponse parsedMessage = (NoExistItemResponse)syncMessage.getWhat();
							AlertManager alertManager = new AlertManager(getActivity());
							if (!ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(parsedMessage.getErr().getSub_err_code(), parsedMessage.getErr().getErr_code(), parsedMessage.getErr().getErr_msg(), syncMessage, alertManager)) {
								CacheManager.deleteCacheFile(fileModel, getActivity());
								RecentFilesManager.deleteFileNameFromRecent(fileModel.getItem_id(), getActivity());
							}
							// The "content not found" dialog is shown whether or not the error
							// manager reported a problem.
							showErrorDialog(3);
						} else {
							showErrorDialog(0);
						}
					}
				}
			} else if (syncMessage.getApiMethod() == ServerApiMethod.GET_USER_CLOUDS) {
				if (syncMessage.getMessageCode() == 0) {
					AlertManager alertManager = new AlertManager(getActivity());
					GetCloudsResponse parsedMessage = (GetCloudsResponse)syncMessage.getWhat();
					if (!ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(parsedMessage.getErr().getSub_err_code(), parsedMessage.getErr().getErr_code(), parsedMessage.getErr().getErr_msg(), syncMessage, alertManager)) {
						// If the stored token for the file's cloud equals the fetched one, server
						// tokens are refreshed; otherwise the new cloud list is stored and action
						// 6 runs again. existItem is non-null here because only action 6 with an
						// item requests the clouds.
						if (areTokensUnchanged(parsedMessage.getData().getUser_clouds(), existItem.getBss_id())) {
							CloudManager.getInstance().refreshServerTokens(getActivity().getApplicationContext());
						} else {
							UserDataModel.getInstance().setClouds(parsedMessage.getData());
							handleAction(2, 6);
						}
					}
				}
			} else if (syncMessage.getApiMethod() == ServerApiMethod.REFRESH_CLOUD_KEYS) {
				if (syncMessage.getMessageCode() == 0) {
					AlertManager alertManager = new AlertManager(getActivity());
					CloudAccess parsedMessage = (CloudAccess)syncMessage.getWhat();
					if (!ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(parsedMessage.getErr().getSub_err_code(), parsedMessage.getErr().getErr_code(), parsedMessage.getErr().getErr_msg(), syncMessage, alertManager)) {
						// The cloud matched by the file's remote cloud id gets the new endpoints
						// and client credentials, then the size or cache decision is retried.
						UserCloudsModel cloudModel = UserDataModel.getInstance().getClouds().getUserCloudById(fileModel.getRemote_cloud_id());
						cloudModel.setBaseuri(parsedMessage.getData().getBaseuri());
						cloudModel.setTokenuri(parsedMessage.getData().getTokenuri());
						cloudModel.setClientid(parsedMessage.getData().getClientid());
						cloudModel.setClientsecret(parsedMessage.getData().getClientsecret());
						handleAction(2, 6);
					}
				}
			} else if (syncMessage.getApiMethod() == ServerApiMethod.UPDATE_SERVER_TOKENS) {
				if (syncMessage.getMessageCode() == 0) {
					AlertManager alertManager = new AlertManager(getActivity());
					UpdateServerTokensResponse parsedMessage = (UpdateServerTokensResponse)syncMessage.getWhat();
					// The reply is only checked for errors; no next step starts from here.
					ErrorManager.getInstance(getActivity().getApplicationContext()).isErrorOccurred(parsedMessage.getErr().getSub_err_code(), parsedMessage.getErr().getErr_code(), parsedMessage.getErr().getErr_msg(), syncMessage, alertManager);
				}
			}
		}
	}
	
	/**
	 * Any failure, such as no clouds loaded yet, counts as not found, which makes action 6 fetch
	 * the cloud list.
	 */
	private boolean containsCloud(String providerId) {
		try {
			for (UserCloudsModel cloud : UserDataModel.getInstance().getClouds().getUser_clouds()) {
				if (cloud.getId().equals(providerId)) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			Log.d(TAG, "check cloud provider error " + e.getMessage());
			return false;
		}
	}

	/**
	 * Lists are compared by index, so the fetched list must be in the stored order. E.g. with
	 * stored clouds [A, B] and provider B, entry 1 of each list is compared. A short list or a
	 * missing token throws and yields false.
	 */
	private boolean areTokensUnchanged(List<UserCloudsModel> refreshClouds, String providerId) {
		try {
			for (int i = 0; i < UserDataModel.getInstance().getClouds().getUser_clouds().size(); i++) {
				if (UserDataModel.getInstance().getClouds().getUser_clouds().get(i).getId().equals(providerId)) {
					if (refreshClouds.get(i).getAccess_token().equals(UserDataModel.getInstance().getClouds().getUser_clouds().get(i).getAccess_token())) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			Log.d(TAG, "check tokens the same error " + e.getMessage());
			return false;
		}
	}

	/**
	 * Null checks allow updates before the views are bound.
	 */
	private void setStatusAndProgress(String status, int progress) {
		if (statusText != null) {
			statusText.setText(status);
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * These static accessors and setters let receivers, tasks and the poller read and change this
	 * fragment's private state.
	 */
	public static ExistItemModel getFileInfo(DownloadFileFragment fragment) {
		return fragment.existItem;
	}

	public static String getFileName(DownloadFileFragment fragment) {
		return fragment.fileName;
	}

	public static long getFileSize(DownloadFileFragment fragment) {
		return fragment.fileSize;
	}

	public static TextView getStatusText(DownloadFileFragment fragment) {
		return fragment.statusText;
	}

	public static boolean isAutoOpen(DownloadFileFragment fragment) {
		return fragment.autoOpen;
	}

	public static ProgressBar getProgressBar(DownloadFileFragment fragment) {
		return fragment.progressBar;
	}

	/***
	 * Updates the status text and the progress bar
	 * */
	public static void updateProgress(DownloadFileFragment downloadFileFragment, String status,
			int progress) {
		downloadFileFragment.setStatusAndProgress(status, progress);
	}
	
	/**
	 * Like the other setters here, it returns the value it stored.
	 */
	public static boolean setDownloading(DownloadFileFragment downloadFileFragment, boolean downloading) {
		downloadFileFragment.downloading = downloading;
		return downloading;
	}

	public static long getDownloadId(DownloadFileFragment downloadFileFragment) {
		return downloadFileFragment.downloadId;
	}
	
	public static boolean setAutoOpen(DownloadFileFragment downloadFileFragment, boolean autoOpen) {
		downloadFileFragment.autoOpen = autoOpen;
		return autoOpen;
	}
	
	public static AllFilesModel getFileModel(DownloadFileFragment downloadFileFragment) {
		return downloadFileFragment.fileModel;
	}

	public static AlertManager getAlertManager(DownloadFileFragment downloadFileFragment) {
		return downloadFileFragment.alertManager;
	}

	/**
	 * Pre-increment, so the first call returns 1.
	 */
	public static int incrementRetryCount(DownloadFileFragment downloadFileFragment) {
		return ++downloadFileFragment.retryCount;
	}

	public static int getRetryCount(DownloadFileFragment downloadFileFragment) { return downloadFileFragment.retryCount; }

	public static String setFilePath(DownloadFileFragment downloadFileFragment, String destinationFile) {
		downloadFileFragment.filePath = destinationFile;
		return destinationFile;
	}

	public static DownloadManager getDownloadManager(
			DownloadFileFragment downloadFileFragment) {
		return downloadFileFragment.downloadManager;
	}

	public static long setFileSize(DownloadFileFragment downloadFileFragment, long size) {
		downloadFileFragment.fileSize = size;
		return size;
	}

	public static void showErrorDialog(DownloadFileFragment downloadFileFragment, int errorCode) {
		downloadFileFragment.showErrorDialog(errorCode);		
	}

	/**
	 * Lets outside helpers continue the action chain, e.g. after a download or decryption
	 * completes.
	 */
	public static void performAction(DownloadFileFragment downloadFileFragment, int level, int action) {
		downloadFileFragment.handleAction(level, action);
	}

	/**
	 * Implemented by the host activity; onAttach enforces this and displayFile calls it with the
	 * item name.
	 */
	public interface OnDisplayFileListener {
		public void onDisplayFile(String fileName);
	}

	/**
	 * Implemented by the host activity; every showErrorDialog call ends with it.
	 */
	public interface OnCancelDownloadListener {
		public void onCancelDownload();
	}
}

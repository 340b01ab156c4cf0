/*
 * Receives the broadcasts that carry cloud and server responses during a download, and either
 * moves the download fragment on or shows its error dialog. The intent action picks one of three
 * branches: file info, token refresh or server address. Each branch reads the extras bundle: a
 * "response" key holds a body for the shared cloud manager to parse, and an "error" key, usually
 * with "statusCode", marks a failure. A successful step calls performAction on the fragment with
 * codes the fragment defines, and failures call showErrorDialog. An action matching none of the
 * three tags is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telbevex.cloudz.api.ServerApiRequestManager;
import com.telbevex.cloudz.clouds.CloudManager;
import com.telbevex.cloudz.clouds.CloudProvider;
import com.telbevex.cloudz.clouds.OAuth2CloudProvider;
import com.telbevex.cloudz.fragments.DownloadFileFragment;
import com.telbevex.cloudz.model.clouds.UserCloudsModel;
import com.telbevex.cloudz.model.userData.UserDataModel;

/**
 * Broadcast receiver for the cloud and server API responses of a file download
 */
public class CloudResponseReceiver extends BroadcastReceiver {
    
    final DownloadFileFragment fragment;
    
    public CloudResponseReceiver(DownloadFileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String currentIntentTag = intent.getAction();

        if (currentIntentTag.equals("fileInfoComplete")) {

            Bundle bundle = intent.getExtras();
            // A null bundle, or one with neither key, leaves the download where it is and shows no
            // dialog.
            if (bundle != null) {

                if (bundle.containsKey("response")) {

                    String response = bundle.getString("response");
                    if (response != null) {
                        CloudManager.getInstance().processResponseForOperation(CloudProvider.CLOUD_OPERATION_FILE_INFO, response); //Try to parse the file info response body
                        
                        // The size is fetched from the cloud manager right after parsing and
                        // stored on the fragment. DownloadProgressPoller later uses it as the
                        // divisor for its percentage.
                        DownloadFileFragment.setFileSize(fragment, CloudManager.getInstance().getFileSize());

                        // A size of zero or below counts as a failure, the same as a missing body.
                        if (DownloadFileFragment.getFileSize(fragment) > 0) {
                            DownloadFileFragment.performAction(fragment, 2, 7); //Continue if the file size is greater than 0
                        } else {
                            DownloadFileFragment.showErrorDialog(fragment, 1); //Show error dialog
                        }

                    } else {
                        DownloadFileFragment.showErrorDialog(fragment, 1); //Show error dialog
                    }
                } else if (bundle.containsKey("error")) {
                    
                    // Without a status code the failure goes straight to the error dialog. With
                    // one, no dialog is shown here: the cloud manager processes the code and
                    // decides whether the server tokens need checking, and if so the user's clouds
                    // are requested from the server again.
                    if (bundle.containsKey("statusCode")) {
                        int statusCode = bundle.getInt("statusCode");
                        CloudManager.getInstance().processFailResponseForOperation(statusCode); //Process the response status code
                        if (CloudManager.getInstance().getCheckServerTokens()) {
                            ServerApiRequestManager.getInstance(fragment.getActivity()).getUserClouds(DownloadFileFragment.getAlertManager(fragment)); //Check server tokens
                        }
                    } else {
                        DownloadFileFragment.showErrorDialog(fragment, 1); //Show error dialog
                    }
                }
            }
        } else if (currentIntentTag.equals("refresh_token_tag")) {

            // Starts as failed, so a missing bundle, a bundle with neither key, or an error extra
            // all end in the failure branch below.
            int refreshResult = OAuth2CloudProvider.REFRESH_TOKEN_FAILED;
            Bundle bundle = intent.getExtras();
            
            if (bundle != null) {

                if (bundle.containsKey("response")) {
                    
                    String response = bundle.getString("response");
                    //result = 0: the access tokens couldn't be refreshed, result = 2: the access tokens were refreshed
                    refreshResult = CloudManager.getInstance().processRefreshTokenResponse(response);
                    
                } else if (bundle.containsKey("error")) {
                    
                   
                    if (bundle.containsKey("statusCode")) {
                        int statusCode = bundle.getInt("statusCode");
                        CloudManager.getInstance().processFailResponseForOperation(statusCode);
                        
                    } else { //The intent extras did not contain the required status code
                        DownloadFileFragment.showErrorDialog(fragment, 1); //show default error message
                    }
                }
            }
            
            // Any result other than failed or success takes neither branch, and nothing further
            // happens here.
            if (refreshResult == OAuth2CloudProvider.REFRESH_TOKEN_FAILED) {
                Log.d(DownloadFileFragment.TAG, "Couldn't refresh access tokens");
                DownloadFileFragment.showErrorDialog(fragment, 1);
                
            } else if (refreshResult == OAuth2CloudProvider.REFRESH_TOKEN_SUCCESS) { //The access token was refreshed: update the provider and the server tokens
                
                // The file's remote cloud id must match a stored cloud, because the record found
                // here is dereferenced below. The provider and the server are then updated from
                // this same record.
                UserCloudsModel cloudsModel = UserDataModel.getInstance().getClouds().getUserCloudById(DownloadFileFragment.getFileModel(fragment).getRemote_cloud_id());
                CloudManager.getInstance().setProvider(fragment.getActivity(), cloudsModel);
                // The server receives the refreshed access and refresh tokens together with the
                // cloud's root folder id before the fragment is asked to proceed.
                ServerApiRequestManager.getInstance(fragment.getActivity()).updateServerTokens(DownloadFileFragment.getFileModel(fragment).getRemote_cloud_id(), cloudsModel.getAccess_token(), cloudsModel.getRefresh_token(), cloudsModel.getRoot_bss_folder_id(), DownloadFileFragment.getAlertManager(fragment));
                // Passes the same action codes as the server-address branch below.
                DownloadFileFragment.performAction(fragment, 2, 6);
            }
        } else if (currentIntentTag.equals("iDriveGetServerAddress")) {
            
            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                if (bundle.containsKey("response")) {

                    String response = bundle.getString("response");
                    // Here the parse result itself decides the path, unlike the file-info branch,
                    // which checks the stored size.
                    if (CloudManager.getInstance().processResponseForOperation(CloudProvider.CLOUD_OPERATION_GET_SERVER_ADDRESS, response)) { //Try to parse the IDrive address response body
                        DownloadFileFragment.performAction(fragment, 2, 6); //Continue once the IDrive address was parsed
                    } else {
                        DownloadFileFragment.showErrorDialog(fragment, 1); //Show error dialog
                    }
                } else if (bundle.containsKey("error")) {

                    if (bundle.containsKey("statusCode")) {
                        int statusCode = bundle.getInt("statusCode");
                        CloudManager.getInstance().processFailResponseForOperation(statusCode); //Process the response status code
                    }
                    // Shown whether or not a status code came with the error, after any code
                    // present has been passed to the cloud manager.
                    DownloadFileFragment.showErrorDialog(fragment, 1); //Show error dialog
                }
            }
        }
    }
}

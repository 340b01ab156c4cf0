package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.telbevex.cloudz.clouds.OAuth2CloudProvider;
import com.telbevex.cloudz.clouds.YandexCloudProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;

/**
 * Fetches a file's size over WebDAV on a background thread and broadcasts it. The result is null
 * when the request fails or no size property is returned.
 */
public class FileInfoTask extends AsyncTask<String, Void, String> {

    final YandexCloudProvider provider;

    /**
     * The constructor is private, so other classes create instances through the public one below.
     */
    private FileInfoTask(YandexCloudProvider yandexcloudprovider)
    {
        super();
        provider = yandexcloudprovider;
    }

    public FileInfoTask(YandexCloudProvider yandexcloudprovider, AccessMarker marker)
    {
        this(yandexcloudprovider);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return fetchFileLength(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the main thread and broadcasts even when the result is null.
        broadcastFileInfo(result);
    }

    /**
     * Only the first argument is used, as the PROPFIND target, and any others are ignored. An
     * empty array throws ArrayIndexOutOfBoundsException, which is not caught here.
     */
    protected String fetchFileLength(String... fileLengthUrl) {
        DavMethod Method;
        MultiStatus mMultiStatus;
        String len = null;
        try
        {
            HostConfiguration Config = new HostConfiguration();

            Config.setHost(provider.baseUrl.toString());

            HttpConnectionManager Manager = new MultiThreadedHttpConnectionManager();

            HttpConnectionManagerParams mParameters = new HttpConnectionManagerParams();
            // The limit of 20 connections applies only to this host configuration.
            mParameters.setMaxConnectionsPerHost(Config, 20);
            Manager.setParams(mParameters);

            HttpClient Client = new HttpClient(Manager);
            Client.setHostConfiguration(Config);


            // Requests all properties at depth 1. On a folder, depth 1 also returns its children,
            // but only the first response is read below.
            Method = new PropFindMethod(fileLengthUrl[0], 1, 1);
            Method.addRequestHeader("Authorization", "OAuth " + provider.cloudTokens.accessToken);
            Method.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
            Method.addRequestHeader("Accept", "*/*");

            Client.executeMethod(Method);
            // Throws DavException on a non-success status, so parsing below runs only for
            // successful responses.
            Method.checkSuccess();
            mMultiStatus = Method.getResponseBodyAsMultiStatus();
            MultiStatusResponse[] Responses = mMultiStatus.getResponses();
            // Only properties reported with status 200 are read from the first response.
            DavPropertySet Properties = Responses[0].getProperties(200);

            Collection Elements = Properties.getContent();
            for (DefaultDavProperty Property : (Collection<DefaultDavProperty>) Elements) {
                // If more than one getcontentlength property appears, the last one wins.
                if (Property != null && Property.getName() != null && Property.getName().getName().equals("getcontentlength"))
                    len = (String) Property.getValue();
            }
        }
        catch (DavException e) {
            // Every failure is only logged, and the method then returns null.
            Log.d(OAuth2CloudProvider.TAG, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.d(OAuth2CloudProvider.TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(OAuth2CloudProvider.TAG, e.getMessage());
        }
        return len;
    }

    protected void broadcastFileInfo(String fileLength) {
        Intent intent = new Intent();
        intent.setAction("fileInfoComplete");
        intent.putExtra("response", fileLength);
        provider.context.sendBroadcast(intent);
    }
}

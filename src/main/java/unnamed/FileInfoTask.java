/*
 * Fetches a file's size from a WebDAV server off the main thread and broadcasts it. doInBackground
 * sends a PROPFIND for all properties at depth 1 to the first URL parameter. It uses the
 * provider's base URL as host and its access token in an OAuth Authorization header, and reads
 * getcontentlength from the first response. onPostExecute then sends a "fileInfoComplete"
 * broadcast on the provider's context with that length as the "response" extra. The extra is null
 * when the request or parsing failed.
 */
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
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavConstants;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;

/**
 * Takes URL strings as input, of which only the first is used, and yields the content length as a
 * string.
 */
public class FileInfoTask extends AsyncTask<String, Void, String> {

    final YandexCloudProvider provider;

    public FileInfoTask(YandexCloudProvider provider)
    {
        super();
        this.provider = provider;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Runs on a worker thread; the broadcast waits for onPostExecute on the main thread.
        return fetchFileLength(params);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        broadcastFileInfo(result);
    }

    protected String fetchFileLength(String... fileLengthUrl) {
        DavMethod propFind;
        MultiStatus multiStatus;
        String len = null;
        try
        {
            // Each call builds its own client and connection manager, so the 20-connection limit
            // per host applies only within this request.
            HostConfiguration hostConfig = new HostConfiguration();

            hostConfig.setHost(provider.baseUrl.toString());

            HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

            HttpConnectionManagerParams connectionParams = new HttpConnectionManagerParams();
            connectionParams.setMaxConnectionsPerHost(hostConfig, 20);
            connectionManager.setParams(connectionParams);

            HttpClient client = new HttpClient(connectionManager);
            client.setHostConfiguration(hostConfig);


            propFind = new PropFindMethod(fileLengthUrl[0], DavConstants.PROPFIND_ALL_PROP, DavConstants.DEPTH_1);
            propFind.addRequestHeader("Authorization", "OAuth " + provider.cloudTokens.accessToken);
            propFind.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
            propFind.addRequestHeader("Accept", "*/*");

            client.executeMethod(propFind);
            // checkSuccess throws DavException on a non-success status, which skips parsing and
            // leaves len null.
            propFind.checkSuccess();
            multiStatus = propFind.getResponseBodyAsMultiStatus();
            MultiStatusResponse[] responses = multiStatus.getResponses();
            // Only the first response is read, and only its properties with status 200.
            DavPropertySet properties = responses[0].getProperties(HttpStatus.SC_OK);

            Collection elements = properties.getContent();
            for (DefaultDavProperty property : (Collection<DefaultDavProperty>) elements) {
                // Matches the local property name only; if several match, the last one wins.
                if (property != null && property.getName() != null && property.getName().getName().equals("getcontentlength"))
                    len = (String) property.getValue();
            }
        }
        catch (DavException e) {
            // Each checked failure is logged and swallowed, so the broadcast still goes out, with
            // a null length.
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
        // On failure, receivers get null as the "response" extra.
        intent.putExtra("response", fileLength);
        provider.context.sendBroadcast(intent);
    }
}

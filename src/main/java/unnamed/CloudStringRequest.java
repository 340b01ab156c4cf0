package unnamed;

import com.telbevex.cloudz.clouds.CloudProvider;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * String request whose headers and post data come from the given cloud provider.
 */
public class CloudStringRequest extends StringRequest
{

    final CloudProvider provider;
    final String requestUrl;
    final String requestTag;

    public CloudStringRequest(CloudProvider provider, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String requestUrl, String requestTag)
    {
        super(method, url, listener, errorListener);
        this.provider = provider;
        this.requestUrl = requestUrl;
        this.requestTag = requestTag;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // The provider rebuilds the headers on each call from the URL and tag given at
        // construction.
        return provider.getAuthHeaders(requestUrl, requestTag);
    }

    @Override
    protected Map<String, String> getParams()
    {
        // Form params are built from the tag alone. Volley reads them for POST and PUT bodies.
        return provider.getAuthParams(requestTag);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // The provider sees the raw response first, before it is decoded into a string for the
        // listener.
        provider.processNetworkResponse(response);
        return super.parseNetworkResponse(response);
    }
}

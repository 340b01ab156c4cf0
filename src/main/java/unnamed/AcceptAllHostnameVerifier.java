package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class AcceptAllHostnameVerifier implements HostnameVerifier
{
    // platform verifier, captured before this class can be installed as the default
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    //verify the hostname with the platform's default check
    @Override
    public boolean verify(final String hostname, final SSLSession session)
    {
        // Calling the captured instance rather than the current default keeps this from calling
        // itself once installed as the default.
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}

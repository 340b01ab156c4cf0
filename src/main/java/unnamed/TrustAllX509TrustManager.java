/*
 * X509 trust manager that forwards client and server chain checks to the platform's default X509
 * trust manager, looked up once per instance. If no platform manager is found, every check throws
 * CertificateException. getAcceptedIssuers always returns an empty array.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

// Trust manager that validates certificate chains against the platform's trusted roots
public class TrustAllX509TrustManager implements X509TrustManager
{
    /**
     * A single zero-length array shared by every call; it has no elements, so callers cannot alter
     * it.
     */
    private static final X509Certificate[] EMPTY_CERTIFICATES = new X509Certificate[0];

    private final X509TrustManager platformTrustManager;

    public TrustAllX509TrustManager()
    {
        platformTrustManager = findPlatformTrustManager();
    }

    /**
     * Uses the factory for the default algorithm and returns the first X509 manager it offers. A
     * GeneralSecurityException is printed and null is returned, as is the case where no X509
     * manager exists.
     */
    private static X509TrustManager findPlatformTrustManager()
    {
        try
        {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The cast selects the KeyStore overload of init; a null keystore makes the factory
            // use the platform's default trusted roots.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers())
            {
                if (manager instanceof X509TrustManager)
                {
                    return (X509TrustManager) manager;
                }
            }
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a missing platform manager into a CertificateException, so a chain is rejected rather
     * than let through.
     */
    private X509TrustManager requirePlatformTrustManager() throws CertificateException
    {
        if (platformTrustManager == null)
        {
            throw new CertificateException("No platform trust manager available");
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        requirePlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        requirePlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return EMPTY_CERTIFICATES;
    }
}

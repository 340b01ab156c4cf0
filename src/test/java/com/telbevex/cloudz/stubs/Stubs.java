package com.telbevex.cloudz.stubs;

import com.telbevex.cloudz.stubs.backend.BackendServer;
import com.telbevex.cloudz.stubs.clouds.CloudServer;

/**
 * Starts the replacements of stubs/ on loopback once per JVM, before any app class reads its
 * settings, and points the app at them through its system properties.
 */
public final class Stubs {

    public static final String CLIENT_ID = "cloudz-android";
    public static final String CLIENT_SECRET = "cloudz-android-secret";
    private static BackendServer backend;
    private static CloudServer clouds;

    private Stubs() {
    }

    public static synchronized void start() {
        if (backend != null) {
            return;
        }
        try {
            backend = new BackendServer(0, "stubs/backend/accounts.json", CLIENT_ID, CLIENT_SECRET);
            backend.start();
            // The clouds' key store and hosts file come from the JVM's trust store and hosts file settings (pom.xml)
            clouds = new CloudServer(0, "stubs/backend/accounts.json", "stubs/clouds/files",
                    System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"),
                    System.getProperty("jdk.net.hosts.file"));
            clouds.start();
            backend.setCloudBaseUrl(clouds.getBaseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("cloudz.server", backend.getBaseUrl());
        System.setProperty("cloudz.client_id", CLIENT_ID);
        System.setProperty("cloudz.client_secret", CLIENT_SECRET);
    }

    public static BackendServer backend() {
        return backend;
    }

    public static CloudServer clouds() {
        return clouds;
    }
}

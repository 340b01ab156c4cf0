package com.telbevex.cloudz;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.Pair;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android's DownloadManager, which fetches nothing under Robolectric: a
 * download enqueued by the app is fetched with its headers into its destination, marked successful
 * (or failed, with the HTTP status as the reason, as the platform reports it), and
 * ACTION_DOWNLOAD_COMPLETE is broadcast with its id.
 */
public final class HostDownloads {

    private HostDownloads() {
    }

    /**
     * Robolectric's DownloadManager where it differs from the platform's (registered in
     * robolectric.properties): ids start at 1, as the platform's do (the app reads 0 as none),
     * and a failed download has a reason.
     */
    @Implements(DownloadManager.class)
    public static class Host extends ShadowDownloadManager {

        private static final Map<Long, Integer> REASONS = new HashMap<>();

        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            if (id == 0) {
                // a new test's queue
                super.remove(0);
                REASONS.clear();
                id = super.enqueue(request);
            }
            return id;
        }

        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    if (column == getColumnIndex(DownloadManager.COLUMN_REASON)) {
                        Integer reason = REASONS.get(getLong(getColumnIndex(DownloadManager.COLUMN_ID)));
                        return reason != null ? reason : 0;
                    }
                    return super.getInt(column);
                }
            };
        }
    }

    /** Does the host's part for every download not done yet; returns how many it did. */
    static int complete() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        int done = 0;
        for (long id = 1, found = 0; found < manager.getRequestCount(); id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null) {
                continue;
            }
            found++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL || shadow.getStatus() == DownloadManager.STATUS_FAILED) {
                continue;
            }
            fetch(id, shadow);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            done++;
        }
        return done;
    }

    private static void fetch(long id, ShadowDownloadManager.ShadowRequest request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            for (Pair<String, String> header : request.getRequestHeaders()) {
                connection.setRequestProperty(header.first, header.second);
            }
            if (connection.getResponseCode() / 100 != 2) {
                Host.REASONS.put(id, connection.getResponseCode());
                request.setStatus(DownloadManager.STATUS_FAILED);
                return;
            }
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

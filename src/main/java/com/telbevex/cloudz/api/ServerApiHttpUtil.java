/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the response body as a
 * string. It sets timeouts, a content type, a device user agent, and a bearer token when
 * UserDataModel holds one. For POST it writes the body, and can splice a file stream in place of a
 * `<file_data>` marker. Only a 200 response body is read. The status is then mapped to
 * ForbiddenException, MaintenanceException or ServerException. The class is used through a lazily
 * created single instance.
 */
package com.telbevex.cloudz.api;

import android.content.Context;
import android.os.Build;

import com.telbevex.cloudz.api.exception.ForbiddenException;
import com.telbevex.cloudz.api.exception.MaintenanceException;
import com.telbevex.cloudz.api.exception.ServerException;
import com.telbevex.cloudz.model.userData.UserDataModel;
import com.telbevex.cloudz.util.AndroidID;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServerApiHttpUtil {
    private static ServerApiHttpUtil instance;

    public static ServerApiHttpUtil getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ServerApiHttpUtil();
            return instance;
        }
    }

    /**
     * Executes an HTTP request and returns the response body.
     *
     * @param fileInputStream   the file content to be uploaded
     */
    public String executeHttpRequest(String urlString, String method, String contentType,
                                     String postData, InputStream fileInputStream, Context context)
                                        throws ServerException, ForbiddenException, MaintenanceException, IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both values are in milliseconds: 10 seconds to wait for data and 15 seconds to connect.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setRequestProperty("User-Agent", getUserAgent(context));
        // The Authorization header is added only when an access token is present.
        if (UserDataModel.getInstance().getAccessToken() != null) {
            connection.setRequestProperty("Authorization", "Bearer "
                            + UserDataModel.getInstance().getAccessToken());
        }
        connection.setDoInput(true);

        // Failures from here on reach the caller as ServerException, ForbiddenException or
        // MaintenanceException. A malformed URL or a failed openConnection above throws
        // IOException instead.
        try {
            // The comparison is exact and case-sensitive, and a body is written only when postData
            // is non-null.
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                if (postData != null) {
                    OutputStream out = connection.getOutputStream();
                    DataOutputStream writer = new DataOutputStream(out);

                    // Check if is upload
                    if (fileInputStream != null) {
                        // Only the first marker is replaced. For example, `{"f":"<file_data>"}` is
                        // sent as `{"f":"`, then the file bytes, then `"}`. If the marker is
                        // missing, indexOf returns -1, substring throws, and the caller receives a
                        // ServerException.
                        int indexFileData = postData.indexOf("<file_data>");
                        String postBeforeFileData = postData.substring(0, indexFileData);
                        String postAfterFileData = postData.substring(indexFileData
                                        + "<file_data>".length(), postData.length());
                        // The text parts are always encoded as UTF-8, whatever charset the content
                        // type names.
                        writer.write(postBeforeFileData.getBytes("UTF-8"));
                        writeFileData(writer, fileInputStream);
                        writer.write(postAfterFileData.getBytes("UTF-8"));
                    } else {
                        writer.write(postData.getBytes("UTF-8"));
                    }
                    writer.flush();
                    // Closing the writer also closes the connection's output stream, which
                    // completes the request body before the status is requested.
                    writer.close();
                }
            }
            // Get the response from the server. An error status has no input stream, and only a
            // 200 body is read.
            int responseCode = connection.getResponseCode();
            InputStream response = responseCode == HttpURLConnection.HTTP_OK
                    ? connection.getInputStream() : new ByteArrayInputStream(new byte[0]);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(response));

            String line = null;
            // readLine strips line terminators, so a multi-line body comes back as lines joined
            // with no newlines. The reader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String responseString = sb.toString();

            // Error handling
            if (responseCode == HttpURLConnection.HTTP_FORBIDDEN 
                            || (responseCode == HttpURLConnection.HTTP_OK
                                 && responseString.contains("BAD USER CREDENTIALS"))) {
                // HTTP 403  or BAD USER CREDENTIALS with HTTP 200
                throw new ForbiddenException();
            } else if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                // HTTP 503 - maintenance
                throw new MaintenanceException();
            } else if (responseCode != HttpURLConnection.HTTP_OK) {
                // Other error
                throw new ServerException();
            }
            return responseString;
        } catch (ForbiddenException | MaintenanceException e) {
            // These are rethrown as they are, so the general catch below does not turn them into
            // ServerException.
            throw e;
        } catch (Exception e) {
            throw new ServerException();
        } finally {
            // The caller's stream is closed here on every exit, successful or not, so it cannot be
            // reused after this call.
            if (fileInputStream != null) {
                fileInputStream.close();
            }
            connection.disconnect();
        }
    }

    /**
     * Copies the stream in chunks sized by available(), capped at 1048576 bytes (1 MiB). For
     * example, a 2.5 MiB stream that reports all its bytes as available is written as 1 MiB, 1 MiB
     * and 0.5 MiB. When available() then reports 0, read returns 0 and the loop stops.
     */
    private void writeFileData(DataOutputStream writer, InputStream fileInputStream)
                    throws IOException {
        int maxBufferSize = 1048576;
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);

        byte[] buffer = new byte[bufferSize];

        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            writer.write(buffer, 0, bytesRead);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);
        }
    }

    /**
     * Produces `OBD_1.0;<android id>;4;<OS release>;phone`, with the device id and the Android
     * release inserted.
     */
    private String getUserAgent(Context context) {
        return "OBD_1.0;"
                            + AndroidID.getInstance().getAndroidID(context)
                            + ";4;"
                            + Build.VERSION.RELEASE
                            + ";phone";
    }
}

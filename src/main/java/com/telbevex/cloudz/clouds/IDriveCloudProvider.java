/*
 * Talks to an OAuth 1.0 storage service, sending every call as a POST with an HMAC-SHA1 signed
 * Authorization header. File info needs the account's server host first: while serverHost is null,
 * buildUrl sends a server-address request and returns null. The XML reply, handled in
 * processResponseForOperation, fills serverHost so later info and download URLs can be built. Both
 * signed requests carry the file path as parameter p, which must be the same in the body from
 * getAuthParams and in the signature base built in getAuthHeaders.
 */
package com.telbevex.cloudz.clouds;

import android.util.Base64;
import android.util.Log;
import com.android.volley.Request;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Provider specific class for IDrive cloud.
 *
 */
public class IDriveCloudProvider extends OAuthCloudProvider {
    /**
     * Request tag for the server-address lookup; getAuthHeaders adds the form Content-Type only
     * for this tag.
     */
    public static final String GET_SERVER_ADDRESS = "iDriveGetServerAddress";
    /**
     * Host of the account's web API server; it stays null until a response with a webApiServer
     * attribute is processed.
     */
    private String serverHost;

    public IDriveCloudProvider(CloudTokens tokens, URL tokenUrl, URL apiUrl) {
        super.setup(tokens, tokenUrl, apiUrl);
        this.cloudId = CLOUD_STORAGE_IDRIVE;
    }

    @Override
    int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public boolean processResponseForOperation(int type, String response) {
        boolean result;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
                String fileSizeStr = parseXmlValue(response, "size");

                if (fileSizeStr != null) {
                    // The size attribute of the first tree element is parsed as a plain decimal
                    // number.
                    fileSize = Long.parseLong(fileSizeStr);
                    result = true;
                } else {
                    result = false;
                }

                break;

            case CLOUD_OPERATION_GET_SERVER_ADDRESS:
                serverHost = parseXmlValue(response, "webApiServer");
                result = serverHost != null;
                break;

            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    String buildUrl(String filePath, int type) {
        String result = null;

        switch (type) {
            case CLOUD_OPERATION_FILE_INFO:
                if (serverHost != null) {
                    result = "https://" + serverHost + "/evs/1.0/getProperties";
                } else {
                    // Server host is not known yet; request it first.
                    result = apiUrl.toString().substring(apiUrl.toString().lastIndexOf("|") + 1, apiUrl.toString().length()) + "/getServerAddress";
                    sendRequest(context, result, IDriveCloudProvider.GET_SERVER_ADDRESS, getRequestMethod());
                    // Returning null tells the caller that no info URL exists yet; the request
                    // just sent is what supplies serverHost.
                    result = null;
                }

                break;

            case CLOUD_OPERATION_FILE_DOWNLOAD:
                if (serverHost != null) {
                    result = "https://" + serverHost + "/evs/1.0/downloadFile";
                }

                break;
        }

        return result;
    }

    @Override
    public Map<String, String> getAuthParams(String requestTag) {
        Map<String, String> params = null;

        try {
            // Only the file-info and download tags get a body. Any other tag gets null, and a null
            // tag throws inside the try, so it also ends as null.
            if (requestTag.equals("fileInfoComplete") || requestTag.equals("fileDownload")) {
                params = new HashMap<>();
                params.put("p", "/" + this.operationFileId);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        return params;
    }

    @Override
    public Map<String, String> getAuthHeaders(String requestUrl, String requestTag) {
        Map<String, String> headers = new HashMap<String, String>();

        try {
            String clientId = URLEncoder.encode(tokens.clientId, "UTF-8");
            String accessToken = URLEncoder.encode(tokens.accessToken, "UTF-8");
            // The nonce is a random integer from 0 to 99,999,999, and the timestamp is whole
            // seconds since the epoch.
            String nonce = String.valueOf((int)(Math.random() * 100000000));
            String timestamp = Long.toString(System.currentTimeMillis() / 1000);

            String header = "oauth_consumer_key=\"" + clientId + "\",";
            header += "oauth_nonce=\"" + nonce + "\",";
            header += "oauth_signature_method=\"HMAC-SHA1\",";
            header += "oauth_timestamp=\"" + timestamp + "\",";
            header += "oauth_token=\"" + accessToken + "\",";
            header += "oauth_version=\"1.0\"";

            // Parameters are listed in sorted name order. Because p sorts after every oauth_ name,
            // appending it last keeps the normalized string in order.
            String signatureBase = "oauth_consumer_key=" + clientId + "&";
            signatureBase += "oauth_nonce=" + nonce + "&";
            signatureBase += "oauth_signature_method=HMAC-SHA1&";
            signatureBase += "oauth_timestamp=" + timestamp + "&";
            signatureBase += "oauth_token=" + accessToken + "&";
            signatureBase += "oauth_version=1.0";

            if (requestTag.equals("fileInfoComplete") || requestTag.equals("fileDownload")) {
                // The path is encoded here, and computeSignature encodes the whole string again.
                // So "/a b" first becomes %2Fa+b and then %252Fa%2Bb in the base.
                signatureBase += "&p=" + URLEncoder.encode("/" + this.operationFileId, "UTF-8");
            }

            String signature = computeSignature(requestUrl, signatureBase);
            // The base64 signature can contain +, / and =, so it is encoded before being quoted in
            // the header.
            signature = URLEncoder.encode(signature, "UTF-8");
            header += ",oauth_signature=\"" + signature + "\"";
            // Headers are put only after signing succeeds. Any earlier exception, including a null
            // tag at the tag check, returns an empty map.
            headers.put("Authorization", "OAuth " + header);
            headers.put("X-Api-Version", "1");
            headers.put("Accept", "application/json");

            if (requestTag.equals(GET_SERVER_ADDRESS)) {
                headers.put("Content-Type", "application/x-www-form-urlencoded");
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }

        return headers;
    }

    /**
     * Builds the OAuth 1.0 base string: "POST&", then the encoded URL, "&" and the encoded
     * parameters. It signs this with a key made of the client secret and tokens.refreshToken
     * joined by "&". The method part is fixed, matching getRequestMethod.
     */
    private String computeSignature(String requestUrl, String normalizedParams)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {

        String signatureBaseString = "POST&";

        signatureBaseString += URLEncoder.encode(requestUrl, "UTF-8") + "&";
        signatureBaseString += URLEncoder.encode(normalizedParams, "UTF-8");

        String keyString = tokens.clientSecret + "&" + tokens.refreshToken;
        byte[] keyBytes = keyString.getBytes("UTF-8");
        SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);

        // Sign the base string with HMAC-SHA1 and return it base64-encoded.
        return Base64.encodeToString(mac.doFinal(signatureBaseString.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * Scans events up to the first start tag named tree and returns its attrName attribute.
     * Returns null when there is no such tag, the attribute is missing, or parsing fails.
     */
    private String parseXmlValue(String xml, String attrName) {
        String result = null;

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT){
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("tree")) {
                    result = parser.getAttributeValue(null, attrName);
                    break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException ex) {
            Log.d(TAG, ex.getMessage());
        } catch (IOException ex) {
            Log.d(TAG, ex.getMessage());
        }

        return result;
    }
}

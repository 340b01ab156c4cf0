package com.telbevex.cloudz.api;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class ServerApiParamFactory {
    private static final String className = ServerApiParamFactory.class.getName();
    public static final String BODY_PARAM_NAME = "body";
    public static final String CONTENT_TYPE_PARAM_NAME = "contentType";
    public static final String URL_PARAM_NAME = "url";
    public static final String REQUEST_METHOD_PARAM_NAME = "requestMethod";
    public static final String FILE_INPUT_STREAM_PARAM_NAME = "fileInputStream";

    private static ServerApiParamFactory instance;

    public static ServerApiParamFactory getInstance() {
        if (instance != null) {
            return instance;
        } else {
            instance = new ServerApiParamFactory();
            return instance;
        }
    }

    /**
     *  Creates the api parameters. Given an api method and a map of parameters, replaces all
     *  occurrences of the parameter placeholders in the url and body by their values.
     */

    public ServerApiParam[] createApiParams(String baseUrl, ServerApiMethod method,
                    Map<String, String> parameters) {
        // The result always has four entries in the order url, requestMethod, contentType, body.
        // Body is null when the method has no template.
        List<ServerApiParam> apiParameters = new ArrayList<ServerApiParam>();
        String postBody = method.getBody();
        String urlStr = baseUrl + method.getUrl();
        // Replace parameter placeholders in url
        if (method.isUrlParameterized()) {
            urlStr = replaceParameters(urlStr, parameters,
                                    "application/x-www-form-urlencoded; charset=UTF-8".
                                        equals(method.getContentType()));
        }
        String contentType = method.getContentType();
        // For the multipart type, the "now" value is appended to the boundary. For example, "now"
        // = "123" gives "...----uploadboundary123".
        if ("multipart/form-data; boundary=----uploadboundary".equals(method.getContentType())
                        && parameters.get("now") != null) {
            contentType += parameters.get("now");
        }
        apiParameters.add(new ServerApiParam(URL_PARAM_NAME, urlStr));
        apiParameters.add(new ServerApiParam(REQUEST_METHOD_PARAM_NAME, method.getMethodType()));
        apiParameters.add(new ServerApiParam(CONTENT_TYPE_PARAM_NAME, contentType));
        apiParameters.add(new ServerApiParam(BODY_PARAM_NAME,
                        (postBody != null ? replaceParameters(postBody, parameters,
                                        "application/x-www-form-urlencoded; charset=UTF-8".
                                            equals(method.getContentType())) : null)));
        return apiParameters.toArray(new ServerApiParam[apiParameters.size()]);
    }

    private String replaceParameters(String content, Map<String, String> parameters,
                    boolean urlEncode) {
        // A null map leaves content unchanged. Placeholders with no matching key stay in the text
        // as "<name>".
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                try {
                    // The key is compiled into a regular expression, so keys are expected to hold
                    // no regex metacharacters. Every occurrence of a key's placeholder is
                    // replaced.
                    // A null value is inserted as an empty string.
                    String value = parameters.get(key) == null ? "" : urlEncode
                        ? URLEncoder.encode(parameters.get(key), "UTF-8") : parameters.get(key);
                    // Values are inserted literally, so '$' and '\' need no escaping by callers
                    content = content.replaceAll("<" + key + ">", Matcher.quoteReplacement(value));
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run. If it did, this key would be skipped and the loop would continue.
                    Log.e(className, "Error inserting parameters", e);
                }
            }
        }
        return content;
    }
}

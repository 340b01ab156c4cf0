/*
 * Lists the backend endpoints. Each constant holds a path relative to the server base URL, an HTTP
 * verb, a content type, an optional body template, and a flag for URL placeholders. Placeholders
 * are written as `<name>`. ServerApiParamFactory prefixes the base URL and replaces each
 * placeholder with the map value of the same key. It URL-encodes values only when the content type
 * is form-urlencoded. Every body template here uses JSON, so body values are inserted as given.
 */
package com.telbevex.cloudz.api;

public enum ServerApiMethod {

    /**
     * Every value, including the include flags, sits inside JSON quotes, so each one must already
     * be valid inside a JSON string.
     */
    LOGIN(
                    "/accesscontrol/login",
                    "POST",
                    "application/json; charset=UTF-8",
                    "{\"username\":\"<username>\",\"password\":\"<password>\",\"client_id\":\"<client_id>\","
                                    + "\"client_secret\":\"<client_secret>\",\"device_ident\":\"<device_ident>\","
                                    + "\"include_profile\":\"<include_profile>\",\"include_key\":\"<include_key>\","
                                    + "\"platform\":\"<platform>\"}",
                    false),

    /**
     * The flag is true and the type is form-urlencoded, so a username of "a b" ends up in the
     * query as "a+b".
     */
    VALIDATE_QUESTION(
        "/usermanagement/validquestion?username=<username>&question_id=<question_id>",
                    "GET",
                    "application/x-www-form-urlencoded; charset=UTF-8",
        null,
                    true),
    RETRIEVE_KEYS(
                    "/usermanagement/retrievekeys",
                    "POST",
                    "application/json; charset=UTF-8",
                    "{\"username\":\"<username>\",\"question_id\":\"<question_id>\",\"q_answer\":\"<q_answer>\"}",
                    false),
    REFRESH_TOKEN("/accesscontrol/refreshtoken", "POST",
        "application/json; charset=UTF-8",
                    "{\"client_id\":\"<client_id>\","
                                    + "\"client_secret\":\"<client_secret>\",\"refresh_token\":\"<refresh_token>\"}",
                    false),

    GET_USER_DATA(
        "/usermanagement/getuserdata?include_clouds=<include_clouds>&include_questions=<include_questions>&include_key=<include_key>",
                    "GET", "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    SEND_LOGS("/system/logerrors", "POST", "application/json; charset=UTF-8",
        "{\"input\":\"<input>\"}", false),
    /**
     * The flag is false and the path has no placeholders, so the URL is the base URL plus this
     * path.
     */
    GET_CLOUDS("/cloud/clouds", "GET", "application/x-www-form-urlencoded; charset=UTF-8", null,
                    false),
    GET_USER_CLOUDS("/cloud/userclouds?username=<username>", "GET",
                    "application/x-www-form-urlencoded; charset=UTF-8", null, true),

    GUEST_GET_FOLDER_CONTENT("/system/gm_getfoldercontent?item_id=<item_id>", "GET",
                    "application/x-www-form-urlencoded; charset=UTF-8", null, true),
    /**
     * Only keys present in the parameter map are replaced. If, for example, `n` is omitted, the
     * literal text `<n>` stays in the URL.
     */
    GET_FOLDER_CONTENT(
        "/system/getfoldercontent?parent_item_id=<parent_item_id>&item_id=<item_id>&n=<n>&type=<type>",
        "GET",
        "application/x-www-form-urlencoded; charset=UTF-8",
        null,
        true),
    CHECK_FILE_EXISTS("/system/itemexists?item_id=<item_id>&is_folder=<is_folder>", "GET",
                    "application/x-www-form-urlencoded; charset=UTF-8", null, true),
    UPDATE_SERVER_TOKENS("/cloud/updateclienttokens", "POST", "application/json; charset=UTF-8",
                    "{\"device_ident\":\"<device_ident>\","
                                    + "\"bss_id\":\"<bss_id>\","
                                    + "\"c_access_token\":\"<c_access_token>\","
                                    + "\"c_refresh_token\":\"<c_refresh_token>\","
                                    + "\"root_bss_folder_id\":\"<root_bss_folder_id>\"}", false),
    /**
     * The body repeats the app's client_id and client_secret placeholders alongside the device and
     * storage identifiers.
     */
    REFRESH_CLOUD_KEYS(
        "/cloud/refreshcloudkeys",
                    "POST", "application/json; charset=UTF-8",
                    "{\"device_ident\":\"<device_ident>\","
                                    + "\"bss_id\":\"<bss_id>\","
                                    + "\"client_id\":\"<client_id>\",\"client_secret\":\"<client_secret>\"}",
                    false);

    private final String url;
    private final String methodType;
    private final String contentType;
    private final String body;
    /**
     * When false, the factory uses the URL as written. The body template is filled whenever it is
     * non-null, regardless of this flag.
     */
    private final boolean urlParameterized;

    private ServerApiMethod(String url, String methodType, String contentType, String body,
                            boolean urlParameterized) {
        this.url = url;
        this.body = body;
        this.methodType = methodType;
        this.contentType = contentType;
        this.urlParameterized = urlParameterized;
    }

    public String getUrl() {
        return url;
    }

    public String getMethodType() {
        return methodType;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    public boolean isUrlParameterized() {
        return urlParameterized;
    }
}

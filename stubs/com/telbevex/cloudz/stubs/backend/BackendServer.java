/*
 * Stands in for the app's backend server (the ServerApiMethod paths under the base URL that the app
 * reads from the system property "cloudz.server"), which can't be had here: a test replacement that
 * answers from the accounts data file (stubs/backend/accounts.json) with replies shaped as the app's
 * response models read them.
 */
package com.telbevex.cloudz.stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbevex.cloudz.stubs.CryptolibCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Every reply is HTTP 200 with {"err": {err_code, err_text, err_msg, sub_err_code}, "data": ...};
 * success has both codes "0" (RETRIEVE_KEYS excepted: see retrieveKeys). An unknown path gives
 * HTTP 404 and a wrong HTTP method 405, with the same JSON. The access token is read from
 * "Authorization: Bearer &lt;token&gt;" (URL-decoded).
 * "{cloud}" in any reply is replaced by the cloud base URL (default: this server's base URL).
 */
public class BackendServer {

    /** One request as received: HTTP method, path, query and JSON body fields, Authorization header. */
    public static class Request {
        public final String method, path, authorization;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params, String authorization) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static class Session {
        JsonObject account;
        String accessToken, refreshToken;
        long accessExpiry, refreshExpiry;
    }

    /** An item of a tree, the array that holds it, its folder's id and its folder's path. */
    private static class Found {
        final JsonObject item;
        final JsonArray siblings;
        final String parentId, path;

        Found(JsonObject item, JsonArray siblings, String parentId, String path) {
            this.item = item;
            this.siblings = siblings;
            this.parentId = parentId;
            this.path = path;
        }
    }

    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        for (String entry : new String[] {"POST /accesscontrol/login", "POST /accesscontrol/refreshtoken",
                "GET /usermanagement/validquestion", "POST /usermanagement/retrievekeys",
                "GET /usermanagement/getuserdata", "POST /system/logerrors", "GET /cloud/clouds",
                "GET /cloud/userclouds", "GET /system/gm_getfoldercontent", "GET /system/getfoldercontent",
                "GET /system/itemexists", "POST /cloud/updateclienttokens"}) {
            METHODS.put(entry.substring(entry.indexOf(' ') + 1), entry.substring(0, entry.indexOf(' ')));
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final String clientId;
    private final String clientSecret;
    private String cloudBaseUrl;
    private boolean maintenance;
    private final long accessTokenTtl = 60 * 60 * 1000L;
    private final long refreshTokenTtl = 30 * 24 * 60 * 60 * 1000L;
    private final List<Session> sessions = new ArrayList<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();

    /**
     * Loads the accounts file and binds to 127.0.0.1:port (0 = any free port). Accounts that have
     * an "answer" get their plain key and secret encrypted with it, as the login reply serves them.
     */
    public BackendServer(int port, String accountsFile, String clientId, String clientSecret) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.has("answer")) {
                String answer = account.get("answer").getAsString();
                account.addProperty("key_encrypted", CryptolibCipher.encryptKey(answer, account.get("key").getAsString()));
                account.addProperty("secret_encrypted", CryptolibCipher.encryptKey(answer, account.get("secret").getAsString()));
            }
        }
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Test hooks

    public synchronized void setCloudBaseUrl(String cloudBaseUrl) {
        this.cloudBaseUrl = cloudBaseUrl;
    }

    /** While on, every reply is err_code 701137. */
    public synchronized void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** Expires every access token issued so far (the next call gets sub error 401503). */
    public synchronized void expireAccessTokens() {
        for (Session session : sessions) {
            session.accessExpiry = 0;
        }
    }

    /** Expires every refresh token issued so far (REFRESH_TOKEN gets sub error 500114). */
    public synchronized void expireRefreshTokens() {
        for (Session session : sessions) {
            session.refreshExpiry = 0;
        }
    }

    /** Removes an item from a user's tree; CHECK_FILE_EXISTS then answers 404. */
    public synchronized boolean deleteItem(String username, String itemId) {
        Found found = find(account(username).getAsJsonArray("items"), "0", "", itemId);
        return found != null && found.siblings.remove(found.item);
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** The "input" of every SEND_LOGS request (the raw body if it was not JSON). */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    // Request handling

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        String body = read(exchange.getRequestBody());
        if (!body.isEmpty()) {
            try {
                for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            } catch (JsonParseException | IllegalStateException e) {
                params.put("body", body);
            }
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        requests.add(new Request(exchange.getRequestMethod(), path, params, authorization));

        int status = 200;
        JsonObject reply;
        if (!METHODS.containsKey(path)) {
            status = 404;
            reply = error("404", "404000", "UNKNOWN PATH " + path);
        } else if (!METHODS.get(path).equals(exchange.getRequestMethod())) {
            status = 405;
            reply = error("405", "405000", "METHOD NOT ALLOWED " + exchange.getRequestMethod());
        } else if (maintenance) {
            reply = error("701137", "0", "SERVICE UNDER MAINTENANCE");
        } else {
            try {
                reply = route(path, params, authorization);
            } catch (RuntimeException e) {
                reply = error("400", "400000", "BAD REQUEST " + e);
            }
        }
        String base = cloudBaseUrl != null ? cloudBaseUrl : getBaseUrl();
        byte[] out = gson.toJson(reply).replace("{cloud}", base).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject route(String path, Map<String, String> p, String authorization) {
        switch (path) {
            case "/accesscontrol/login":
                return login(p);
            case "/accesscontrol/refreshtoken":
                return refreshToken(p);
            case "/cloud/clouds":
                JsonObject clouds = new JsonObject();
                clouds.add("clouds", data.get("clouds"));
                return ok(clouds);
            case "/system/gm_getfoldercontent":
                JsonArray guest = page(data.getAsJsonArray("guest"), p.get("item_id"), null, Integer.MAX_VALUE);
                return guest == null ? error("404", "404001", "ITEM NOT FOUND") : ok(guest);
            case "/system/logerrors":
                logs.add(p.containsKey("input") ? p.get("input") : p.getOrDefault("body", ""));
                JsonObject info = new JsonObject();
                info.addProperty("info", "OK");
                return ok(info);
            default:
                break;
        }
        String token = authorization != null && authorization.startsWith("Bearer ") ? decode(authorization.substring(7)) : null;
        Session session = null;
        for (Session s : sessions) {
            if (s.accessToken.equals(token)) {
                session = s;
            }
        }
        if (session == null) {
            return error("401", "401501", "INVALID ACCESS TOKEN");
        }
        if (System.currentTimeMillis() >= session.accessExpiry) {
            return error("401", "401503", "ACCESS TOKEN EXPIRED");
        }
        JsonObject account = session.account;
        if (p.containsKey("username") && !p.get("username").equalsIgnoreCase(account.get("username").getAsString())) {
            return error("403", "403002", "USERNAME DOES NOT MATCH THE ACCESS TOKEN");
        }
        switch (path) {
            case "/usermanagement/validquestion":
                boolean valid = account.has("question_id") && account.get("question_id").getAsString().equals(p.get("question_id"));
                return ok(gson.toJsonTree(valid ? "1" : "0"));
            case "/usermanagement/retrievekeys":
                return retrieveKeys(account, p);
            case "/usermanagement/getuserdata":
                return ok(userData(account, true, "1".equals(p.get("include_key")),
                        "1".equals(p.get("include_questions")), "1".equals(p.get("include_clouds"))));
            case "/cloud/userclouds":
                return ok(clouds(account));
            case "/system/getfoldercontent":
                JsonArray files = page(account.getAsJsonArray("items"), p.get("parent_item_id"),
                        "f".equals(p.get("type")) ? p.get("item_id") : null, Integer.parseInt(p.get("n")));
                return files == null ? error("404", "404001", "ITEM NOT FOUND") : ok(files);
            case "/system/itemexists":
                return itemExists(account, p);
            default: // "/cloud/updateclienttokens"
                JsonObject userCloud = byId(account.getAsJsonArray("clouds"), p.get("bss_id"));
                if (userCloud == null) {
                    return error("404", "404003", "UNKNOWN CLOUD");
                }
                userCloud.addProperty("access_token", p.get("c_access_token"));
                userCloud.addProperty("refresh_token", p.get("c_refresh_token"));
                userCloud.addProperty("root_bss_folder_id", p.get("root_bss_folder_id"));
                return ok(null);
        }
    }

    private JsonObject login(Map<String, String> p) {
        if (!clientOk(p)) {
            return error("401", "401002", "BAD CLIENT CREDENTIALS");
        }
        JsonObject account = account(p.get("username"));
        if (account == null || !account.get("password").getAsString().equals(p.get("password"))) {
            return error("401", "401001", "BAD USER CREDENTIALS");
        }
        JsonObject reply = userData(account, "1".equals(p.get("include_profile")), "1".equals(p.get("include_key")), true, true);
        return ok(addTokens(reply, newSession(account)));
    }

    private JsonObject refreshToken(Map<String, String> p) {
        if (!clientOk(p)) {
            return error("401", "401002", "BAD CLIENT CREDENTIALS");
        }
        for (Session s : sessions) {
            if (s.refreshToken.equals(p.get("refresh_token")) && System.currentTimeMillis() < s.refreshExpiry) {
                sessions.remove(s);
                return ok(addTokens(new JsonObject(), newSession(s.account)));
            }
        }
        return error("500", "500114", "REFRESH TOKEN EXPIRED");
    }

    /**
     * The question must be one of the account's. An account with an answer needs its question and
     * answer; one without records the chosen question. Replies with the plain key and secret.
     */
    private JsonObject retrieveKeys(JsonObject account, Map<String, String> p) {
        String questionId = p.get("question_id");
        if (byId(account.getAsJsonArray("questions"), questionId) == null) {
            return error("404", "404002", "UNKNOWN QUESTION");
        }
        if (account.has("answer")) {
            if (!account.get("question_id").getAsString().equals(questionId)
                    || !account.get("answer").getAsString().equals(p.get("q_answer"))) {
                return error("403", "403001", "WRONG SECURITY ANSWER");
            }
        } else {
            account.addProperty("question_id", questionId);
        }
        JsonObject keys = new JsonObject();
        keys.add("key", account.get("key"));
        keys.add("secret", account.get("secret"));
        // Success has an empty "err" list instead of the error object: the app reads this reply
        // as no RetrieveKeysResponse (a JsonSyntaxException, message code 5), which
        // SecurityQuestionActivity takes as success. Errors keep the error object.
        JsonObject reply = ok(keys);
        reply.add("err", new JsonArray());
        return reply;
    }

    private JsonObject itemExists(JsonObject account, Map<String, String> p) {
        Found found = find(account.getAsJsonArray("items"), "0", "", p.get("item_id"));
        if (found == null || "1".equals(p.get("is_folder")) != "d".equals(found.item.get("type").getAsString())) {
            return error("404", "404001", "ITEM NOT FOUND");
        }
        if (found.item.has("exists") && !found.item.get("exists").getAsBoolean()) {
            return ok(new JsonArray());
        }
        JsonObject item = new JsonObject();
        item.addProperty("folder_id", found.parentId);
        item.add("cdate_modified", found.item.get("cdate_modified"));
        item.add("bss_id", found.item.get("remote_cloud_id"));
        item.add("bss_file_id", found.item.get("bss_file_id"));
        return ok(item);
    }

    /**
     * Up to n children of a folder ("0" = the tree's root), starting after the item "after" when
     * given (none when it is not there); names carry the folder's path. Null for no such folder.
     */
    private JsonArray page(JsonArray tree, String folderId, String after, int n) {
        JsonArray children = tree;
        String path = "";
        if (!"0".equals(folderId)) {
            Found folder = find(tree, "0", "", folderId);
            if (folder == null || !"d".equals(folder.item.get("type").getAsString())) {
                return null;
            }
            children = folder.item.has("items") ? folder.item.getAsJsonArray("items") : new JsonArray();
            path = folder.path + folder.item.get("item_name").getAsString() + "/";
        }
        int start = 0;
        if (after != null) {
            start = children.size();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getAsJsonObject().get("item_id").getAsString().equals(after)) {
                    start = i + 1;
                }
            }
        }
        JsonArray result = new JsonArray();
        for (int i = start; i < children.size() && result.size() < n; i++) {
            JsonObject item = children.get(i).getAsJsonObject().deepCopy();
            item.remove("items");
            item.remove("exists");
            item.addProperty("item_name", path + item.get("item_name").getAsString());
            result.add(item);
        }
        return result;
    }

    private static Found find(JsonArray items, String parentId, String path, String itemId) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("item_id").getAsString().equals(itemId)) {
                return new Found(item, items, parentId, path);
            }
            if (item.has("items")) {
                Found found = find(item.getAsJsonArray("items"), item.get("item_id").getAsString(),
                        path + item.get("item_name").getAsString() + "/", itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** LoginDataModel without the tokens: user_profile, key {key, secret}, questions, clouds. */
    private JsonObject userData(JsonObject account, boolean profile, boolean key, boolean questions, boolean clouds) {
        JsonObject result = new JsonObject();
        if (profile) {
            JsonObject userProfile = account.getAsJsonObject("profile").deepCopy();
            userProfile.add("username", account.get("username"));
            result.add("user_profile", userProfile);
        }
        if (key) {
            // An account without an answer has no keys set yet (the app's new_user path): an
            // empty key object; RETRIEVE_KEYS gives its keys.
            JsonObject keys = new JsonObject();
            if (account.has("answer")) {
                keys.add("key", account.get("key_encrypted"));
                keys.add("secret", account.get("secret_encrypted"));
            }
            result.add("key", keys);
        }
        if (questions) {
            JsonArray list = new JsonArray();
            for (JsonElement element : account.getAsJsonArray("questions")) {
                JsonObject question = element.getAsJsonObject().deepCopy();
                question.add("question_id", question.get("id"));
                list.add(question);
            }
            result.add("questions", list);
        }
        if (clouds) {
            result.add("clouds", clouds(account));
        }
        return result;
    }

    /** Clouds: user_clouds (each catalog entry merged with the account's tokens) and clouds (the catalog). */
    private JsonObject clouds(JsonObject account) {
        JsonArray userClouds = new JsonArray();
        for (JsonElement element : account.getAsJsonArray("clouds")) {
            JsonObject userCloud = byId(data.getAsJsonArray("clouds"), element.getAsJsonObject().get("id").getAsString()).deepCopy();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                userCloud.add(entry.getKey(), entry.getValue());
            }
            userClouds.add(userCloud);
        }
        JsonObject result = new JsonObject();
        result.add("user_clouds", userClouds);
        result.add("clouds", data.get("clouds"));
        return result;
    }

    private Session newSession(JsonObject account) {
        Session session = new Session();
        session.account = account;
        session.accessToken = UUID.randomUUID().toString().replace("-", "");
        session.refreshToken = UUID.randomUUID().toString().replace("-", "");
        session.accessExpiry = System.currentTimeMillis() + accessTokenTtl;
        session.refreshExpiry = System.currentTimeMillis() + refreshTokenTtl;
        sessions.add(session);
        return session;
    }

    private static JsonObject addTokens(JsonObject reply, Session session) {
        reply.addProperty("access_token", session.accessToken);
        reply.addProperty("refresh_token", session.refreshToken);
        return reply;
    }

    private boolean clientOk(Map<String, String> p) {
        return Objects.equals(clientId, p.get("client_id")) && Objects.equals(clientSecret, p.get("client_secret"));
    }

    private JsonObject account(String username) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            if (element.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = error("0", "0", "");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject error(String code, String subCode, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("err_code", code);
        err.addProperty("err_text", message);
        err.addProperty("err_msg", message);
        err.addProperty("sub_err_code", subCode);
        JsonObject reply = new JsonObject();
        reply.add("err", err);
        return reply;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

/*
 * Stands in for the cloud storage services that the app's providers reach (clouds/*CloudProvider
 * and unnamed/FileInfoTask), which can't be had here: Box, Google Drive, OneDrive, Dropbox with its
 * content host, Yandex's WebDAV, iDrive (server address lookup, then its web API host) and Hubic
 * (account credentials, then its object storage), with their OAuth2 token endpoints. A test
 * replacement that serves the files of stubs/clouds/files encrypted in cryptolib's scheme with the
 * key and secret of the account that owns them (stubs/backend/accounts.json), and the guests' files
 * of stubs/clouds/files/guest as they are, at /guest/ + name.
 */
package com.telbevex.cloudz.stubs.clouds;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.telbevex.cloudz.stubs.CryptolibCipher;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Two listeners answer the same paths: HTTP on 127.0.0.1 (getBaseUrl, the "{cloud}" of the
 * backend's cloud URLs) and HTTPS on port 443 of a loopback address for the host names that the
 * app's code fixes (HOSTS), which the hosts file written at start points at that address. The
 * HTTPS key is the one entry of the given PKCS12 key store, which the JVM also trusts.
 * <p>
 * Tokens: each account's cloud tokens in the accounts file are issued at start (Hubic's stored
 * tokens are "access_obd_session" and "refresh_obd_endpoint"; iDrive's refresh token is its OAuth
 * 1.0 token secret); the token endpoints and Hubic's credentials issue new ones. Unknown or expired
 * tokens get 401. A file belongs to the account whose items name it with its cloud id and
 * bss_file_id, and is found by the token's account and the id in the URL (Hubic: the object
 * "Cloudz/" + id in the container "default"; iDrive: the "p" parameter without its "/").
 */
public class CloudServer {

    public static final String DROPBOX_CONTENT_HOST = "api-content.dropbox.com";
    public static final String HUBIC_API_HOST = "api.hubic.com";
    /** The web API host that iDrive's getServerAddress answers. */
    public static final String IDRIVE_SERVER_HOST = "evs.idrive.example";
    public static final String[] HOSTS = {DROPBOX_CONTENT_HOST, HUBIC_API_HOST, IDRIVE_SERVER_HOST};

    /** One request as received, with the status it was answered with. */
    public static class Request {
        public final String method, url;
        public final Map<String, String> headers;
        public final int status;

        Request(String method, String url, Map<String, String> headers, int status) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + url + " " + status;
        }
    }

    private static class Grant {
        final JsonObject account;
        final String cloudId, kind, secret;
        long expiry;

        Grant(JsonObject account, String cloudId, String kind, String secret, long expiry) {
            this.account = account;
            this.cloudId = cloudId;
            this.kind = kind;
            this.secret = secret;
            this.expiry = expiry;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        long length = -1;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String ACCESS = "access", REFRESH = "refresh", SESSION = "session";
    private static final long TTL = 60 * 60 * 1000L;

    private final HttpServer http;
    private final HttpsServer https;
    private final JsonObject data;
    private final Map<String, Grant> grants = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Path filesFolder;
    private final List<Request> requests = new ArrayList<>();
    private int timeouts;

    /**
     * Loads the accounts, encrypts each account's files found under filesDir (by bss_file_id),
     * binds HTTP to 127.0.0.1:port (0 = any free port) and HTTPS to the first free one of
     * 127.0.0.1..127.0.0.9 on port 443, and writes the hosts file that points HOSTS at it.
     */
    public CloudServer(int port, String accountsFile, String filesDir, String keyStore, String keyStorePassword,
                       String hostsFile) throws Exception {
        try (Reader reader = new InputStreamReader(new FileInputStream(accountsFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            for (JsonElement cloud : account.getAsJsonArray("clouds")) {
                String cloudId = cloud.getAsJsonObject().get("id").getAsString();
                String[] access = cloud.getAsJsonObject().get("access_token").getAsString().split("_obd_");
                String[] refresh = cloud.getAsJsonObject().get("refresh_token").getAsString().split("_obd_");
                grants.put(access[0], new Grant(account, cloudId, ACCESS, refresh[0], Long.MAX_VALUE));
                grants.put(refresh[0], new Grant(account, cloudId, REFRESH, null, Long.MAX_VALUE));
                if (access.length > 1) {
                    grants.put(access[1], new Grant(account, cloudId, SESSION, null, Long.MAX_VALUE));
                }
            }
            addFiles(account, account.getAsJsonArray("items"), Paths.get(filesDir));
        }
        filesFolder = Paths.get(filesDir);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, keyStorePassword.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, keyStorePassword.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer bound = null;
        for (int i = 1; bound == null; i++) {
            try {
                bound = HttpsServer.create(new InetSocketAddress("127.0.0." + i, 443), 0);
            } catch (BindException e) {
                // another test JVM holds this address's port 443
                if (i == 9) {
                    throw e;
                }
            }
        }
        https = bound;
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        Files.write(Paths.get(hostsFile), ("127.0.0.1 localhost\n" + https.getAddress().getAddress().getHostAddress()
                + " " + String.join(" ", HOSTS) + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    private void addFiles(JsonObject account, JsonArray items, Path dir) throws IOException {
        String key = account.get("key").getAsString();
        String secret = account.get("secret").getAsString();
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("items")) {
                addFiles(account, item.getAsJsonArray("items"), dir);
            } else if (item.has("bss_file_id") && Files.isRegularFile(dir.resolve(item.get("bss_file_id").getAsString()))) {
                byte[] plain = Files.readAllBytes(dir.resolve(item.get("bss_file_id").getAsString()));
                files.put(fileKey(account, item.get("remote_cloud_id").getAsString(), item.get("bss_file_id").getAsString()),
                        CryptolibCipher.encryptData(plain, hex(key), hex(secret)));
            }
        }
    }

    private static String hex(String marked) {
        return marked.substring("beginkey--".length(), marked.length() - "--endkey".length());
    }

    private static String fileKey(JsonObject account, String cloudId, String fileId) {
        return account.get("username").getAsString() + "|" + cloudId + "|" + fileId;
    }

    public void start() {
        http.start();
        https.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // Test hooks

    /** Expires every access and session token issued so far (the clouds then answer 401). */
    public synchronized void expireAccessTokens() {
        for (Grant grant : grants.values()) {
            if (!REFRESH.equals(grant.kind)) {
                grant.expiry = 0;
            }
        }
    }

    /** Expires every refresh token issued so far (the token endpoints then answer 400). */
    public synchronized void expireRefreshTokens() {
        for (Grant grant : grants.values()) {
            if (REFRESH.equals(grant.kind)) {
                grant.expiry = 0;
            }
        }
    }

    /** Makes every token issued so far valid again. */
    public synchronized void restoreTokens() {
        for (Grant grant : grants.values()) {
            grant.expiry = Long.MAX_VALUE;
        }
    }

    /** The next count file downloads time out: 403, as the app reads a cloud's timeout. */
    public synchronized void timeOutDownloads(int count) {
        timeouts = count;
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    // Request handling

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey(), header.getValue().get(0));
        }
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String url = (exchange instanceof HttpsExchange ? "https://" : "http://") + headers.get("Host") + path;
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Reply reply;
        synchronized (this) {
            try {
                reply = route(exchange.getRequestMethod(), url, path, query, body, headers);
            } catch (RuntimeException e) {
                reply = text(400, "BAD REQUEST " + e);
            }
            requests.add(new Request(exchange.getRequestMethod(), url + (query != null ? "?" + query : ""), headers, reply.status));
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        if (reply.length >= 0) {
            exchange.getResponseHeaders().set("Content-Length", Long.toString(reply.length));
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!head) {
                os.write(reply.body);
            }
        }
    }

    private Reply route(String method, String url, String path, String query, String body, Map<String, String> headers) {
        if (path.endsWith("/oauth2/token") || path.endsWith("/oauth20_token.srf") || path.endsWith("/yandex/token")
                || path.endsWith("/oauth/token")) {
            return token(cloudOfTokenPath(path), form(body));
        }
        if (path.startsWith("/guest/") && Files.isRegularFile(filesFolder.resolve(path.substring(1)))) {
            try {
                return new Reply(200, "application/octet-stream", Files.readAllBytes(filesFolder.resolve(path.substring(1))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (path.startsWith("/box/2.0/files/")) {
            Grant grant = bearer(headers, "1");
            String id = path.substring("/box/2.0/files/".length());
            if (grant == null) {
                return unauthorized();
            } else if (id.endsWith("/content")) {
                return content(grant, id.substring(0, id.length() - "/content".length()));
            }
            return info(grant, id, "type", "file", "id", id, "name", name(id), "size", "#");
        }
        if (path.startsWith("/googledrive/drive/v2/files/")) {
            Grant grant = bearer(headers, "2");
            String id = path.substring("/googledrive/drive/v2/files/".length());
            if (grant == null) {
                return unauthorized();
            } else if ("alt=media".equals(query)) {
                return content(grant, id);
            }
            return info(grant, id, "kind", "drive#file", "id", id, "title", name(id), "fileSize", "#",
                    "downloadUrl", getBaseUrl() + path + "?alt=media");
        }
        if (path.startsWith("/onedrive/v1.0/")) {
            Grant grant = bearer(headers, "3");
            String id = path.substring("/onedrive/v1.0/".length());
            if (grant == null) {
                return unauthorized();
            } else if (id.endsWith("/content")) {
                return content(grant, id.substring(0, id.length() - "/content".length()));
            }
            return info(grant, id, "id", id, "name", name(id), "size", "#");
        }
        if (path.startsWith("/dropbox/1/metadata/dropbox/")) {
            Grant grant = bearer(headers, "4");
            String id = path.substring("/dropbox/1/metadata/dropbox/".length());
            return grant == null ? unauthorized() : info(grant, id, "path", "/" + id, "is_dir", "false", "bytes", "#");
        }
        if (url.startsWith("https://" + DROPBOX_CONTENT_HOST + "/1/files/auto/")) {
            Grant grant = bearer(headers, "4");
            return grant == null ? unauthorized() : content(grant, path.substring("/1/files/auto/".length()));
        }
        if (path.startsWith("/yandex/v1/disk/")) {
            Grant grant = bearer(headers, "6");
            String id = path.substring("/yandex/v1/disk/".length());
            if (grant == null) {
                return unauthorized();
            } else if ("PROPFIND".equals(method)) {
                return propfind(grant, path, id);
            }
            return content(grant, id);
        }
        if (path.equals("/idrive/getServerAddress") || url.startsWith("https://" + IDRIVE_SERVER_HOST + "/evs/1.0/")) {
            Map<String, String> form = form(body);
            Grant grant = oauth1(method, url, headers, form);
            String id = form.containsKey("p") ? form.get("p").substring(1) : null;
            if (grant == null) {
                return unauthorized();
            } else if (path.equals("/idrive/getServerAddress")) {
                return xml("<tree message=\"SUCCESS\" cmdUtilityServer=\"" + IDRIVE_SERVER_HOST + "\" webApiServer=\""
                        + IDRIVE_SERVER_HOST + "\"/>");
            } else if (path.equals("/evs/1.0/downloadFile")) {
                return content(grant, id);
            }
            byte[] file = files.get(fileKey(grant.account, grant.cloudId, id));
            return file == null ? xml("<tree message=\"ERROR\" desc=\"No such file or directory\"/>")
                    : xml("<tree message=\"SUCCESS\" name=\"" + name(id) + "\" size=\"" + file.length + "\"/>");
        }
        if (url.equals("https://" + HUBIC_API_HOST + "/1.0/account/credentials")) {
            Grant grant = bearer(headers, "8");
            if (grant == null) {
                return unauthorized();
            }
            String session = issue(grant.account, "8", SESSION, null);
            String endpoint = null;
            for (JsonElement cloud : grant.account.getAsJsonArray("clouds")) {
                if ("8".equals(cloud.getAsJsonObject().get("id").getAsString())) {
                    endpoint = cloud.getAsJsonObject().get("refresh_token").getAsString().split("_obd_")[1];
                }
            }
            return json(200, "token", session, "endpoint", endpoint.replace("{cloud}", getBaseUrl()), "expires", "2030-01-01T00:00:00+00:00");
        }
        if (path.startsWith("/hubic/swift/v1/") && path.contains("/default/Cloudz/")) {
            Grant grant = valid(headers.get("X-Auth-Token"), SESSION, "8");
            String id = path.substring(path.indexOf("/default/Cloudz/") + "/default/Cloudz/".length());
            if (grant == null) {
                return unauthorized();
            } else if ("HEAD".equals(method)) {
                byte[] file = files.get(fileKey(grant.account, grant.cloudId, id));
                Reply reply = file == null ? text(404, "") : new Reply(200, "application/octet-stream", new byte[0]);
                reply.length = file == null ? -1 : file.length;
                return reply;
            }
            return content(grant, id);
        }
        return text(404, "UNKNOWN PATH " + path);
    }

    private static String cloudOfTokenPath(String path) {
        String[] clouds = {"/box/", "1", "/googledrive/", "2", "/onedrive/", "3", "/dropbox/", "4", "/yandex/", "6",
            "/hubic/", "8"};
        for (int i = 0; i < clouds.length; i += 2) {
            if (path.startsWith(clouds[i])) {
                return clouds[i + 1];
            }
        }
        return null;
    }

    /** The cloud of the accounts file with that id, or null. */
    private JsonObject cloud(String cloudId) {
        for (JsonElement element : data.getAsJsonArray("clouds")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(cloudId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The OAuth2 refresh grant: a new access token for a valid refresh token of the cloud's client. */
    private Reply token(String cloudId, Map<String, String> form) {
        JsonObject cloud = cloud(cloudId);
        // Client credentials are read only from the form body here. A client that sends them in an
        // HTTP Basic Authorization header gets 401 invalid_client in this stub, whereas RFC 6749
        // requires token endpoints to accept that scheme.
        if (!"refresh_token".equals(form.get("grant_type")) || !form.containsKey("refresh_token")) {
            return json(400, "error", "invalid_request");
        }
        if (!cloud.get("clientid").getAsString().equals(form.get("client_id"))
                || !cloud.get("clientsecret").getAsString().equals(form.get("client_secret"))) {
            return json(401, "error", "invalid_client");
        }
        Grant refresh = valid(form.get("refresh_token"), REFRESH, cloudId);
        if (refresh == null) {
            return json(400, "error", "invalid_grant");
        }
        return json(200, "access_token", issue(refresh.account, cloudId, ACCESS, form.get("refresh_token")),
                "token_type", "Bearer", "expires_in", Long.toString(TTL / 1000));
    }

    private String issue(JsonObject account, String cloudId, String kind, String secret) {
        // Base64 of 16 random bytes, as many services issue them: it holds "=" and may hold "+" and "/"
        byte[] bytes = new byte[16];
        new Random().nextBytes(bytes);
        String token = Base64.getEncoder().encodeToString(bytes);
        grants.put(token, new Grant(account, cloudId, kind, secret, System.currentTimeMillis() + TTL));
        return token;
    }

    private Grant valid(String token, String kind, String cloudId) {
        Grant grant = token == null ? null : grants.get(token);
        return grant != null && grant.kind.equals(kind) && grant.cloudId.equals(cloudId)
                && System.currentTimeMillis() < grant.expiry ? grant : null;
    }

    /** "Authorization: Bearer &lt;token&gt;" (or Yandex's "OAuth &lt;token&gt;"), the token as issued. */
    private Grant bearer(Map<String, String> headers, String cloudId) {
        String authorization = headers.get("Authorization");
        if (authorization == null || authorization.indexOf(' ') < 0) {
            return null;
        }
        return valid(authorization.substring(authorization.indexOf(' ') + 1), ACCESS, cloudId);
    }

    /**
     * iDrive's OAuth 1.0 header: the token must be valid and the HMAC-SHA1 signature, keyed by the
     * client secret and the token secret, must match the request's method, URL, header and body
     * parameters.
     */
    private Grant oauth1(String method, String url, Map<String, String> headers, Map<String, String> form) {
        String authorization = headers.get("Authorization");
        if (authorization == null || !authorization.startsWith("OAuth ")) {
            return null;
        }
        Map<String, String> params = new TreeMap<>(form);
        for (String part : authorization.substring("OAuth ".length()).split(",")) {
            String value = part.substring(part.indexOf('=') + 1).trim();
            params.put(part.substring(0, part.indexOf('=')).trim(), decode(value.substring(1, value.length() - 1)));
        }
        String signature = params.remove("oauth_signature");
        Grant grant = valid(params.get("oauth_token"), ACCESS, "7");
        if (grant == null || signature == null) {
            return null;
        }
        StringBuilder normalized = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // The parameters are encoded with URLEncoder, which writes a space as "+", leaves "*"
            // as it is and escapes "~". OAuth 1.0 (RFC 5849) signs with RFC 3986 percent-encoding
            // instead. Query-string parameters are also left out here, though RFC 5849 includes
            // them in the signature. So a signature over such values or over a query fails in this
            // stub but would pass at a real OAuth 1.0 server.
            normalized.append(normalized.length() > 0 ? "&" : "").append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        }
        try {
            String clientSecret = cloud("7").get("clientsecret").getAsString();
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(clientSecret) + "&" + encode(grant.secret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal((method + "&" + encode(url) + "&"
                    + encode(normalized.toString())).getBytes(StandardCharsets.UTF_8)));
            return expected.equals(signature) ? grant : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** File metadata as JSON; "#" stands for the file's size. 404 for a file the account lacks. */
    private Reply info(Grant grant, String id, String... fields) {
        byte[] file = files.get(fileKey(grant.account, grant.cloudId, id));
        if (file == null) {
            return json(404, "error", "not_found");
        }
        for (int i = 1; i < fields.length; i += 2) {
            fields[i] = fields[i].equals("#") ? Integer.toString(file.length) : fields[i];
        }
        return json(200, fields);
    }

    private Reply content(Grant grant, String id) {
        byte[] file = files.get(fileKey(grant.account, grant.cloudId, id));
        if (file == null) {
            return text(404, "");
        }
        if (timeouts > 0) {
            timeouts--;
            return text(403, "TIMEOUT");
        }
        return new Reply(200, "application/octet-stream", file);
    }

    /** WebDAV PROPFIND: a multistatus with the file's getcontentlength. */
    private Reply propfind(Grant grant, String path, String id) {
        byte[] file = files.get(fileKey(grant.account, grant.cloudId, id));
        if (file == null) {
            return text(404, "");
        }
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\"><d:response><d:href>"
                + path + "</d:href><d:propstat><d:status>HTTP/1.1 200 OK</d:status><d:prop><d:displayname>" + name(id)
                + "</d:displayname><d:getcontentlength>" + file.length
                + "</d:getcontentlength></d:prop></d:propstat></d:response></d:multistatus>";
        return new Reply(207, "application/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String name(String id) {
        return id.substring(id.lastIndexOf('/') + 1);
    }

    private static Reply unauthorized() {
        return json(401, "error", "invalid_token");
    }

    /**
     * Every value goes in through addProperty(String, String), so sizes and flags come back as
     * JSON strings in this stub. Examples are Box's and OneDrive's "size" and Dropbox's "bytes"
     * and "is_dir". Those services send sizes as JSON numbers and is_dir as a boolean. Google
     * Drive v2's "fileSize" is a string there as well, so it matches.
     */
    private static Reply json(int status, String... fields) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) {
            object.addProperty(fields[i], fields[i + 1]);
        }
        return new Reply(status, "application/json; charset=UTF-8", object.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply xml(String tree) {
        return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + tree)
                .getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

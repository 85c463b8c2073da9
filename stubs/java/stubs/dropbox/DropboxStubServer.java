/*
 * A stand-in for the Dropbox API servers, for tests and the start. The Dropbox servers can't be
 * had here, so this small HTTPS server on 127.0.0.1:443 answers the routes that the real Dropbox
 * SDK calls on api.dropboxapi.com and content.dropboxapi.com (stubs/dropbox-hosts maps them to
 * 127.0.0.1), in the SDK's JSON and headers, doing each operation for real on a local folder that
 * holds the account's files. Its key is the key store that build/prepare.sh makes (the one that
 * -Djavax.net.ssl.trustStore names); the build also puts that certificate in the SDK's own list
 * of trusted roots (com/dropbox/core/trusted-certs.raw on the test class path), which the SDK
 * checks instead of the JVM's trust store.
 */
package stubs.dropbox;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DropboxStubServer {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final JsonFactory JSON = new JsonFactory();

    private final File root;
    /** Known tokens: each is accepted as a bearer access token and as a refresh token. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dropbox-stub");
        thread.setDaemon(true);
        return thread;
    });
    private HttpsServer server;

    private DropboxStubServer(File root) {
        this.root = root.getAbsoluteFile();
    }

    /** Serves root's files as the account's; validTokens are the tokens it knows from the start. */
    public static DropboxStubServer start(File root, String... validTokens)
            throws IOException, GeneralSecurityException {
        DropboxStubServer stub = new DropboxStubServer(root);
        stub.tokens.addAll(Arrays.asList(validTokens));
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        stub.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        stub.server.createContext("/", stub::handle);
        stub.server.setExecutor(stub.executor);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes token known, e.g. the one a test hands the app as the login's result. */
    public void addToken(String token) {
        tokens.add(token);
    }

    private record Reply(int status, String type, byte[] body, String apiResult) {}

    /** A route's error: 409 with the union tags, e.g. "path/not_found". */
    private static final class ApiError extends Exception {
        final String tags;

        ApiError(String tags) {
            super(tags);
            this.tags = tags;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Every call runs one at a time under this lock, and this stub never answers 429
            // too_many_requests or too_many_write_operations. Dropbox can send either under load.
            synchronized (this) {
                reply = route(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8), null);
        }
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", reply.type());
        if (reply.apiResult() != null) {
            headers.set("Dropbox-API-Result", reply.apiResult());
        }
        exchange.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String route, Headers headers, byte[] body) throws IOException {
        if (route.equals("/oauth2/token")) {
            return token(new String(body, StandardCharsets.UTF_8));
        }
        String auth = headers.getFirst("Authorization");
        // Every token in the set is accepted as a bearer token, even one only ever handed out as a
        // refresh token. Dropbox keeps access and refresh tokens apart, and once a short-lived
        // access token ends it answers expired_access_token rather than invalid_access_token.
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            return json(401, "{\"error_summary\": \"invalid_access_token/..\", \"error\": {\".tag\": \"invalid_access_token\"}}");
        }
        boolean content = route.equals("/2/files/upload") || route.equals("/2/files/download");
        Map<String, Object> arg;
        try (JsonParser parser = content ? JSON.createParser(Objects.toString(headers.getFirst("Dropbox-API-Arg"), ""))
                : JSON.createParser(body)) {
            parser.nextToken();
            Object value = parser.currentToken() == null ? null : read(parser);
            arg = value instanceof Map ? (Map<String, Object>) value : new HashMap<>();
        } catch (IOException e) {
            return text(400, "Error in call to API function \"" + route.substring(1) + "\": could not decode input as JSON");
        }
        try {
            switch (route) {
                case "/2/files/list_folder":
                    // Only path, recursive and limit are read. Options such as include_deleted are
                    // ignored in this stub, while Dropbox honours them.
                    return list(str(arg, "path"), flag(arg, "recursive"), 0,
                            arg.get("limit") instanceof Number limit ? limit.intValue() : 2000);
                case "/2/files/list_folder/continue": {
                    // The cursor holds "recursive\noffset\nlimit\npath"; one that doesn't decode is a reset.
                    try {
                        // Continuing here only pages on through a fresh listing of the folder from
                        // the stored offset. Files added or removed since the first call shift the
                        // pages and are never reported as changes. Dropbox's cursor instead
                        // returns what changed since it was issued, deleted entries included.
                        String[] cursor = new String(Base64.getUrlDecoder().decode(str(arg, "cursor")), StandardCharsets.UTF_8).split("\n", 4);
                        return list(cursor[3], Boolean.parseBoolean(cursor[0]), Integer.parseInt(cursor[1]), Integer.parseInt(cursor[2]));
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        throw new ApiError("reset");
                    }
                }
                case "/2/files/get_metadata": {
                    File file = lookup("path", str(arg, "path"));
                    if (file.equals(root)) {
                        return text(400, "Error in call to API function \"files/get_metadata\": request body: path: The root folder is unsupported.");
                    }
                    return json(200, metadata(file));
                }
                case "/2/files/create_folder_v2": {
                    File folder = target("path", str(arg, "path"), flag(arg, "autorename"));
                    if (!folder.mkdirs()) {
                        throw new IOException("can't create " + folder);
                    }
                    return json(200, "{\"metadata\": " + metadata(folder) + "}");
                }
                case "/2/files/delete_v2": {
                    File file = lookup("path_lookup", str(arg, "path"));
                    if (file.equals(root)) {
                        throw new ApiError("path_lookup/malformed_path");
                    }
                    String metadata = metadata(file);
                    delete(file);
                    return json(200, "{\"metadata\": " + metadata + "}");
                }
                case "/2/files/copy_v2":
                case "/2/files/move_v2":
                    return relocate(route.equals("/2/files/move_v2"), str(arg, "from_path"), str(arg, "to_path"), flag(arg, "autorename"));
                case "/2/users/get_space_usage":
                    // allocated is fixed at 2147483648 in this stub, whereas Dropbox reports the
                    // account's own allocation.
                    return json(200, "{\"used\": " + used(root) + ", \"allocation\": {\".tag\": \"individual\", \"allocated\": 2147483648}}");
                case "/2/files/upload":
                    return upload(arg, body);
                case "/2/files/download": {
                    File file = lookup("path", str(arg, "path"));
                    if (!file.isFile()) {
                        throw new ApiError("path/not_file");
                    }
                    return new Reply(200, "application/octet-stream", Files.readAllBytes(file.toPath()), metadata(file));
                }
                default:
                    return text(404, "Unknown API function: \"" + route + "\"");
            }
        } catch (ApiError e) {
            return json(409, "{\"error_summary\": " + quote(e.tags + "/..") + ", \"error\": "
                    + (route.equals("/2/files/upload") ? uploadError(e.tags) : union(e.tags.split("/"), 0)) + "}");
        }
    }

    /** oauth2/token: a refresh_token grant with a known token gives a new access token. */
    private Reply token(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Only the refresh_token grant is served, and client_id and client_secret are never
        // checked. Dropbox also takes the authorization_code grant and rejects a request without
        // valid app credentials.
        if (!"refresh_token".equals(params.get("grant_type"))) {
            return json(400, "{\"error\": \"unsupported_grant_type\", \"error_description\": \"only refresh_token is served here\"}");
        }
        if (!tokens.contains(params.get("refresh_token"))) {
            return json(400, "{\"error\": \"invalid_grant\", \"error_description\": \"refresh token is invalid or revoked\"}");
        }
        String access = "stub-" + UUID.randomUUID();
        tokens.add(access);
        // expires_in claims 14400 seconds, but the new token stays valid until the server stops.
        return json(200, "{\"access_token\": " + quote(access) + ", \"token_type\": \"bearer\", \"expires_in\": 14400}");
    }

    private Reply list(String path, boolean recursive, int offset, int limit) throws IOException, ApiError {
        File folder = lookup("path", path);
        if (!folder.isDirectory()) {
            throw new ApiError("path/not_folder");
        }
        List<File> all = new ArrayList<>();
        if (recursive && !folder.equals(root)) {
            all.add(folder);
        }
        collect(folder, recursive, all);
        int end = Math.min(all.size(), offset + limit);
        StringJoiner entries = new StringJoiner(", ", "[", "]");
        for (File file : all.subList(Math.min(offset, end), end)) {
            entries.add(metadata(file));
        }
        String cursor = Base64.getUrlEncoder().withoutPadding()
                .encodeToString((recursive + "\n" + end + "\n" + limit + "\n" + path).getBytes(StandardCharsets.UTF_8));
        return json(200, "{\"entries\": " + entries + ", \"cursor\": " + quote(cursor) + ", \"has_more\": " + (end < all.size()) + "}");
    }

    private static void collect(File folder, boolean recursive, List<File> into) {
        String[] names = folder.list();
        Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String name : names) {
            File file = new File(folder, name);
            into.add(file);
            if (recursive && file.isDirectory()) {
                collect(file, true, into);
            }
        }
    }

    private Reply relocate(boolean move, String fromPath, String toPath, boolean autorename) throws IOException, ApiError {
        File from = lookup("from_lookup", fromPath);
        if (from.equals(root)) {
            throw new ApiError("from_lookup/malformed_path");
        }
        File to = resolve("to", toPath);
        String fromLower = from.getPath().toLowerCase(Locale.ROOT);
        if (from.isDirectory() && to.getPath().toLowerCase(Locale.ROOT).startsWith(fromLower + File.separator)) {
            throw new ApiError("cant_move_folder_into_itself");
        }
        if (move && to.equals(from)) {
            // A change of case only: the requested name.
            to = new File(from.getParentFile(), toPath.substring(toPath.lastIndexOf('/') + 1));
        } else {
            to = target("to", toPath, autorename);
        }
        to.getParentFile().mkdirs();
        if (move) {
            Files.move(from.toPath(), to.toPath());
        } else {
            copy(from, to);
        }
        return json(200, "{\"metadata\": " + metadata(to) + "}");
    }

    private Reply upload(Map<String, Object> arg, byte[] body) throws IOException, ApiError {
        // client_modified, mute and strict_conflict in the argument are ignored, and no size limit
        // is checked. Dropbox records the given client_modified and refuses bodies above 150 MB on
        // this route.
        Object mode = arg.getOrDefault("mode", "add");
        String tag = mode instanceof Map ? (String) ((Map<?, ?>) mode).get(".tag") : (String) mode;
        File file = resolve("path", str(arg, "path"));
        if (file.isFile() && tag.equals("add") && Arrays.equals(Files.readAllBytes(file.toPath()), body)) {
            return json(200, metadata(file));
        }
        boolean replace = file.isFile() && (tag.equals("overwrite")
                || tag.equals("update") && rev(file).equals(((Map<?, ?>) mode).get("update")));
        if (!replace) {
            file = target("path", str(arg, "path"), flag(arg, "autorename"));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
        return json(200, metadata(file));
    }

    /** The file for a Dropbox path ("" is the root; any case matches), existing or not. */
    private File resolve(String prefix, String path) throws ApiError {
        if (path.isEmpty() || path.equals("/")) {
            return root;
        }
        if (!path.startsWith("/")) {
            throw new ApiError(prefix + "/malformed_path");
        }
        File file = root;
        for (String name : path.substring(1).split("/", -1)) {
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                throw new ApiError(prefix + "/malformed_path");
            }
            file = child(file, name);
        }
        return file;
    }

    private static File child(File folder, String name) {
        File file = new File(folder, name);
        String[] names = folder.list();
        if (!file.exists() && names != null) {
            for (String other : names) {
                if (other.equalsIgnoreCase(name)) {
                    return new File(folder, other);
                }
            }
        }
        return file;
    }

    private File lookup(String prefix, String path) throws ApiError {
        File file = resolve(prefix, path);
        if (!file.exists()) {
            throw new ApiError(prefix + "/not_found");
        }
        return file;
    }

    /** A new entry's file: a conflict unless autorename, which picks "name (1).ext" and so on. */
    private File target(String prefix, String path, boolean autorename) throws ApiError {
        File file = resolve(prefix, path);
        for (File parent = file.getParentFile(); parent != null && !parent.equals(root); parent = parent.getParentFile()) {
            if (parent.isFile()) {
                throw new ApiError(prefix + "/conflict/file_ancestor");
            }
        }
        if (file.equals(root) || file.exists() && !autorename) {
            throw new ApiError(prefix + "/conflict/" + (file.isDirectory() ? "folder" : "file"));
        }
        String name = file.getName();
        int dot = file.isDirectory() ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = child(file.getParentFile(), base + " (" + i + ")" + ext);
        }
        return file;
    }

    /** The JSON metadata of a file or folder under the root, with its ".tag". */
    private String metadata(File file) throws IOException {
        BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
        String display = "/" + root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        String lower = display.toLowerCase(Locale.ROOT);
        StringBuilder json = new StringBuilder("{\".tag\": \"").append(attrs.isDirectory() ? "folder" : "file")
                .append("\", \"name\": ").append(quote(file.getName()))
                .append(", \"id\": ").append(quote("id:" + Integer.toHexString(Objects.hashCode(
                        attrs.fileKey() != null ? attrs.fileKey() : lower))))
                .append(", \"path_lower\": ").append(quote(lower))
                .append(", \"path_display\": ").append(quote(display));
        if (!attrs.isDirectory()) {
            String time = quote(TIME.format(attrs.lastModifiedTime().toInstant()));
            // client_modified and server_modified are both the file's last-modified time. Dropbox
            // keeps the client_modified sent with the upload apart from its own server time.
            json.append(", \"client_modified\": ").append(time).append(", \"server_modified\": ").append(time)
                    .append(", \"rev\": ").append(quote(rev(file))).append(", \"size\": ").append(attrs.size())
                    .append(", \"is_downloadable\": true, \"content_hash\": ").append(quote(contentHash(file)));
        }
        return json.append('}').toString();
    }

    private static String rev(File file) throws IOException {
        // The rev is the last-modified time in microseconds as 15 hex digits, so it changes
        // whenever that time does, even without new content. Dropbox issues its own rev for each
        // stored revision.
        return String.format("%015x", Files.getLastModifiedTime(file.toPath()).to(TimeUnit.MICROSECONDS));
    }

    /** Dropbox's content hash: SHA-256 over the SHA-256 of each 4 MiB block. */
    private static String contentHash(File file) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest all = MessageDigest.getInstance("SHA-256");
            for (byte[] block = in.readNBytes(4 << 20); block.length > 0; block = in.readNBytes(4 << 20)) {
                all.update(MessageDigest.getInstance("SHA-256").digest(block));
            }
            return HexFormat.of().formatHex(all.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static long used(File file) {
        File[] children = file.listFiles();
        long size = children == null ? file.length() : 0;
        for (File child : children == null ? new File[0] : children) {
            size += used(child);
        }
        return size;
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list()) {
                copy(new File(from, name), new File(to, name));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    /** {".tag": "a", "a": {".tag": "b", "b": {".tag": "c"}}} for a/b/c. */
    private static String union(String[] tags, int i) {
        return "{\".tag\": " + quote(tags[i]) + (i + 1 < tags.length ? ", " + quote(tags[i]) + ": " + union(tags, i + 1) : "") + "}";
    }

    /** UploadError's path case holds an UploadWriteFailed struct: the WriteError is its reason. */
    private static String uploadError(String tags) {
        String[] parts = tags.split("/");
        return "{\".tag\": \"path\", \"reason\": " + union(parts, 1) + ", \"upload_session_id\": \"0\"}";
    }

    private static Object read(JsonParser parser) throws IOException {
        switch (parser.currentToken()) {
            case START_OBJECT: {
                Map<String, Object> map = new HashMap<>();
                while (parser.nextToken() == JsonToken.FIELD_NAME) {
                    String name = parser.getCurrentName();
                    parser.nextToken();
                    map.put(name, read(parser));
                }
                return map;
            }
            case START_ARRAY: {
                List<Object> list = new ArrayList<>();
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(read(parser));
                }
                return list;
            }
            case VALUE_STRING:
                return parser.getText();
            case VALUE_NUMBER_INT:
                return parser.getLongValue();
            case VALUE_TRUE:
            case VALUE_FALSE:
                return parser.getBooleanValue();
            default:
                return null;
        }
    }

    private static String str(Map<String, Object> arg, String name) {
        return Objects.toString(arg.get(name), "");
    }

    private static boolean flag(Map<String, Object> arg, String name) {
        return Boolean.TRUE.equals(arg.get(name));
    }

    /** A JSON string, ASCII only (\\u escapes), so that it is also safe in a header. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static Reply json(int status, String json) {
        return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }
}

/*
 * Stand-in for the app's backend and for Facebook's Graph API sign-in calls: one small HTTPS
 * server on 127.0.0.1:443 (stubs/hosts maps backend.example and graph.facebook.com there).
 * POST /api/here remembers user_id with its token; POST /api/push answers 201 when receiver_id
 * has registered, else 404, and keeps the pushes it accepted. GET /me and /me/friends (after an
 * optional version prefix) answer from stubs/accounts.txt by access token.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Map<String, String[]> accountsByToken = new HashMap<>();
    private final Map<String, String[]> accountsById = new HashMap<>();
    /** Registered user ids and their GCM tokens. */
    public final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<String, String>());
    /** Bodies of the pushes that were accepted, oldest first. */
    public final List<String> pushes = Collections.synchronizedList(new ArrayList<String>());
    private HttpsServer server;

    public StubServer(String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] account = line.split("\\|", -1);
            accountsByToken.put(account[0], account);
            accountsById.put(account[1], account);
        }
    }

    public void start(String keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v\\d+\\.\\d+", "");
        int status = 200;
        String reply;
        if (path.equals("/api/here")) {
            String userId = field(body, "user_id");
            tokens.put(userId, field(body, "token"));
            reply = api(201, "Registered " + userId + ".");
        } else if (path.equals("/api/push")) {
            if (tokens.containsKey(field(body, "receiver_id"))) {
                pushes.add(body);
                reply = api(201, "Message queued.");
            } else {
                reply = api(404, "User not found.");
            }
        } else if (path.equals("/me") || path.equals("/me/friends")) {
            // The stub reads only access_token from the query and ignores every other parameter,
            // including fields, which the Graph API uses to choose which fields it returns.
            String[] account = accountsByToken.get(query(exchange.getRequestURI().getRawQuery()).get("access_token"));
            if (account == null) {
                status = 400;
                reply = graphError(190, "OAuthException", "Invalid OAuth access token.");
            } else if (path.equals("/me")) {
                // The stub always returns first_name and last_name. The Graph API returns only id
                // and name by default and adds other fields only when the fields parameter asks
                // for them.
                reply = "{\"id\":\"" + account[1] + "\",\"name\":\"" + account[2] + " " + account[3]
                        + "\",\"first_name\":\"" + account[2] + "\",\"last_name\":\"" + account[3] + "\"}";
            } else {
                StringBuilder friends = new StringBuilder();
                for (String id : account[4].split(",")) {
                    String[] friend = accountsById.get(id);
                    if (friend == null) continue;
                    friends.append(friends.length() == 0 ? "" : ",")
                            .append("{\"id\":\"").append(id).append("\",\"name\":\"").append(friend[2]).append(' ').append(friend[3]).append("\"}");
                }
                // The stub answers with the data array alone, without the paging object that the
                // Graph API adds to list results.
                reply = "{\"data\":[" + friends + "]}";
            }
        } else {
            status = 404;
            reply = graphError(100, "GraphMethodException", "Unsupported request: " + path);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String api(int code, String message) {
        return "{\"responseCode\":" + code + ",\"data\":{\"message\":\"" + message + "\"}}";
    }

    private static String graphError(int code, String type, String message) {
        return "{\"error\":{\"message\":\"" + message + "\",\"type\":\"" + type + "\",\"code\":" + code + "}}";
    }

    /** The string value of a top-level JSON field, or null. */
    public static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]++|\\\\.)*+)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replace("\\/", "/").replace("\\n", "\n") : null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                result.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }
}

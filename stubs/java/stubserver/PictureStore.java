package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the product's HTTP picture store, on loopback. The app's
 * SIPProvider.profilePictureBaseUrl is "http://<server_host>:<picture_port>/pictures/"; a picture
 * lives at that URL plus the account number.
 * GET .../pictures/<number>: 200 with the picture's bytes, or 404 when there is none.
 * POST .../pictures/<number> with "Authorization: Basic base64(number:password)" and the picture's
 * bytes as the body: 200 when the number and password stand in accounts.txt ("number:password" a
 * line) and the number is the one in the path, else 403. Pictures are kept in memory.
 */
public final class PictureStore {
    private final HttpServer server;
    private final File accounts;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    public PictureStore(int port, File dataDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/pictures/", this::handle);
        accounts = new File(dataDir, "accounts.txt");
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String number = exchange.getRequestURI().getPath().substring("/pictures/".length());
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] answer = new byte[0];
        int code;
        if (exchange.getRequestMethod().equals("POST")) {
            code = number.equals(login(exchange.getRequestHeaders().getFirst("Authorization"))) ? 200 : 403;
            if (code == 200) {
                pictures.put(number, body);
            }
        } else {
            answer = pictures.get(number);
            code = answer == null ? 404 : 200;
        }
        exchange.sendResponseHeaders(code, answer == null || answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (code == 200 && answer.length > 0) {
                out.write(answer);
            }
        }
    }

    /** The number of a Basic login that accounts.txt knows, else null. */
    private String login(String authorization) throws IOException {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String login = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        for (String line : Files.readAllLines(accounts.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().equals(login)) {
                return login.substring(0, login.indexOf(':'));
            }
        }
        return null;
    }
}

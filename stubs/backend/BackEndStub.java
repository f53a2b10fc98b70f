/*
 * Stand-in for the app's back end, which is outside this code: a small HTTP server answering the
 * request endpoint that API_Manager uploads to. It keeps each accepted request by its
 * AppICRRequestId and prints it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackEndStub {

    public static final String REQUEST_PATH = "/api/ICRRequest";

    public final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackEndStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(REQUEST_PATH, this::receive);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers 200 for a JSON object with an AppICRRequestId, 400 for anything else. */
    private void receive(HttpExchange exchange) throws IOException {
        int status = 400;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String id = request.optString("AppICRRequestId");
            if (!id.isEmpty()) {
                requests.put(id, request);
                System.out.println("Back end received " + request);
                status = 200;
            }
        } catch (JSONException e) {
            System.out.println("Back end refused a body that is not a JSON object: " + e.getMessage());
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new BackEndStub(port);
        System.out.println("Back end stand-in listening on http://localhost:" + port + REQUEST_PATH);
    }
}

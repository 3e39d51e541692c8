package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend, which is not here: form fields POSTed to /login, /register,
 * /credit and /verifytransaction are answered with {"status": "success" | "error", "message",
 * "credit"}; /terms gives the terms. Users, balances and counted orders are kept in memory.
 * Run alone: java stubs/backend/ApiServer.java
 */
public class ApiServer {

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Integer> credits = new HashMap<>();
    private final Set<String> countedOrders = new HashSet<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ApiServer(8080);
        System.out.println("Backend stand-in on http://localhost:8080/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> field = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                field.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        byte[] body = (action.equals("terms") ? "Terms of use: credits are not refunded once counted."
                : answer(action, field)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized String answer(String action, Map<String, String> field) {
        String email = field.getOrDefault("email", "");
        String password = field.get("password");
        String sku = field.getOrDefault("sku", "");
        if (action.equals("register")) {
            if (passwords.containsKey(email)) {
                return json("error", "An account with this email already exists.", null);
            }
            passwords.put(email, password);
            credits.put(email, 0);
            return json("success", "Your account was created.", email);
        }
        if (password == null || !password.equals(passwords.get(email))) {
            return json("error", "Wrong email or password.", null);
        }
        switch (action) {
            case "login":
            case "credit":
                return json("success", "Welcome.", email);
            case "verifytransaction":
                // The product id names its credit: credits.5 gives 5. Each order counts once.
                if (!sku.matches("credits\\.[1-9][0-9]{0,5}")) {
                    return json("error", "Unknown product " + sku + ".", null);
                }
                if (!countedOrders.add(field.get("orderId"))) {
                    return json("error", "Order " + field.get("orderId") + " was already counted.", null);
                }
                credits.merge(email, Integer.parseInt(sku.substring(8)), Integer::sum);
                return json("success", sku.substring(8) + " credits were added.", email);
            default:
                return json("error", "Unknown action.", null);
        }
    }

    private String json(String status, String message, String email) {
        return "{\"status\": \"" + status + "\", \"message\": \"" + message.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\", \"credit\": \"" + (email == null ? "" : credits.get(email)) + "\"}";
    }
}

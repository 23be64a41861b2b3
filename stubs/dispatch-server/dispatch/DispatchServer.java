// Stand-in for the dispatch server, which is not here: the driver API the app calls, JDK only,
// keeping drivers and orders in memory, loaded from a seed file.
// Run on its own: java stubs/dispatch-server/dispatch/DispatchServer.java stubs/dispatch-server/seed.txt 8080
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchServer {
    static final String[] DRIVER = {"id", "email", "password", "full_name", "photo"};
    static final String[] ORDER = {"id", "id_customers", "nama_customers", "telephone_customers", "location_detail",
            "latitude", "longitude", "d_location_detail", "d_latitude", "d_longitude", "distance_far", "price", "photo",
            "id_driver", "status_orders"};

    private final Map<String, Map<String, String>> drivers = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final HttpServer http;

    public static void main(String[] args) throws IOException {
        DispatchServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Dispatch stand-in on http://localhost:" + server.port() + "/");
    }

    /** Loads the seed and answers on this machine's loopback; port 0 takes a free one. */
    public static DispatchServer start(Path seed, int port) throws IOException {
        DispatchServer server = new DispatchServer(seed, port);
        server.http.start();
        return server;
    }

    private DispatchServer(Path seed, int port) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|", -1);
            if (fields[0].equals("driver")) {
                drivers.put(fields[1], record(DRIVER, fields));
            } else if (fields[0].equals("order")) {
                orders.put(fields[1], record(ORDER, fields));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/driver/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static Map<String, String> record(String[] names, String[] fields) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) {
            record.put(names[i], fields[i + 1]);
        }
        return record;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String answer = answer(exchange.getRequestURI().getPath().substring("/driver/".length()), form);
        byte[] bytes = (answer == null ? "{}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String call, Map<String, String> form) {
        String driverId = form.getOrDefault("id_driver", "");
        Map<String, String> driver = drivers.get(driverId);
        switch (call) {
            case "login":
                for (Map<String, String> known : drivers.values()) {
                    if (known.get("email").equalsIgnoreCase(form.getOrDefault("email", ""))
                            && known.get("password").equals(form.get("password"))) {
                        known.put("status", "online");
                        Map<String, String> items = new LinkedHashMap<>(known);
                        items.remove("password");
                        return reply(1, "Login success", json(items));
                    }
                }
                return reply(0, "Wrong email or password", null);
            case "logout":
                if (driver == null) {
                    return reply(0, "Unknown driver", null);
                }
                driver.put("status", "offline");
                return reply(1, "Logout success", null);
            case "accept_order":
                Map<String, String> order = orders.get(form.getOrDefault("id_orders", ""));
                if (order == null) {
                    return reply(0, "Order not found", null);
                } else if (!order.get("id_driver").isEmpty()) {
                    return reply(0, "Order already taken by another driver", null);
                } else if (driver == null) {
                    return reply(0, "Unknown driver", null);
                }
                order.put("id_driver", driverId);
                order.put("status_orders", "On Trip");
                return reply(1, "Order accepted", null);
            case "check_order":
                for (Map<String, String> trip : driverOrders(driverId)) {
                    if (trip.get("status_orders").equals("On Trip")) {
                        return reply(1, "Order on trip", json(trip));
                    }
                }
                return reply(0, "No order on trip", null);
            case "history":
                List<String> items = new ArrayList<>();
                for (Map<String, String> given : driverOrders(driverId)) {
                    items.add(json(given));
                }
                return reply(1, "Order history", "[" + String.join(",", items) + "]");
            default:
                return null;
        }
    }

    private List<Map<String, String>> driverOrders(String driverId) {
        List<Map<String, String>> given = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            if (!driverId.isEmpty() && order.get("id_driver").equals(driverId)) {
                given.add(order);
            }
        }
        return given;
    }

    private static String reply(int status, String message, String items) {
        return "{\"api_status\":" + status + ",\"api_message\":" + quote(message)
                + (items == null ? "" : ",\"items\":" + items) + "}";
    }

    private static String json(Map<String, String> record) {
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> field : record.entrySet()) {
            json.append(json.length() == 0 ? "{" : ",").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return json.append('}').toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

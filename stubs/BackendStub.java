/*
 * Stand-in for the app's backend (https://streaming.example/api/v1/...), which can't be had here. JDK only.
 * It serves the two endpoints the app calls, update_phone_number and transaction_add, over HTTPS on this machine's
 * loopback port 443, reading the form field "data" (Base64 of a flat JSON object) and answering
 * {"VIDEO_STREAMING_APP":[{"msg":"...","success":1}]}. The tests start it themselves; on its own, after the build
 * made its certificate (target/stub.p12): java stubs/BackendStub.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendStub {

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Pattern ESCAPE = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)");

    /** Phone number of each user id. */
    public static final Map<String, String> PHONES = new ConcurrentHashMap<>();
    /** Each recorded purchase: user_id, plan_id, payment_id and payment_gateway. */
    public static final List<Map<String, String>> PURCHASES = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws Exception {
        start("target/stub.p12", "changeit");
        System.out.println("Backend stand-in listening on https://streaming.example:443");
    }

    public static HttpsServer start(String keystore, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/update_phone_number", exchange -> {
            Map<String, String> data = readData(exchange);
            String userId = data.get("user_id"), phone = data.get("phone");
            if (isEmpty(userId) || isEmpty(phone)) {
                reply(exchange, 0, "user_id and phone are required.");
            } else {
                PHONES.put(userId, phone);
                reply(exchange, 1, "Phone number " + phone + " saved for user " + userId + ".");
            }
        });
        server.createContext("/api/v1/transaction_add", exchange -> {
            Map<String, String> data = readData(exchange);
            Map<String, String> purchase = new HashMap<>();
            for (String key : new String[]{"user_id", "plan_id", "payment_id", "payment_gateway"}) {
                if (isEmpty(data.get(key))) {
                    reply(exchange, 0, key + " is required.");
                    return;
                }
                purchase.put(key, data.get(key));
            }
            PURCHASES.add(purchase);
            reply(exchange, 1, "Payment " + purchase.get("payment_id") + " for plan " + purchase.get("plan_id")
                    + " recorded.");
        });
        server.start();
        return server;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** The form field "data" of the request, Base64 decoded, as the string fields of its JSON object. */
    private static Map<String, String> readData(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.startsWith("data=")) {
                continue;
            }
            try {
                String json = new String(Base64.getDecoder().decode(
                        URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
                Matcher field = FIELD.matcher(json);
                while (field.find()) {
                    fields.put(field.group(1), ESCAPE.matcher(field.group(2)).replaceAll(escape -> {
                        String code = escape.group(1);
                        String c = code.length() > 1 ? String.valueOf((char) Integer.parseInt(code.substring(1), 16))
                                : code.equals("n") ? "\n" : code.equals("t") ? "\t" : code;
                        return Matcher.quoteReplacement(c);
                    }));
                }
            } catch (IllegalArgumentException e) {
                fields.clear();
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int success, String msg) throws IOException {
        String escaped = msg.replace("\\", "\\\\").replace("\"", "\\\"");
        byte[] body = ("{\"VIDEO_STREAMING_APP\":[{\"msg\":\"" + escaped + "\",\"success\":" + success + "}]}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

/*
 * Protocol and setting answers wrap their data in an envelope with ret 0 and an empty errMsg.
 * Update checks compare dotted versions part by part, reading missing parts as zero: version 1.2
 * against minimum 1.2.1 compares 1.2.0 with 1.2.1, so type 2 is answered. Port 0 lets the system
 * pick a free port, and url reports the port actually bound.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's own server (https://www.company.example/), on loopback. Its answers come
 * from one data file, read at each request (stubs/server/server.json, or the one given), and from
 * the request; other paths serve the files beside the data file (the ad image).
 * Run alone: java stub.StubServer [data.json] [port].
 */
public class StubServer {
    private final HttpServer m_server;
    private final Path m_data;

    public StubServer(Path data, int port) throws IOException {
        m_data = data;
        m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /** The address to give the app as consultant.server. */
    public String url() {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/";
    }

    public void stop() {
        m_server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        JsonObject data = JsonParser.parseString(Files.readString(m_data)).getAsJsonObject();
        switch (path) {
            case "/Appbase/getLatestUserProtocol":
                answer(exchange, 200, ok(data.get("protocol")), "application/json");
                break;
            case "/Appbase/getSetting":
                answer(exchange, 200, ok(data.get("setting")), "application/json");
                break;
            case "/Appbase/checkUpdate":
                answer(exchange, 200, checkUpdate(data.getAsJsonObject("update"), query), "application/json");
                break;
            default:
                Path file = m_data.toAbsolutePath().getParent().resolve(path.substring(1)).normalize();
                if (Files.isRegularFile(file)) {
                    answer(exchange, 200, Files.readAllBytes(file), "image/png");
                } else {
                    answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
        }
    }

    /** Type 2 (forced) below the minimum version, 1 (normal) below the latest, else 0. */
    private static byte[] checkUpdate(JsonObject update, String query) {
        if (query == null || !query.startsWith("version=")) {
            return json("{\"ret\":1,\"errMsg\":\"version missing\"}");
        }
        String version = query.substring("version=".length());
        int type = compare(version, update.get("minimum").getAsString()) < 0 ? 2
                : compare(version, update.get("latest").getAsString()) < 0 ? 1 : 0;
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("version", update.get("latest").getAsString());
        info.addProperty("url", update.get("url").getAsString());
        return ok(info);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static byte[] ok(JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("ret", 0);
        body.addProperty("errMsg", "");
        body.add("data", data);
        return json(new Gson().toJson(body));
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/server.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("serving " + server.url());
    }
}

/*
 * Stand-in for the app's servers, which cannot be reached here: the update server (latest app and
 * firmware releases), the user server (profile upload, device unbind), the log store (OSS upload),
 * the weather service and the blood-pressure algorithm licence server. A licence server stand-in
 * holds no licences: every activation is refused.
 *
 * Data dir: app.json {"versionCode","versionName","description"}, firmware.json
 * [{"versionName":"TM01V2.1","description"}] (model = text before the first 'V'),
 * weather/<city>.json. Written by the server: profiles.txt, unbinds.txt, activations.txt
 * (one JSON request per line) and uploads/<folder>/<name>.
 */
package com.yc.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {
    private static final String OK = "{\"status\":1}";
    private static final String REFUSED = "{\"status\":false,\"message\":\"activation refused: no licence\",\"data\":null}";

    private final HttpServer server;
    private final File dataDir;

    private StandInServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer s = new StandInServer(http, dataDir);
        http.createContext("/app", ex -> s.sendFile(ex, new File(dataDir, "app.json")));
        http.createContext("/firmware", ex -> s.sendFile(ex, new File(dataDir, "firmware.json")));
        http.createContext("/weather", ex -> s.sendFile(ex,
                new File(new File(dataDir, "weather"), new File(query(ex).getOrDefault("city", "") + ".json").getName())));
        http.createContext("/profile", ex -> s.keep(ex, "profiles.txt", OK));
        http.createContext("/unbind", ex -> s.keep(ex, "unbinds.txt", OK));
        http.createContext("/bp/", ex -> s.keep(ex, "activations.txt", REFUSED));
        http.createContext("/upload", ex -> {
            Map<String, String> q = query(ex);
            File dir = new File(new File(dataDir, "uploads"), new File(q.getOrDefault("folder", "")).getName());
            dir.mkdirs();
            Files.write(new File(dir, new File(q.getOrDefault("name", "upload")).getName()).toPath(), body(ex));
            send(ex, 200, OK);
        });
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                new File(args.length > 1 ? args[1] : "stubs/server-data"));
        System.out.println("Stand-in server at " + s.baseUrl() + " on " + s.dataDir.getAbsolutePath());
    }

    private void sendFile(HttpExchange ex, File f) throws IOException {
        if (f.isFile()) send(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        else send(ex, 404, "{\"status\":0}");
    }

    private synchronized void keep(HttpExchange ex, String file, String answer) throws IOException {
        String line = new String(body(ex), StandardCharsets.UTF_8).replace('\n', ' ') + "\n";
        dataDir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dataDir, file), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, answer);
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) for (String p : q.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}

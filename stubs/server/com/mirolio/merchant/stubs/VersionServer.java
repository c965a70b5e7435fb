// Stand-in for the version-record server, which can't be had here: a small local HTTP server on
// 127.0.0.1 that answers the app's update check from the request's remark and serves the APK.
package com.mirolio.merchant.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * java ... com.mirolio.merchant.stubs.VersionServer PORT LATEST_VERSION FORCED(true|false) APK_FILE
 */
public final class VersionServer {

    private VersionServer() {
    }

    public static HttpServer start(int port, final String latest, final boolean forced, final File apk) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/emallapp/setting/versionRecord", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String remark = queryValue(exchange.getRequestURI().getRawQuery(), "remark");
                String json;
                if (remark != null && compareVersions(remark, latest) < 0) {
                    String updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + apk.getName();
                    json = "{\"retcode\":\"0000\",\"checkType\":\"" + (forced ? "1" : "0")
                            + "\",\"updateComments\":\"" + latest + "\",\"updateUrl\":\"" + updateUrl + "\"}";
                } else {
                    json = "{\"retcode\":\"0001\",\"retmsg\":\"no newer version\"}";
                }
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        });
        server.createContext("/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (exchange.getRequestURI().getPath().equals("/apk/" + apk.getName()) && apk.isFile()) {
                    send(exchange, 200, Files.readAllBytes(apk.toPath()), "application/vnd.android.package-archive");
                } else {
                    send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            }
        });
        server.start();
        return server;
    }

    /** Dotted numbers compared part by part; a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parsePart(x[i]) : 0;
            int q = i < y.length ? parsePart(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        String digits = part.replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String queryValue(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("usage: VersionServer PORT LATEST_VERSION FORCED(true|false) APK_FILE");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Boolean.parseBoolean(args[2]), new File(args[3]));
        System.out.println("version server on http://127.0.0.1:" + server.getAddress().getPort()
                + " (latest " + args[1] + ", forced " + args[2] + ", apk " + args[3] + ")");
    }
}

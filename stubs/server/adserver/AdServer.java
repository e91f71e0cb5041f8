/*
 * Stand-in for the house-ad server, which can't be had here. GET /ads answers a JSON array of the
 * ads in stubs/server/ads.tsv whose maturity is at most the one asked and whose type fits the
 * filter ("0" all, "1" apps, "2" games); /click and /install record and print each event.
 * Start it from the project root: java stubs/server/adserver/AdServer.java [port]
 * (the port defaults to the one in the library's setting gap_api_url).
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance owns one HttpServer and starts it in the constructor. The ad rows are read once at
 * that point, so edits to the TSV take effect only in a new instance.
 */
public class AdServer {

    /** Each click and install received, with its fields and "event" set to its path. */
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    private final List<String> ads;
    private final HttpServer server;

    public AdServer(int port) throws IOException {
        // The first line holds the column names that become the JSON keys; every later line is one
        // ad.
        ads = Files.readAllLines(Paths.get("stubs/server/ads.tsv"), StandardCharsets.UTF_8);
        // The server binds to the loopback address only. A backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context at "/" receives every path, so handle() does its own routing and
        // returns 404 for unknown paths. No executor is set, so requests run on the server's own
        // thread; that is why events is a synchronized list when read from the test thread.
        server.createContext("/", this::handle);
        server.start();
    }

    /** The port of gap_api_url in the library's strings. */
    public static int defaultPort() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher url = Pattern.compile("\"gap_api_url\">[^<]*:(\\d+)/").matcher(strings);
        if (!url.find()) {
            throw new IOException("no port in gap_api_url");
        }
        return Integer.parseInt(url.group(1));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Removes only the leading slash: "/ads" becomes "ads", while "/ads/" becomes "ads/" and
        // gets a 404.
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            // The limit of 2 keeps any further "=" signs in the value, so "x=a=b" gives "a=b". A
            // name without "=" gets "". When a name repeats, the later value wins.
            String[] nameValue = pair.split("=", 2);
            // URLDecoder also turns "+" into a space.
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        int status = 200;
        String body = "";
        if (path.equals("ads")) {
            body = ads(query.getOrDefault("maturity", "0"), query.getOrDefault("filter", "0"));
        } else if (path.equals("click") || path.equals("install")) {
            // "event" is put after parsing, so it overwrites any query parameter of the same name.
            query.put("event", path);
            events.add(query);
            System.out.println(path + " " + query);
        } else {
            status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean chunked. Click,
        // install and 404 replies therefore carry headers only.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String ads(String maturity, String filter) {
        // Keys come from the header row, but maturity and type are read from fixed columns 5 and
        // 6. split drops trailing empty fields, so a row whose last column is empty is shorter
        // than the header and fails at ad[i].
        String[] names = ads.get(0).split("\t");
        StringJoiner array = new StringJoiner(",", "[", "]");
        for (String line : ads.subList(1, ads.size())) {
            String[] ad = line.split("\t");
            // Example: with maturity "2" and filter "1", a row with maturity 1 and type 1 is
            // included, while a row with type 2 or maturity 3 is not.
            if (Integer.parseInt(ad[5]) <= Integer.parseInt(maturity) && (filter.equals("0") || filter.equals(ad[6]))) {
                StringJoiner object = new StringJoiner(",", "{", "}");
                for (int i = 0; i < names.length; i++) {
                    // Every value is written as a JSON string, numbers included, so a maturity of
                    // 1 appears as "1".
                    object.add(quote(names[i]) + ":" + quote(ad[i]));
                }
                array.add(object.toString());
            }
        }
        return array.toString();
    }

    private static String quote(String text) {
        // Backslashes are escaped first so that the backslashes added before quotes are not
        // doubled. For example, a"b becomes "a\"b".
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        // Nothing calls stop() here, so the server keeps serving after main returns until the
        // process is ended.
        new AdServer(port);
        System.out.println("Ad server stand-in on http://127.0.0.1:" + port + "/");
    }
}

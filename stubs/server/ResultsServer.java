// Stand-in for the app's results server: answers the app's live, date list, history and
// notification requests from a data file that is read afresh on every request.
//
// Run: java stubs/server/ResultsServer.java PORT DATAFILE   (port 0: any free port)
// Data file, one record a line, # starts a comment:
//   set KEY VALUE             an entry of the "set" block
//   info KEY VALUE            an entry of the "info" block
//   DATE COMP T Z P NUMBER    the entry {"i":NUMBER,"z":Z,"p":P,"t":T} of COMP's draw on DATE
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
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
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ResultsServer {
    /** The divisor code of each draw in the date list, as the app decodes it. */
    private static final Map<String, Integer> COMP_CODES = Map.of("M", 5, "T", 7, "K", 11, "D", 17, "W", 19,
            "B", 13, "S", 2, "O", 3);

    private final Path dataFile;
    /** The notification code and the push token last sent for each muid. */
    private final Map<String, String> notiCodes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private ResultsServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("results server on 127.0.0.1:" + server.getAddress().getPort() + " with " + args[1]);
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        ResultsServer results = new ResultsServer(Paths.get(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", results::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        System.out.println(method + " " + host + " " + path + " ?" + (query == null ? "" : query)
                + (body.isEmpty() ? "" : " body: " + body));
        Map<String, String> params = parseForm(query);
        String reply;
        try {
            reply = answer(method, "http://" + host, path, params, parseForm(body));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = null;
        }
        byte[] bytes = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, String base, String path, Map<String, String> params,
            Map<String, String> form) throws IOException {
        Data data = new Data(Files.readAllLines(dataFile, StandardCharsets.UTF_8));
        String muid = params.getOrDefault("muid", "");
        switch (path) {
            case "/api/all4dOld/first":
            case "/api/live": {
                Map<String, String> urls = new LinkedHashMap<>();
                urls.put("jLive", base + "/api/live");
                urls.put("jHistory", base + "/api/history");
                urls.put("jNoti", base + "/api/noti");
                urls.put("jDateList", base + "/api/datelist");
                Map<String, String> info = new LinkedHashMap<>(data.info);
                if (notiCodes.containsKey(muid)) {
                    info.put("tokenOn", notiCodes.get(muid));
                }
                String latest = data.draws.isEmpty() ? "" : data.draws.lastKey();
                return "{\"url\":" + object(urls) + ",\"set\":" + object(data.set) + ",\"info\":" + object(info)
                        + ",\"result\":{\"draw4d\":" + draws(data, latest) + "}}";
            }
            case "/api/datelist": {
                String from = params.getOrDefault("t", "");
                String to = params.getOrDefault("d", "");
                List<String> entries = new ArrayList<>();
                for (String date : data.draws.descendingKeySet()) {
                    if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                        long code = 1;
                        for (String comp : data.draws.get(date).keySet()) {
                            code *= COMP_CODES.getOrDefault(comp.toUpperCase(), 1);
                        }
                        entries.add("{\"date\":" + quote(date) + ",\"comp\":" + quote(String.valueOf(code)) + "}");
                    }
                }
                return "{\"result\":{\"datelist\":[" + String.join(",", entries) + "]}}";
            }
            case "/api/history":
                return "{\"result\":{\"draw4d\":" + draws(data, params.getOrDefault("d", "")) + "}}";
            case "/api/noti":
                if ("POST".equals(method)) {
                    tokens.put(muid, form.getOrDefault("tok", ""));
                    return "{}";
                }
                String code = params.getOrDefault("o", "");
                notiCodes.put(muid, code);
                return "{\"info\":{\"tokenOn\":" + quote(code) + "}}";
            default:
                return null;
        }
    }

    private static String draws(Data data, String date) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> draw : data.draws.getOrDefault(date, new LinkedHashMap<>()).entrySet()) {
            out.add("{\"comp\":" + quote(draw.getKey()) + ",\"date\":" + quote(date) + ",\"n\":["
                    + String.join(",", draw.getValue()) + "]}");
        }
        return "[" + String.join(",", out) + "]";
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String object(Map<String, String> map) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            out.add(quote(e.getKey()) + ":" + quote(e.getValue()));
        }
        return "{" + String.join(",", out) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** One reading of the data file. */
    private static final class Data {
        final Map<String, String> set = new LinkedHashMap<>();
        final Map<String, String> info = new LinkedHashMap<>();
        /** date, then comp in order of appearance, then the draw's entries as JSON. */
        final TreeMap<String, Map<String, List<String>>> draws = new TreeMap<>();

        Data(List<String> lines) {
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\s+", 3);
                if (parts[0].equals("set") || parts[0].equals("info")) {
                    (parts[0].equals("set") ? set : info).put(parts[1], parts.length > 2 ? parts[2] : "");
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length < 6) {
                    throw new IllegalArgumentException("bad record: " + line);
                }
                String entry = "{\"i\":" + quote(f[5]) + ",\"z\":" + quote(f[3]) + ",\"p\":" + quote(f[4])
                        + ",\"t\":" + quote(f[2]) + "}";
                draws.computeIfAbsent(f[0], d -> new LinkedHashMap<>())
                        .computeIfAbsent(f[1], c -> new ArrayList<>()).add(entry);
            }
        }
    }
}

/* Stand-in for the tracker server that the SDK reports to (outside, not to be had here), on
 * loopback. Prints each request (path and query) and answers "ok"; on the recommendation path
 * (/arec...) it answers "status=1&res_s=1&res_v=<pid>=<ids>&..." from a catalogue file of
 * "pid=id,id,..." lines, at most ozrpnum ids a product, or "status=1&res_s=0" when it knows none
 * of the products asked for.
 * Run: java -cp target/classes servers.TrackerServer [port] [catalogue file] */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrackerServer {
    /** Each request as printed: path, then "?" and the query. */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
    private final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
    private final HttpServer server;

    public TrackerServer(int port, String catalogueFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(catalogueFile), StandardCharsets.UTF_8)) {
            String[] kv = line.trim().split("=", 2);
            if (kv.length == 2 && !line.startsWith("#")) {
                catalogue.put(kv[0], kv[1].split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = path + "?" + (query == null ? "" : query);
        System.out.println("tracker got " + request);
        requests.add(request);
        String answer = path.startsWith("/arec") ? recommend(query) : "ok";
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String recommend(String query) {
        String pids = "";
        int max = Integer.MAX_VALUE;
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("ozpid=")) {
                pids = pair.substring(6);
            } else if (pair.startsWith("ozrpnum=")) {
                max = Integer.parseInt(pair.substring(8));
            }
        }
        StringBuilder groups = new StringBuilder();
        for (String pid : pids.split(",")) {
            String[] ids = catalogue.get(pid);
            if (ids != null && max > 0) {
                groups.append(groups.length() == 0 ? "" : "&").append(pid).append("=")
                        .append(String.join(",", java.util.Arrays.copyOf(ids, Math.min(max, ids.length))));
            }
        }
        return groups.length() == 0 ? "status=1&res_s=0" : "status=1&res_s=1&res_v=" + groups;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String file = args.length > 1 ? args[1] : "stubs/servers/catalogue.txt";
        TrackerServer tracker = new TrackerServer(port, file);
        System.out.println("tracker listening on 127.0.0.1:" + tracker.getPort());
    }
}

// Stand-in for the tank data API (the real server can't be had here): only the two calls the app
// makes, bound to 127.0.0.1. Tanks and entries come from a plain-text file, read on every request.
// Start: java stubs/TankApi.java [port, default 8080] [data file, default stubs/tanks.txt]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TankApi {
    static Path data;
    static final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> unique_no
    static final SecureRandom random = new SecureRandom();
    static final Pattern LATEST = Pattern.compile("/api/v1/tanks/([^/]+)/entries/latest");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        data = Path.of(args.length > 1 ? args[1] : "stubs/tanks.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/tanks/", TankApi::handle);
        server.start();
        System.out.println("Tank data API stand-in on http://127.0.0.1:" + port + "/api/v1/ with " + data);
    }

    /** Lines "tank|unique_no|code|id|fuel_type|location|capacity_l" and
     *  "entry|unique_no|id|captured_at|vol_l|vol_l15|temp_c|density|mass_kg|lvl_mm". */
    static List<String[]> rows(String kind) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
            if (f[0].equals(kind)) out.add(f);
        }
        return out;
    }

    static String[] tank(String uniqueNo) throws IOException {
        return rows("tank").stream().filter(t -> t[1].equals(uniqueNo)).findFirst().orElse(null);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher latest = LATEST.matcher(path);
            if (ex.getRequestMethod().equals("POST") && path.equals("/api/v1/tanks/auth")) auth(ex);
            else if (ex.getRequestMethod().equals("GET") && latest.matches()) latest(ex, latest.group(1));
            else send(ex, 404, error("Not found: " + path));
        } catch (Exception e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    static void auth(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String uniqueNo = field(body, "unique_no"), code = field(body, "code");
        String[] t = uniqueNo == null ? null : tank(uniqueNo);
        if (t == null || !t[2].equals(code)) {
            send(ex, 401, error("Невірний ідентифікатор або код авторизації"));
            return;
        }
        byte[] b = new byte[20];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        tokens.put(token, t[1]);
        send(ex, 200, "{\"status\":\"ok\",\"data\":{\"token\":" + str(token) + ",\"token_type\":\"Bearer\","
            + "\"expires_in\":3600,\"tank\":{\"id\":" + t[3] + ",\"unique_no\":" + str(t[1]) + "},\"mode\":\"tank\"}}");
    }

    static void latest(HttpExchange ex, String uniqueNo) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] t = tank(uniqueNo);
        if (t == null || auth == null || !auth.startsWith("Bearer ") || !uniqueNo.equals(tokens.get(auth.substring(7)))) {
            send(ex, 401, error("Потрібна авторизація"));
            return;
        }
        String[] e = rows("entry").stream().filter(r -> r[1].equals(uniqueNo))
            .max(Comparator.comparing((String[] r) -> OffsetDateTime.parse(r[3]).toInstant())).orElse(null);
        String meta = ",\"meta\":{\"empty\":" + (e == null) + ",\"server_time\":"
            + str(OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()) + "}}";
        if (e == null) {
            send(ex, 200, "{\"status\":\"ok\",\"data\":null" + meta);
            return;
        }
        send(ex, 200, "{\"status\":\"ok\",\"data\":{\"tank\":{\"id\":" + t[3] + ",\"unique_no\":" + str(t[1])
            + ",\"fuel_type\":" + str(t[4]) + ",\"location\":" + str(t[5]) + ",\"tank_volume_l\":" + str(t[6]) + "},"
            + "\"entry\":{\"id\":" + e[2] + ",\"value\":" + e[4] + ",\"captured_at\":" + str(e[3]) + ",\"measurements\":{"
            + "\"vol_l\":" + str(e[4]) + ",\"vol_l15\":" + str(e[5]) + ",\"temp_c\":" + str(e[6]) + ",\"density\":" + str(e[7])
            + ",\"mass_kg\":" + str(e[8]) + ",\"lvl_mm\":" + e[9] + "}}}" + meta);
    }

    /** A string value of a flat JSON object, or null when the key is absent or not a string. */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String error(String message) {
        return "{\"status\":\"error\",\"message\":" + str(message) + "}";
    }

    static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}

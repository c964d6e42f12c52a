package auctionserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velralin.util.CryptSession;
import com.velralin.util.CryptoHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the auction server that the app talks to (the real one can't be had), on this machine at
 * R.string.base (http://localhost:8089). It does the work from the seed data in stubs/server/seed.json:
 * form POSTs to /mob/core_live in the app's protocol (login and session keys with the app's own
 * CryptoHandler and CryptSession, calls encrypted with the session key, answers wrapped the same way),
 * the live-auction tree for the Firebase stand-in at /db, placeholder pictures at /files and plain pages
 * at /pages (stubs/server/engine.mp4 is the placeholder engine video). Won auctions' invoices (PDF) and
 * pictures are also served over TLS at https://localhost:8443/files, for the app's HttpsURLConnection.
 * Start: mvn -q -B test-compile exec:java (see README).
 */
public class AuctionServer {

    public static final int PORT = 8089;
    /** Port of the same files over TLS (certificate of stubs/server/server.p12, trusted by truststore.p12). */
    public static final int TLS_PORT = 8443;
    static final String SHARED_KEY = "VlnShared2026Key";
    static final Gson GSON = new Gson();

    public final Market market;
    /** How many API calls the server has answered. */
    public final AtomicInteger calls = new AtomicInteger();
    private final HttpServer http;
    private final HttpsServer https;

    private AuctionServer(int port, Path seed) throws IOException {
        String base = "http://localhost:" + port;
        market = new Market(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8), base);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/mob/core_live", exchange -> {
            calls.incrementAndGet();
            respond(exchange, "application/json", answer(form(exchange)).toString().getBytes(StandardCharsets.UTF_8));
        });
        http.createContext("/db/", exchange -> respond(exchange, "application/json",
                market.tree(exchange.getRequestURI().getPath().substring(4).replaceAll("\\.json$", "")).getBytes(StandardCharsets.UTF_8)));
        byte[] video = Files.readAllBytes(seed.resolveSibling("engine.mp4"));
        http.createContext("/files/", exchange -> {
            String file = exchange.getRequestURI().getPath();
            if (file.endsWith(".mp4")) {
                respond(exchange, "video/mp4", video);
            } else {
                respond(exchange, "image/png", png(file.hashCode()));
            }
        });
        http.createContext("/pages/", exchange -> respond(exchange, "text/html; charset=utf-8",
                market.page(exchange.getRequestURI().getPath().substring(7)).getBytes(StandardCharsets.UTF_8)));
        http.start();
        https = HttpsServer.create(new InetSocketAddress("localhost", TLS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(seed.resolveSibling("server.p12"))));
        https.createContext("/files/", exchange -> {
            String file = exchange.getRequestURI().getPath();
            if (file.endsWith(".pdf")) {
                respond(exchange, "application/pdf", pdf(market.invoice(file.substring(file.lastIndexOf('_') + 1, file.length() - 4))));
            } else {
                respond(exchange, "image/png", png(file.hashCode()));
            }
        });
        https.start();
    }

    private static SSLContext tls(Path keystore) throws IOException {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keystore)) {
                keys.load(in, "velralin".toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, "velralin".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * A one-page PDF with the lines of text.
     */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 24 260 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[()\\\\]", "")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 300] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * Starts the server on the port with the seed data (stubs/server/seed.json, from the project folder).
     */
    public static AuctionServer start(int port) throws IOException {
        return new AuctionServer(port, Paths.get(System.getProperty("auctionserver.seed", "stubs/server/seed.json")));
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Auction server stand-in on http://localhost:" + port);
    }

    /**
     * One call of the app's protocol: login and session keys are sent in the clear with a payload
     * encrypted by the login key; every other call is either encrypted with the session key (and so
     * answered) or, before a session exists, plain.
     */
    JsonObject answer(Map<String, String> form) {
        String action = form.getOrDefault("action", "");
        switch (action) {
            case "authenticate":
                return login(form);
            case "getsessionkey_ver2":
                return sessionKey(form);
            default:
                break;
        }
        String encrypted = form.getOrDefault("encrypted_data", "");
        if (action.isEmpty() && !encrypted.isEmpty()) {
            Market.Session session = market.session(encrypted);
            if (session == null) {
                return Market.status(22);
            }
            Map<String, String> params = decryptParams(session.key, encrypted);
            params.put("device_id", decrypt(SHARED_KEY, form.getOrDefault("device_id", "")));
            JsonObject inner = market.handle(session.dealer, params);
            JsonObject outer = Market.status(inner.get("status").getAsInt());
            outer.addProperty("encrypted_data", encrypt(session.key, inner.toString()));
            return outer;
        }
        return market.handle(market.caller(form), form);
    }

    /**
     * The login key: the first 16 characters of CryptSession's digest of the user and upper-case password.
     */
    static String loginKey(Market.Dealer dealer) {
        return loginKey(dealer.user, dealer.password);
    }

    static String loginKey(String user, String password) {
        return CryptSession.getKey(user + password.toUpperCase()).substring(0, 16);
    }

    private JsonObject login(Map<String, String> form) {
        Market.Dealer dealer = market.dealer(form.getOrDefault("user", ""));
        Map<String, String> params = dealer == null ? null : decryptParams(loginKey(dealer), form.getOrDefault("encrypted_data", ""));
        if (params == null || !dealer.password.equals(params.get("password"))) {
            JsonObject answer = Market.status(2);
            answer.addProperty("details", "Invalid user name or password");
            return answer;
        }
        if (dealer.must_change_password) {
            return market.passwordChangeNeeded(dealer, params.getOrDefault("app_code", ""), "login");
        }
        Market.Session session = market.open(dealer);
        JsonObject answer = Market.status(1);
        answer.addProperty("encrypted_data", encrypt(loginKey(dealer), market.loginDetails(dealer, session).toString()));
        return answer;
    }

    private JsonObject sessionKey(Map<String, String> form) {
        Market.Dealer dealer = market.dealer(form.getOrDefault("user", ""));
        if (dealer == null || decryptParams(loginKey(dealer), form.getOrDefault("encrypted_data", "")) == null) {
            JsonObject answer = Market.status(2);
            answer.addProperty("details", "Please log in again");
            return answer;
        }
        JsonObject key = new JsonObject();
        key.addProperty("encryption", "Yes");
        key.addProperty("dyn_key", market.open(dealer).key);
        JsonObject answer = Market.status(1);
        answer.addProperty("encrypted_data", encrypt(loginKey(dealer), key.toString()));
        return answer;
    }

    static String encrypt(String key, String text) {
        try {
            return new CryptoHandler(key).encrypt(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text, or null when it was not encrypted with this key.
     */
    static String decrypt(String key, String text) {
        try {
            return new CryptoHandler(key).decrypt(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An encrypted JSON payload of string values, or null when the key does not open it.
     */
    static Map<String, String> decryptParams(String key, String text) {
        String json = decrypt(key, text);
        return json == null ? null : GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * The form fields of a POST (urlencoded or multipart); the files of a multipart one go in as
     * "file:<name>" with the saved path.
     */
    private Map<String, String> form(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), form, market.uploads);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A placeholder picture: a 64x48 PNG of one colour, chosen by the seed number.
     */
    static byte[] png(int seed) {
        int w = 64, h = 48;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (seed >> 16);
                raw[i++] = (byte) (seed >> 8);
                raw[i++] = (byte) seed;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] compressed = new byte[raw.length + 64];
        int size = deflater.deflate(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(compressed, size));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}

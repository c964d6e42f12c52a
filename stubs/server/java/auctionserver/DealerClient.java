package auctionserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in auction server (see AuctionServer): another dealer, who logs in and bids through
 * the app's protocol, so that one dealer's screens see another's bids.
 * mvn -q -B test-compile exec:java -Dexec.mainClass=auctionserver.DealerClient -Dexec.args="dealer4 Velra@456 1001 255000"
 */
public class DealerClient {

    private final String base, user;
    private final String sessionKey;

    /**
     * Logs the dealer in at the server.
     */
    public DealerClient(String base, String user, String password) throws Exception {
        this.base = base;
        this.user = user;
        String loginKey = AuctionServer.loginKey(user, password);
        JsonObject payload = new JsonObject();
        payload.addProperty("user", user);
        payload.addProperty("password", password);
        Map<String, String> form = new HashMap<>();
        form.put("action", "authenticate");
        form.put("user", user);
        form.put("encrypted_data", AuctionServer.encrypt(loginKey, payload.toString()));
        JsonObject answer = post(form);
        if (answer.get("status").getAsInt() != 1) {
            throw new IllegalStateException("login refused: " + answer);
        }
        sessionKey = JsonParser.parseString(AuctionServer.decrypt(loginKey, answer.get("encrypted_data").getAsString()))
                .getAsJsonObject().get("dyn_key").getAsString();
    }

    /**
     * Bids on the auction; returns the server's answer.
     */
    public JsonObject bid(String auctionId, long amount) throws Exception {
        return bid(auctionId, amount, "n");
    }

    /**
     * An offer on a click-to-buy auction (the reserve price buys it).
     */
    public JsonObject offer(String auctionId, long amount) throws Exception {
        return bid(auctionId, amount, "y");
    }

    private JsonObject bid(String auctionId, long amount, String clickToBuy) throws Exception {
        return call("action", "auctions_bidnow", "clicktobuy", clickToBuy, "auction_id", auctionId, "bid_amount", String.valueOf(amount));
    }

    /**
     * Any call of the dealer's (parameters as name, value, ...), encrypted with the session key; returns
     * the server's answer.
     */
    public JsonObject call(String... params) throws Exception {
        JsonObject payload = new JsonObject();
        for (int i = 0; i < params.length; i += 2) {
            payload.addProperty(params[i], params[i + 1]);
        }
        Map<String, String> form = new HashMap<>();
        form.put("user", user);
        form.put("encrypted_data", AuctionServer.encrypt(sessionKey, payload.toString()));
        JsonObject answer = post(form);
        return JsonParser.parseString(AuctionServer.decrypt(sessionKey, answer.get("encrypted_data").getAsString())).getAsJsonObject();
    }

    private JsonObject post(Map<String, String> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                    .append(URLEncoder.encode(field.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/mob/core_live").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(AuctionServer.readAll(connection.getInputStream()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws Exception {
        DealerClient client = new DealerClient("http://localhost:" + AuctionServer.PORT, args[0], args[1]);
        System.out.println(client.bid(args[2], Long.parseLong(args[3])));
    }
}

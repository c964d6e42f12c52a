package auctionserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in auction server's data (see AuctionServer): dealers, auctions, bids and sessions, seeded from
 * seed.json and changed by the app's calls. Auction end times count from the server's start.
 */
public class Market {

    static class Dealer {
        String user, password;
        int dealer_id;
        boolean terms_accepted, auction_terms_accepted, must_change_password;
        List<String> buckets = new ArrayList<>(), followed = new ArrayList<>();
        Map<String, String> details = new HashMap<>();
        transient boolean terms_later;
        /** Push tokens by device id. */
        transient Map<String, String> push_tokens = new HashMap<>();
    }

    static class Auction {
        String auction_id, auction_event_id, kind, title, make, model, mfg_date, regno, fuel, transmission, color, body_type, city;
        int year, odometer, owners, images;
        long price, increment, reserve_price, ends_in_minutes;
        boolean video;
        List<Bid> bids = new ArrayList<>();
    }

    static class Bid {
        int dealer_id;
        long amount;
    }

    static class Session {
        final Dealer dealer;
        final String key;

        Session(Dealer dealer, String key) {
            this.dealer = dealer;
            this.key = key;
        }
    }

    private static class Seed {
        String proof_types, firebase_uid, firebase_uid_ctob;
        JsonObject password_rule;
        List<Dealer> dealers;
        List<Auction> auctions;
    }

    final String base;
    final long started = System.currentTimeMillis();
    final Path uploads;
    private final Seed seed;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Dealer> passwordChanges = new HashMap<>();
    /** What dealers sent that the server only records: terms answers, feedback, errors, push clicks. */
    public final List<String> records = new ArrayList<>();

    Market(String seedJson, String base) throws IOException {
        this.base = base;
        this.seed = AuctionServer.GSON.fromJson(seedJson, Seed.class);
        this.uploads = Files.createTempDirectory("auction-uploads");
    }

    static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    static JsonObject details(int status, String details) {
        JsonObject answer = status(status);
        answer.addProperty("details", details);
        return answer;
    }

    synchronized Dealer dealer(String user) {
        for (Dealer dealer : seed.dealers) {
            if (dealer.user.equalsIgnoreCase(user)) {
                return dealer;
            }
        }
        return null;
    }

    /**
     * The dealer of a plain call: by the pending password change of this installation (app_code), else
     * by dealer_id.
     */
    synchronized Dealer caller(Map<String, String> form) {
        Dealer changing = passwordChanges.get(form.getOrDefault("app_code", ""));
        if (changing != null && "passwordchange".equals(form.get("action"))) {
            return changing;
        }
        for (Dealer dealer : seed.dealers) {
            if (String.valueOf(dealer.dealer_id).equals(form.get("dealer_id"))) {
                return dealer;
            }
        }
        return null;
    }

    /**
     * A new session key for the dealer.
     */
    synchronized Session open(Dealer dealer) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder key = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            key.append(letters.charAt(random.nextInt(letters.length())));
        }
        Session session = new Session(dealer, key.toString());
        sessions.put(session.key, session);
        return session;
    }

    /**
     * The session whose key opens the payload: among the user's sessions, or all of them when the call
     * names no user.
     */
    synchronized Session session(String user, String encrypted) {
        for (Session session : sessions.values()) {
            if ((user.isEmpty() || session.dealer.user.equalsIgnoreCase(user)) && AuctionServer.decrypt(session.key, encrypted) != null) {
                return session;
            }
        }
        return null;
    }

    /**
     * Ends every session of the dealer: its next call gets status 22.
     */
    public synchronized void endSessions(String user) {
        sessions.values().removeIf(session -> session.dealer.user.equalsIgnoreCase(user));
    }

    /**
     * Status 13: the dealer has to change the password first; the change will come from this
     * installation (app_code) before a session exists.
     */
    synchronized JsonObject passwordChangeNeeded(Dealer dealer, String appCode, String ga) {
        passwordChanges.put(appCode, dealer);
        JsonObject answer = details(13, "Your password has expired. Please set a new password to continue.");
        answer.addProperty("validate_string", seed.password_rule.get("validate_string").getAsString());
        answer.addProperty("min", seed.password_rule.get("min").getAsString());
        answer.addProperty("max", seed.password_rule.get("max").getAsString());
        answer.addProperty("ga", ga);
        return answer;
    }

    /**
     * The login answer: the session key, the general terms to accept and the dealer's details.
     */
    synchronized JsonObject loginDetails(Dealer dealer, Session session) {
        JsonObject answer = status(1);
        answer.addProperty("encryption", "Yes");
        answer.addProperty("dyn_key", session.key);
        answer.addProperty("gen_tc_show", dealer.terms_accepted || dealer.terms_later ? "n" : "y");
        dealer.terms_later = false;
        answer.addProperty("gen_tc_link", base + "/pages/terms");
        answer.addProperty("gen_tc_id", "TC2026");
        answer.addProperty("gen_tc_button", "Later");
        answer.addProperty("gen_tc_cb_text", "I agree to the VelraLin Auction Terms");
        answer.addProperty("dealer_id", dealer.dealer_id);
        for (Map.Entry<String, String> detail : dealer.details.entrySet()) {
            answer.addProperty(detail.getKey(), detail.getValue());
        }
        answer.addProperty("splashscreen", base + "/files/splash.png");
        answer.addProperty("dealership_details_url", base + "/pages/dealer/" + dealer.dealer_id);
        return answer;
    }

    /**
     * One action of a dealer (null when the call names none that the server knows).
     */
    synchronized JsonObject handle(Dealer dealer, Session session, Map<String, String> params) {
        String action = params.getOrDefault("action", "");
        if (action.equals("submiterror")) {
            records.add("error " + params.get("err_page") + ": " + params.get("err_msg"));
            return details(1, "ok");
        }
        if (dealer == null) {
            return details(8, "Your session has ended. Please log in again.");
        }
        switch (action) {
            case "submituseragreement":
                return agreement(dealer, params);
            case "pushregistration":
                dealer.push_tokens.put(params.getOrDefault("device_id", ""), params.get("fcm_token"));
                return details(1, "ok");
            case "passwordchange":
                return changePassword(dealer, params);
            default:
                return details(4, "Unknown action " + action);
        }
    }

    private JsonObject agreement(Dealer dealer, Map<String, String> params) {
        records.add(dealer.user + " terms " + params.get("tc_id") + " " + params.get("tc_status"));
        if ("Agreed".equals(params.get("tc_status"))) {
            dealer.terms_accepted = true;
        } else {
            dealer.terms_later = true;
        }
        return details(1, "ok");
    }

    private JsonObject changePassword(Dealer dealer, Map<String, String> params) {
        String password = params.getOrDefault("password", "");
        if (!dealer.password.equals(params.get("old_password"))) {
            return details(2, "Your old password is incorrect");
        }
        if (!password.equals(params.get("repassword"))) {
            return details(2, "Passwords do not match");
        }
        if (password.length() < seed.password_rule.get("min").getAsInt() || password.length() > seed.password_rule.get("max").getAsInt()
                || !password.matches(seed.password_rule.get("validate_string").getAsString())) {
            return details(2, "The new password does not meet the password rules");
        }
        dealer.password = password;
        dealer.must_change_password = false;
        passwordChanges.values().remove(dealer);
        return details(1, "Your password has been changed. Please log in with your new password.");
    }

    /**
     * The push token that the dealer's device registered (null when none).
     */
    public synchronized String pushToken(String user, String deviceId) {
        return dealer(user).push_tokens.get(deviceId);
    }

    /**
     * The live-auction tree at the path, as JSON (null where there is no node).
     */
    synchronized String tree(String path) {
        return "null";
    }

    /**
     * A plain page: the auction terms, a dealer's profile, an auction's page or a dealer's won auctions.
     */
    synchronized String page(String path) {
        if (path.equals("terms")) {
            return "<html><body><h3>VelraLin Auction Terms</h3><p>Bids are binding. A won vehicle is paid for within "
                    + "two working days.</p></body></html>";
        }
        return "<html><body><p>Not found</p></body></html>";
    }

    static JsonArray array(List<String> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}

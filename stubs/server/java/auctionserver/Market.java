/*
 * Keeps an in-memory auction market built from a JSON seed: dealers and auctions are parsed once,
 * and every later call changes those same objects. Start and end times are minute offsets from the
 * moment the object is built, so `live`, `endsAt` and `openNow`/`closeNow` all measure against the
 * `started` field. Logins get a random 16-character session key, and `session` finds a caller by
 * trying each stored key on the encrypted payload. `handle` takes a dealer and the decoded
 * parameters, sends them to one action method, and returns a `JsonObject` whose `status` code
 * tells the app the outcome. The entry methods synchronize on the instance, so state shared
 * between dealers is changed one call at a time.
 */
package auctionserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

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
        transient boolean terms_later, auction_terms_later;
        /** Push tokens by device id. */
        transient Map<String, String> push_tokens = new HashMap<>();
    }

    static class Auction {
        String auction_id, auction_event_id, kind, title, make, model, mfg_date, regno, fuel, transmission, color, body_type, city;
        int year, odometer, owners, images;
        long price, increment, reserve_price, starts_in_minutes, ends_in_minutes;
        boolean video;
        List<Bid> bids = new ArrayList<>();

        /** The highest bid or offer, the first one of that amount. */
        Bid top() {
            Bid top = null;
            for (Bid bid : bids) {
                top = top == null || bid.amount > top.amount ? bid : top;
            }
            return top;
        }

        long currentPrice() {
            return bids.isEmpty() ? price : top().amount;
        }

        /** The leading dealer's id, 0 when nobody has bid. */
        int winner() {
            return bids.isEmpty() ? 0 : top().dealer_id;
        }

        /** The dealer's highest bid, 0 when none. */
        long bidOf(Dealer dealer) {
            long amount = 0;
            for (Bid bid : bids) {
                if (bid.dealer_id == dealer.dealer_id) {
                    amount = Math.max(amount, bid.amount);
                }
            }
            return amount;
        }
    }

    static class Bid {
        int dealer_id;
        long amount;
    }

    public static class Session {
        final Dealer dealer;
        final String key;

        Session(Dealer dealer, String key) {
            this.dealer = dealer;
            this.key = key;
        }
    }

    private static class Seed {
        String proof_types, firebase_uid, firebase_uid_ctob;
        int latest_version_code, minimum_version_code;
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
    /** Documents that dealers uploaded for their won auctions: auction id to the stored file. */
    private final Map<String, String> documents = new HashMap<>();
    /** Raised requests (sale letter or RC refund) by request id: what was asked and the stored files. */
    private final Map<String, String> requests = new HashMap<>();
    /** What dealers sent that the server only records: terms answers, feedback, errors, push clicks. */
    public final List<String> records = Collections.synchronizedList(new ArrayList<>());

    Market(String seedJson, String base) throws IOException {
        this.base = base;
        this.seed = AuctionServer.GSON.fromJson(seedJson, Seed.class);
        this.uploads = Files.createTempDirectory("auction-uploads");
    }

    private static final int PAGE = 20;
    static final String DATE = "dd-MM-yyyy HH:mm:ss";

    long endsAt(Auction auction) {
        return started + auction.ends_in_minutes * 60000;
    }

    boolean live(Auction auction) {
        long now = System.currentTimeMillis();
        return auction.kind.equals("live") && started + auction.starts_in_minutes * 60000 <= now && endsAt(auction) > now;
    }

    /**
     * Opens a scheduled auction now.
     */
    public synchronized void openNow(String auctionId) {
        auction(auctionId).starts_in_minutes = (System.currentTimeMillis() - started) / 60000 - 1;
    }

    /**
     * Ends an auction now.
     */
    public synchronized void closeNow(String auctionId) {
        auction(auctionId).ends_in_minutes = (System.currentTimeMillis() - started) / 60000 - 1;
    }

    public static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    Auction auction(String id) {
        for (Auction auction : seed.auctions) {
            if (auction.auction_id.equals(id)) {
                return auction;
            }
        }
        return null;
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
        return dealerById(form.get("dealer_id"));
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
     * The session whose key opens the payload.
     */
    public synchronized Session session(String encrypted) {
        for (Session session : sessions.values()) {
            if (AuctionServer.decrypt(session.key, encrypted) != null) {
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
     * One action of a dealer; a call of no known dealer (a plain one with an unknown dealer_id) may only
     * report an error.
     */
    synchronized JsonObject handle(Dealer dealer, Map<String, String> params) {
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
            case "homeapi":
                return home(dealer, params);
            case "loadallauctions":
                return auctions(dealer, params, false);
            case "loadallauctions_ctob":
                return auctions(dealer, params, true);
            case "mywins":
                return storeDocument(dealer, params);
            case "submitpushclick":
                records.add(dealer.user + " opened push " + params.get("push_type") + " " + params.get("push_name"));
                return details(1, "ok");
            case "tradein_request_status":
                return raiseRequest(dealer, params);
            case "loadallpostauctions":
                return endedAuctions(dealer, params);
            case "loadauctionsfilters":
                return filters(params.get("filters"));
            case "firstlogincheck":
                records.add(dealer.user + " auction terms " + params.get("tc_id") + " " + params.get("tc_status"));
                dealer.auction_terms_accepted |= "Agreed".equals(params.get("tc_status"));
                dealer.auction_terms_later = !"Agreed".equals(params.get("tc_status"));
                return details(1, "ok");
            case "dealerfeedback":
                records.add(dealer.user + " feedback: " + params.get("feedback"));
                JsonObject thanks = details(1, "ok");
                thanks.addProperty("message", "Thank you for writing to us. Our team will get back to you soon.");
                return thanks;
            case "auctions_bidnow":
                return bid(dealer, params);
            case "logout":
                endSessions(dealer.user);
                return details(1, "ok");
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

    /**
     * Update notice: "1" when the app is older than the oldest version still served, "2" when a newer one
     * is out, else "3".
     */
    private JsonObject home(Dealer dealer, Map<String, String> params) {
        if (dealer.must_change_password) {
            return passwordChangeNeeded(dealer, params.getOrDefault("app_code", ""), "home");
        }
        if (!dealer.password.equals(params.get("password"))) {
            return details(5, "Your password has been changed. Please log in again.");
        }
        int version = Integer.parseInt(params.getOrDefault("version_code", "0"));
        String update = version < seed.minimum_version_code ? "1" : version < seed.latest_version_code ? "2" : "3";
        JsonObject answer = status(1);
        answer.addProperty("newversion_notice", update);
        answer.addProperty("update_version", update);
        answer.addProperty("mywins_link", base + "/pages/mywins/" + dealer.dealer_id);
        answer.addProperty("firebase_uid", seed.firebase_uid);
        answer.addProperty("firebase_uid_ctob", seed.firebase_uid_ctob);
        answer.addProperty("profilename", dealer.details.get("name"));
        answer.addProperty("velralin_helpline1", dealer.details.get("velralin_helpline1"));
        answer.addProperty("velralin_helpline2", dealer.details.get("velralin_helpline2"));
        answer.addProperty("dealership_details_url", base + "/pages/dealer/" + dealer.dealer_id);
        answer.addProperty("proof_types", seed.proof_types);
        answer.add("firebase_buckets", array(dealer.buckets));
        return answer;
    }

    /**
     * Makes the server offer a newer app (latest) and stop serving versions below minimum.
     */
    public synchronized void releaseVersion(int latest, int minimum) {
        seed.latest_version_code = latest;
        seed.minimum_version_code = minimum;
    }

    /**
     * The live auctions (or the click-to-buy ones still for sale), ending soonest first: a page of 20
     * (spage), the dealer's followed ones (watchlist=y), one auction (auction_id, with action_type
     * search or refresh), or one whose follow is changed (action_type addwatchlist or removewatchlist).
     */
    private JsonObject auctions(Dealer dealer, Map<String, String> params, boolean clickToBuy) {
        String id = params.getOrDefault("auction_id", "");
        String type = params.getOrDefault("action_type", "");
        if (type.equals("addwatchlist") && !dealer.followed.contains(id)) {
            dealer.followed.add(id);
        } else if (type.equals("removewatchlist")) {
            dealer.followed.remove(id);
        }
        List<Auction> list = new ArrayList<>();
        for (Auction auction : seed.auctions) {
            boolean open = clickToBuy ? auction.kind.equals("ctob") && !sold(auction) : live(auction);
            if (open && (!"y".equals(params.get("watchlist")) || dealer.followed.contains(auction.auction_id))
                    && matches(auction, selections(params.get("filters")), "")) {
                list.add(auction);
            }
        }
        list.sort((a, b) -> Long.compare(a.ends_in_minutes, b.ends_in_minutes));
        JsonArray suggestions = new JsonArray();
        for (Auction auction : list) {
            JsonObject suggestion = new JsonObject();
            suggestion.addProperty("title", auction.title + "-" + auction.auction_id);
            suggestion.addProperty("auction_id", auction.auction_id);
            suggestions.add(suggestion);
        }
        List<Auction> shown = new ArrayList<>();
        if (!id.isEmpty()) {
            list.stream().filter(auction -> auction.auction_id.equals(id)).forEach(shown::add);
        } else {
            int page = Integer.parseInt(params.getOrDefault("spage", "1"));
            shown = list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE));
            if (shown.isEmpty()) {
                return details(5, page == 1 ? "There are no auctions right now" : "No more auctions");
            }
        }
        JsonObject answer = listAnswer(dealer, shown);
        boolean terms = dealer.auction_terms_accepted || dealer.auction_terms_later;
        answer.addProperty("tc_show", terms ? "n" : "y");
        answer.addProperty("tc_link", base + "/pages/terms");
        answer.addProperty("tc_id", "ATC2026");
        answer.addProperty("tc_button", "Later");
        answer.addProperty("tc_cb_text", "I agree to the VelraLin Auction Terms");
        answer.getAsJsonObject("fields").add("auction_filter_list", suggestions);
        return answer;
    }

    /**
     * A list answer: the auctions as the dealer sees them, the three tab counts, the server's time and
     * the live tree's id.
     */
    JsonObject listAnswer(Dealer dealer, List<Auction> auctions) {
        int live = 0, followed = 0, clickToBuy = 0;
        for (Auction auction : seed.auctions) {
            live += live(auction) ? 1 : 0;
            followed += live(auction) && dealer.followed.contains(auction.auction_id) ? 1 : 0;
            clickToBuy += auction.kind.equals("ctob") && !sold(auction) ? 1 : 0;
        }
        JsonObject answer = status(1);
        answer.addProperty("live_count", live);
        answer.addProperty("watchlist_count", followed);
        answer.addProperty("ctob_count", clickToBuy);
        JsonObject fields = new JsonObject();
        JsonArray list = new JsonArray();
        auctions.forEach(auction -> list.add(auctionJson(auction, dealer)));
        fields.add("auction_list", list);
        fields.addProperty("server_time", format("dd-MMM-yyyy HH:mm:ss", System.currentTimeMillis()));
        fields.addProperty("firebase_uid", seed.firebase_uid);
        fields.addProperty("firebase_uid_ctob", seed.firebase_uid_ctob);
        answer.add("fields", fields);
        return answer;
    }

    /**
     * An auction as the dealer sees it: price, the dealer's own bid and standing, and whether the dealer
     * follows it.
     */
    JsonObject auctionJson(Auction auction, Dealer dealer) {
        long current = auction.currentPrice();
        long own = auction.bidOf(dealer);
        String message = own == 0 ? "START BIDDING" : auction.winner() == dealer.dealer_id ? "YOU ARE WINNING" : "YOU HAVE BEEN OUTBID";
        JsonObject json = new JsonObject();
        json.addProperty("auction_id", auction.auction_id);
        json.addProperty("auction_event_id", auction.auction_event_id);
        json.addProperty("auction_title", auction.title);
        json.addProperty("auction_mfg_date", auction.mfg_date);
        json.addProperty("auction_regno", auction.regno);
        json.addProperty("auction_odometer", String.format(Locale.US, "%,d km", auction.odometer));
        json.addProperty("auction_fuel", auction.fuel);
        json.addProperty("auction_images_count", String.valueOf(auction.images));
        json.addProperty("auction_current_price", String.valueOf(current));
        json.addProperty("auction_increment", String.valueOf(auction.increment));
        json.addProperty("your_next_bid", String.valueOf(current + auction.increment));
        json.addProperty("auction_reserve_price", String.valueOf(auction.reserve_price));
        json.addProperty("your_bid", String.valueOf(own));
        json.addProperty("auction_winningmessage", message);
        json.addProperty("wcolor", message.contains("OUT") ? "red" : message.contains("START") ? "orange" : "green");
        json.addProperty("show_watchlist_type", dealer.followed.contains(auction.auction_id) ? "removewatchlist" : "addwatchlist");
        boolean clickToBuy = auction.kind.equals("ctob");
        json.addProperty("show_bidnow", live(auction) || clickToBuy && !sold(auction) ? "y" : "n");
        json.addProperty("button_text", clickToBuy ? sold(auction) ? "SOLD" : "BUY NOW" : "BID NOW");
        json.addProperty("maxdate", format(DATE, endsAt(auction)));
        json.addProperty("currentdate", format(DATE, System.currentTimeMillis()));
        json.addProperty("btn_incrm1", auction.increment);
        json.addProperty("btn_incrm2", auction.increment * 2);
        json.addProperty("btn_incrm3", auction.increment * 5);
        JsonArray images = new JsonArray();
        for (int i = 1; i <= auction.images; i++) {
            images.add(base + "/files/" + auction.auction_id + "_" + i + ".png");
        }
        json.addProperty("auction_first_image", images.get(0).getAsString());
        json.add("auction_all_images", images);
        json.addProperty("auction_engine_video", auction.video ? base + "/files/" + auction.auction_id + "_engine.mp4" : "");
        json.addProperty("auction_url", base + "/pages/auction/" + auction.auction_id);
        return json;
    }

    /**
     * A bid on a live auction: above the current price and a multiple of the increment is accepted (the
     * dealer leads; in the last two minutes the end moves two minutes on); anything else is refused with
     * the reason. With clicktobuy=y, an offer on a click-to-buy auction: the reserve price buys it, a
     * lower amount from the starting price up is recorded as the dealer's quote. An auction that is not
     * open answers an empty list.
     */
    private JsonObject bid(Dealer dealer, Map<String, String> params) {
        Auction auction = auction(params.getOrDefault("auction_id", ""));
        boolean clickToBuy = "y".equals(params.get("clicktobuy"));
        List<Auction> shown = new ArrayList<>();
        if (auction != null && (clickToBuy ? auction.kind.equals("ctob") && !sold(auction) : live(auction))) {
            shown.add(auction);
        }
        JsonObject answer = listAnswer(dealer, shown);
        if (shown.isEmpty()) {
            return answer;
        }
        long amount = parseAmount(params.get("bid_amount"));
        String alert = "";
        String placed = "Your bid of <b>Rs. " + amount + "</b> is placed. <b>YOU ARE WINNING</b>";
        if (clickToBuy) {
            if (amount < auction.price) {
                alert = "Your offer must be at least Rs. " + auction.price;
            } else {
                Bid offer = new Bid();
                offer.dealer_id = dealer.dealer_id;
                offer.amount = Math.min(amount, auction.reserve_price);
                auction.bids.add(offer);
                placed = sold(auction) ? "Congratulations! You have bought <b>" + auction.title + "</b> for <b>Rs. " + offer.amount + "</b>"
                        : "Your offer of <b>Rs. " + amount + "</b> is recorded. The seller will get back to you.";
            }
        } else if (amount <= auction.currentPrice()) {
            alert = "Your bid must be higher than the current price of Rs. " + auction.currentPrice();
        } else if (amount % auction.increment != 0) {
            alert = "Your bid must be a multiple of Rs. " + auction.increment;
        } else {
            Bid bid = new Bid();
            bid.dealer_id = dealer.dealer_id;
            bid.amount = amount;
            auction.bids.add(bid);
            if (endsAt(auction) - System.currentTimeMillis() < 120000) {
                auction.ends_in_minutes += 2;
            }
        }
        JsonObject item = auctionJson(auction, dealer);
        item.addProperty("bid_placed", alert.isEmpty() ? "y" : "n");
        item.addProperty("auction_alert", alert);
        if (alert.isEmpty()) {
            item.addProperty("auction_winningmessage", placed);
        }
        JsonArray list = new JsonArray();
        list.add(item);
        answer.getAsJsonObject("fields").add("auction_list", list);
        return answer;
    }

    static long parseAmount(String amount) {
        try {
            return Long.parseLong(amount == null ? "" : amount.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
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
     * The bids or offers made on an auction, as "dealer id:amount", oldest first.
     */
    public synchronized List<String> bids(String auctionId) {
        List<String> bids = new ArrayList<>();
        auction(auctionId).bids.forEach(bid -> bids.add(bid.dealer_id + ":" + bid.amount));
        return bids;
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
        JsonObject live = new JsonObject(), clickToBuy = new JsonObject();
        for (Auction auction : seed.auctions) {
            JsonObject node = new JsonObject();
            node.addProperty("bucket", auction.city.toLowerCase(Locale.US));
            node.addProperty("maxbid", auction.currentPrice());
            node.addProperty("maxdate", format(DATE, endsAt(auction)));
            if (live(auction)) {
                node.addProperty("winner", auction.winner());
                live.add(auction.auction_id, node);
            } else if (auction.kind.equals("ctob") && !sold(auction)) {
                if (!auction.bids.isEmpty()) {
                    node.addProperty("winner", auction.winner());
                }
                clickToBuy.add(auction.auction_id, node);
            }
        }
        JsonObject trees = new JsonObject();
        trees.add(seed.firebase_uid, live);
        trees.add(seed.firebase_uid_ctob, clickToBuy);
        JsonObject root = new JsonObject();
        root.add("auctions_update", trees);
        JsonElement node = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
        }
        return node == null ? "null" : node.toString();
    }

    /**
     * Ended auctions: one (auction_id), the ones the dealer bid on and lost (action_type lost), or all
     * (closed), latest ended first, in pages of 20. The answer holds auction_list at its top level.
     */
    private JsonObject endedAuctions(Dealer dealer, Map<String, String> params) {
        String id = params.getOrDefault("auction_id", "");
        List<Auction> list = new ArrayList<>();
        for (Auction auction : seed.auctions) {
            boolean ended = auction.kind.equals("live") && endsAt(auction) <= System.currentTimeMillis();
            boolean lost = auction.bidOf(dealer) > 0 && auction.winner() != dealer.dealer_id;
            if (ended && (id.isEmpty() ? !"lost".equals(params.get("action_type")) || lost : auction.auction_id.equals(id))) {
                list.add(auction);
            }
        }
        list.sort((a, b) -> Long.compare(b.ends_in_minutes, a.ends_in_minutes));
        int page = Integer.parseInt(params.getOrDefault("spage", "1"));
        List<Auction> shown = id.isEmpty() ? list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE)) : list;
        if (shown.isEmpty()) {
            return details(5, page == 1 ? "No auctions here yet" : "No more auctions");
        }
        JsonArray items = new JsonArray();
        for (Auction auction : shown) {
            JsonObject item = auctionJson(auction, dealer);
            boolean won = auction.winner() == dealer.dealer_id;
            boolean bid = auction.bidOf(dealer) > 0;
            item.addProperty("auction_winningmessage", won ? "YOU WON THIS AUCTION" : bid ? "YOU LOST THIS AUCTION" : "AUCTION CLOSED");
            item.addProperty("wcolor", won ? "green" : bid ? "red" : "orange");
            items.add(item);
        }
        JsonObject answer = status(1);
        answer.add("auction_list", items);
        return answer;
    }

    boolean won(Auction auction, Dealer dealer) {
        return auction.kind.equals("live") && endsAt(auction) <= System.currentTimeMillis() && auction.winner() == dealer.dealer_id;
    }

    /**
     * A document for a won auction (multipart part add_doc).
     */
    private JsonObject storeDocument(Dealer dealer, Map<String, String> params) {
        Auction auction = auction(params.getOrDefault("auction_id", ""));
        if (auction == null || !won(auction, dealer)) {
            return details(2, "This auction was not won by you");
        }
        if (!params.containsKey("file:add_doc")) {
            return details(3, "Please choose a document");
        }
        documents.put(auction.auction_id, params.get("file:add_doc"));
        return details(1, "ok");
    }

    /**
     * The file of the document uploaded for the auction, null when none.
     */
    public synchronized String document(String auctionId) {
        return documents.get(auctionId);
    }

    /**
     * A sale letter (request_type 1: proof_type and the buyer's proof front and back) or an RC refund
     * (request_type 2: bank details, the RC front and back and a cancelled cheque) for a vehicle (reg_no).
     */
    private JsonObject raiseRequest(Dealer dealer, Map<String, String> params) {
        boolean saleLetter = "1".equals(params.get("request_type"));
        String[] fields = saleLetter ? new String[]{"reg_no", "proof_type"} : new String[]{"reg_no", "ifsc_code", "bank_acc_no", "acc_holder_name"};
        String[] files = saleLetter ? new String[]{"buyer_proof_front", "buyer_proof_back"} : new String[]{"rc_proof_front", "rc_proof_back", "cheque_proof"};
        StringBuilder request = new StringBuilder(dealer.user + (saleLetter ? " sale letter" : " RC refund"));
        for (String field : fields) {
            if (params.getOrDefault(field, "").trim().isEmpty()) {
                return details(2, "Please provide " + field.replace('_', ' '));
            }
            request.append(' ').append(field).append('=').append(params.get(field));
        }
        for (String file : files) {
            if (!params.containsKey("file:" + file)) {
                return details(2, "Please upload " + file.replace('_', ' '));
            }
            request.append(' ').append(file).append('=').append(params.get("file:" + file));
        }
        String id = (saleLetter ? "SL" : "RC") + format("yyyy", System.currentTimeMillis()) + "-" + (1001 + requests.size());
        requests.put(id, request.toString());
        JsonObject answer = details(1, "ok");
        answer.addProperty("request_id", id);
        return answer;
    }

    /**
     * What a raised request asked for, null when there is none with that id.
     */
    public synchronized String request(String requestId) {
        return requests.get(requestId);
    }

    /**
     * The invoice of a won auction, as lines of text.
     */
    synchronized List<String> invoice(String auctionId) {
        Auction auction = auction(auctionId);
        Dealer buyer = dealerById(String.valueOf(auction.winner()));
        return java.util.Arrays.asList("VelraLin Auctions - Invoice " + auction.auction_id, auction.title + ", " + auction.regno,
                "Buyer: " + (buyer == null ? "-" : buyer.details.get("dealername")), "Amount: Rs. " + auction.currentPrice());
    }

    static final String[] CATEGORIES = {"Makes", "City", "Transmission", "Color", "Body Type", "Age", "Mileage", "Owners", "Fuel", "Pictures"};

    /**
     * The auction's value in a filter category ("Models" is the model within Makes).
     */
    static String value(Auction auction, String category) {
        switch (category) {
            case "Makes":
                return auction.make;
            case "Models":
                return auction.model;
            case "City":
                return auction.city;
            case "Transmission":
                return auction.transmission;
            case "Color":
                return auction.color;
            case "Body Type":
                return auction.body_type;
            case "Fuel":
                return auction.fuel;
            case "Age":
                int age = Integer.parseInt(format("yyyy", System.currentTimeMillis())) - auction.year;
                return age <= 3 ? "0-3 Years" : age <= 6 ? "4-6 Years" : "7+ Years";
            case "Mileage":
                return auction.odometer < 30000 ? "Below 30,000 km" : auction.odometer <= 60000 ? "30,000 - 60,000 km" : "Above 60,000 km";
            case "Owners":
                return auction.owners == 1 ? "1st Owner" : auction.owners == 2 ? "2nd Owner" : "3rd Owner";
            default:
                return auction.images >= 5 ? "5 or more" : "Less than 5";
        }
    }

    /**
     * The names picked in the filters the app posts ({"filters":{"Makes":[...], "City":[...], ...}},
     * Body Type under Body_Type), by category; the picked models of the makes under "Models".
     */
    static Map<String, List<String>> selections(String filters) {
        Map<String, List<String>> picked = new HashMap<>();
        if (filters == null || filters.isEmpty()) {
            return picked;
        }
        JsonObject posted = JsonParser.parseString(filters).getAsJsonObject().getAsJsonObject("filters");
        for (String category : CATEGORIES) {
            JsonElement items = posted.get(category.replace(' ', '_'));
            List<String> names = new ArrayList<>(), models = picked.computeIfAbsent("Models", key -> new ArrayList<>());
            for (JsonElement item : items == null ? new JsonArray() : items.getAsJsonArray()) {
                JsonObject option = item.getAsJsonObject();
                if (option.get("selected").getAsBoolean()) {
                    names.add(option.get("name").getAsString());
                }
                for (JsonElement model : option.has("models") ? option.getAsJsonArray("models") : new JsonArray()) {
                    if (model.getAsJsonObject().get("selected").getAsBoolean()) {
                        models.add(model.getAsJsonObject().get("name").getAsString());
                    }
                }
            }
            picked.put(category, names);
        }
        return picked;
    }

    /**
     * Whether the auction passes the picked filters, leaving one category out. A make passes when its
     * model is picked, or the make is picked with none of its models.
     */
    boolean matches(Auction auction, Map<String, List<String>> picked, String except) {
        for (String category : CATEGORIES) {
            List<String> names = picked.getOrDefault(category, new ArrayList<>());
            if (category.equals(except)) {
                continue;
            }
            if (category.equals("Makes")) {
                List<String> models = picked.getOrDefault("Models", new ArrayList<>());
                boolean anyModelOfMake = seed.auctions.stream().anyMatch(other -> other.make.equals(auction.make) && models.contains(other.model));
                if (!(names.isEmpty() && models.isEmpty()) && !models.contains(auction.model)
                        && !(names.contains(auction.make) && !anyModelOfMake)) {
                    return false;
                }
            } else if (!names.isEmpty() && !names.contains(value(auction, category))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The filter categories of the live auctions: each choice with how many auctions it has among those
     * that the other categories' picks leave, and whether it is picked.
     */
    private JsonObject filters(String posted) {
        Map<String, List<String>> picked = selections(posted);
        JsonObject categories = new JsonObject();
        for (String category : CATEGORIES) {
            Map<String, JsonObject> options = new TreeMap<>();
            for (Auction auction : seed.auctions) {
                if (!live(auction)) {
                    continue;
                }
                boolean counted = matches(auction, picked, category);
                JsonObject option = options.computeIfAbsent(value(auction, category), name -> option(name, picked.get(category)));
                option.addProperty("count", option.get("count").getAsInt() + (counted ? 1 : 0));
                if (category.equals("Makes")) {
                    JsonObject models = option.has("models") ? option.getAsJsonObject("models") : new JsonObject();
                    option.add("models", models);
                    JsonObject model = models.has(auction.model) ? models.getAsJsonObject(auction.model) : option(auction.model, picked.get("Models"));
                    model.addProperty("count", model.get("count").getAsInt() + (counted ? 1 : 0));
                    models.add(auction.model, model);
                }
            }
            JsonArray items = new JsonArray();
            for (JsonObject option : options.values()) {
                if (option.has("models")) {
                    JsonArray models = new JsonArray();
                    option.getAsJsonObject("models").entrySet().forEach(model -> models.add(model.getValue()));
                    option.add("models", models);
                }
                items.add(option);
            }
            categories.add(category, items);
        }
        JsonObject answer = status(1);
        answer.add("mainfilters", array(java.util.Arrays.asList(CATEGORIES)));
        answer.add("filters", categories);
        return answer;
    }

    private static JsonObject option(String name, List<String> picked) {
        JsonObject option = new JsonObject();
        option.addProperty("name", name);
        option.addProperty("count", 0);
        option.addProperty("selected", picked != null && picked.contains(name));
        return option;
    }

    /**
     * A click-to-buy auction is sold once an offer reaches its reserve price.
     */
    boolean sold(Auction auction) {
        return auction.bids.stream().anyMatch(bid -> bid.amount >= auction.reserve_price);
    }

    /**
     * A plain page: the auction terms, a dealer's profile, an auction's page or a dealer's won auctions.
     */
    synchronized String page(String path) {
        String[] parts = path.split("/");
        StringBuilder body = new StringBuilder();
        if (path.equals("terms")) {
            body.append("<h3>VelraLin Auction Terms</h3><p>Bids are binding. A won vehicle is paid for within two working days.</p>");
        } else if (parts[0].equals("auction") && auction(parts[1]) != null) {
            Auction auction = auction(parts[1]);
            body.append("<h3>").append(auction.title).append("</h3><ul><li>Registration: ").append(auction.regno)
                    .append("</li><li>Odometer: ").append(auction.odometer).append(" km</li><li>Fuel: ").append(auction.fuel)
                    .append("</li><li>Transmission: ").append(auction.transmission).append("</li><li>Colour: ").append(auction.color)
                    .append("</li><li>Owners: ").append(auction.owners).append("</li><li>City: ").append(auction.city)
                    .append("</li></ul><p>Questions about this vehicle: <a href=\"tel:").append(seed.dealers.get(0).details.get("velralin_helpline1"))
                    .append("\">call the auction desk</a></p>");
        } else if (parts[0].equals("dealer") && dealerById(parts[1]) != null) {
            Dealer dealer = dealerById(parts[1]);
            List<Auction> won = new ArrayList<>();
            long total = 0;
            for (Auction auction : seed.auctions) {
                if (auction.winner() == dealer.dealer_id && !live(auction)) {
                    won.add(auction);
                    total += auction.currentPrice();
                }
            }
            if (parts.length == 2) {
                body.append("<h3>").append(dealer.details.get("dealername")).append("</h3><p>").append(dealer.details.get("name"))
                        .append(", ").append(dealer.details.get("address")).append("</p><p>Plan: ").append(dealer.details.get("plan_name"))
                        .append("</p><p><a href=\"").append(base).append("/pages/dealer/").append(dealer.dealer_id)
                        .append("/mobile_monthsummary\">This month's purchases</a> | <a href=\"").append(base).append("/pages/dealer/")
                        .append(dealer.dealer_id).append("/mobile_finance_details\">Finance details</a></p>");
            } else if (parts[2].equals("mobile_monthsummary")) {
                body.append("<h3>Purchases</h3><ul>");
                won.forEach(auction -> body.append("<li>").append(auction.title).append(": Rs. ").append(auction.currentPrice()).append("</li>"));
                body.append("</ul>");
            } else {
                body.append("<h3>Finance details</h3><p>Vehicles bought: ").append(won.size()).append("</p><p>Amount due: Rs. ")
                        .append(total).append("</p><button onclick=\"AndroidFunction.openAndroidDialog('Your statement has been sent to ")
                        .append(dealer.details.get("email")).append("')\">Email my statement</button>");
            }
        } else if (parts[0].equals("mywins") && dealerById(parts[1]) != null) {
            Dealer dealer = dealerById(parts[1]);
            body.append("<h3>Won auctions</h3><script>function setPath(name) { document.getElementById('path').innerText = name; }"
                    + "function KitKatWebviewChooseImgResult(result) { document.getElementById('path').innerText = 'Uploaded'; }</script>");
            for (Auction auction : seed.auctions) {
                if (won(auction, dealer) && (parts.length == 3 || parts[2].equals(auction.auction_id))) {
                    String id = auction.auction_id;
                    body.append("<div><p>").append(auction.title).append(": Rs. ").append(auction.currentPrice()).append("</p>")
                            .append("<a onclick=\"KitKatWebview.getDetails_droid('").append(base).append("/pages/auction/").append(id).append("')\">Details</a> ")
                            .append("<a onclick=\"KitKatWebview.getDetails_droid('https://localhost:").append(AuctionServer.TLS_PORT)
                            .append("/files/invoice_").append(id).append(".pdf')\">Invoice</a> ")
                            .append("<a onclick=\"KitKatWebview.downloadImage('https://localhost:").append(AuctionServer.TLS_PORT)
                            .append("/files/").append(id).append("_1.png')\">Picture</a> ")
                            .append("<button onclick=\"KitKatWebview.chooseImg()\">Choose document</button> ")
                            .append("<button onclick=\"KitKatWebview.submitFile('").append(id).append("')\">Upload</button>")
                            .append(documents.containsKey(id) ? " (document received)" : "").append("</div>");
                }
            }
            body.append("<p id=\"path\"></p>");
        } else {
            body.append("<p>Not found</p>");
        }
        return "<html><body>" + body + "</body></html>";
    }

    Dealer dealerById(String id) {
        for (Dealer dealer : seed.dealers) {
            if (String.valueOf(dealer.dealer_id).equals(id)) {
                return dealer;
            }
        }
        return null;
    }

    static JsonArray array(List<String> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }
}

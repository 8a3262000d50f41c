// Stand-in for the merchant's backend server (not rebuilt here), written from the app's side of the
// contract: shared/reference/API.md, the Retrofit interfaces and the request and response models.
// State lives in memory, seeded from stubs/server/seed.json; it listens on 127.0.0.1 only.
package net.tordevio.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class BackendServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String[] PROVIDERS = {"facebook", "google", "twitter"};
    static final int MAX_POINTS_PER_CLAIM = 100000;
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    static final SecureRandom RND = new SecureRandom();

    /** A handled answer other than 200: sent as {"status":N,"error":CODE,"message":...} with HTTP N. */
    static class ApiError extends RuntimeException {
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A customer account. `social` maps a provider ("facebook", "google", "twitter") to its user id. */
    public static class User {
        public int id;
        public String firstName = "", lastName = "", phone = "", email, dob = "", deviceToken = "", installedOs = "android";
        public String createdAt = "", updatedAt = "";
        public boolean verified;
        public final Map<String, String> social = new HashMap<>();
    }

    static class Token {
        int userId;
        long expiresAt;
        String device;
        boolean revoked;
    }

    static class Otp {
        String code;
        long expiresAt;
    }

    static class Req {
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        String token;

        String q(String k) { return query.get(k); }

        int qi(String k, int dflt) {
            Integer v = toInt(query.get(k));
            return v == null || v < 1 ? dflt : v;
        }
    }

    final JsonObject seed, merchant;
    final String appCode, securityKey;
    final JsonArray staff, locations, categories, products, promotions, notifications;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<Integer, Otp> otps = new HashMap<>();
    final Map<Integer, String> lastOtps = new HashMap<>();
    final Map<Integer, Integer> points = new HashMap<>();
    final Map<String, Integer> stamps = new HashMap<>();
    /** user:promotion -> the last normal claim that has not had its share bonus yet. */
    final Map<String, Integer> unbonused = new HashMap<>();
    final List<JsonObject> history = new ArrayList<>(), orders = new ArrayList<>(), reservations = new ArrayList<>(),
            feedback = new ArrayList<>();
    final Map<String, Function<Req, JsonObject>> routes = new LinkedHashMap<>();
    long tokenLifetimeMs = 24L * 3600 * 1000;
    int nextId = 1000;
    volatile HttpServer http;
    String baseUrl = "";
    /** While set, a request whose path ends with it is answered only once it is cleared (a slow network). */
    public volatile String hold;

    /** Loads stubs/server/seed.json relative to the working directory, or seed.json from the class path. */
    public BackendServer() {
        this(Paths.get("stubs", "server", "seed.json"));
    }

    public BackendServer(Path seedFile) {
        seed = JsonParser.parseString(readSeed(seedFile)).getAsJsonObject();
        merchant = seed.getAsJsonObject("merchant");
        appCode = str(seed, "app_code");
        securityKey = str(seed, "security_key");
        staff = seed.getAsJsonArray("staff");
        locations = seed.getAsJsonArray("locations");
        categories = seed.getAsJsonArray("categories");
        products = seed.getAsJsonArray("products");
        promotions = seed.getAsJsonArray("promotions");
        notifications = seed.getAsJsonArray("notifications");
        fillDefaults();
        for (JsonElement e : seed.getAsJsonArray("users")) seedUser(e.getAsJsonObject());

        routes.put("POST auth/phone/register", this::register);
        routes.put("POST auth/phone/login", this::login);
        routes.put("POST auth/phone/verification", this::verify);
        routes.put("POST auth/phone/resend-otp", this::resendOtp);
        routes.put("GET auth/phone/logout", this::logout);
        routes.put("GET auth/phone/token", this::refreshToken);
        routes.put("GET phone/user", r -> ok(null, userJson(me(r), r.token)));
        routes.put("PATCH phone/user", this::updateUser);
        routes.put("PATCH phone/user/social", this::linkSocial);
        routes.put("GET phone/merchant", r -> ok(null, merchant));
        routes.put("GET phone/businesslocations", r -> page(active(locations), r));
        routes.put("POST phone/reserve", this::reserve);
        routes.put("POST phone/feedback", this::feedback);
        routes.put("GET phone/notifications", this::notifications);
        routes.put("GET phone/notification", this::notification);
        routes.put("GET phone/categories", r -> page(active(categories), r));
        routes.put("GET phone/products", r -> products(r, false));
        routes.put("GET phone/products/redeemable", r -> products(r, true));
        routes.put("POST phone/order", this::order);
        routes.put("GET phone/promotions", this::promotions);
        routes.put("GET phone/promotion", this::promotion);
        routes.put("GET phone/points/user", this::totalPoints);
        routes.put("GET phone/activities", this::activities);
        routes.put("POST phone/point/claim", r -> claim(r, "point"));
        routes.put("POST phone/stamp/claim", r -> claim(r, "stamp"));
        routes.put("POST phone/point/redeem", r -> redeem(r, "point"));
        routes.put("POST phone/stamp/redeem", r -> redeem(r, "stamp"));
    }

    static String readSeed(Path file) {
        try {
            if (Files.exists(file)) return Files.readString(file);
            try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed file not found: " + file.toAbsolutePath());
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Gives the seeded rows every key the app's models need, so no non-null field arrives as null. */
    void fillDefaults() {
        String t = "2024-01-01 00:00:00";
        for (JsonElement e : categories)
            def(e.getAsJsonObject(), "merchant_id", merchantId(), "image_url", "", "status", "active", "created_at", t,
                    "updated_at", t, "deleted_at", null);
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            def(p, "merchant_id", String.valueOf(merchantId()), "description", "", "image_url", "", "redeem_point", null,
                    "status", "active", "created_at", t, "updated_at", t, "optionCategories", new JsonArray());
            for (JsonElement c : p.getAsJsonArray("optionCategories")) {
                def(c.getAsJsonObject(), "single_select", 0, "is_required", 0, "options", new JsonArray());
                for (JsonElement o : c.getAsJsonObject().getAsJsonArray("options")) def(o.getAsJsonObject(), "price", null);
            }
        }
        for (JsonElement e : promotions)
            def(e.getAsJsonObject(), "merchant_id", String.valueOf(merchantId()), "description", null, "image_url", "",
                    "start_date", "", "end_date", "", "num_stamps", null, "dollars_spent", null, "pts_earned", null,
                    "bonus_type", "", "bonus_amount", null, "option", "", "status", "active");
        for (JsonElement e : notifications) {
            JsonObject n = e.getAsJsonObject();
            for (String k : new String[]{"name", "description", "image_url", "not_date", "not_time", "created_at", "not_type",
                    "not_event_date", "not_event_time", "not_event_end_date", "not_event_end_time", "not_repeat_type",
                    "not_repeat_day", "not_end_after"}) def(n, k, "");
            def(n, "not_repeat_date", 0, "option", null);
        }
    }

    void seedUser(JsonObject s) {
        User u = new User();
        u.id = s.get("id").getAsInt();
        u.firstName = str(s, "first_name");
        u.lastName = str(s, "last_name");
        u.phone = normPhone(str(s, "phone"));
        u.email = str(s, "email");
        u.dob = orEmpty(str(s, "dob"));
        u.verified = s.has("verified") && s.get("verified").getAsBoolean();
        u.createdAt = u.updatedAt = nowTs();
        for (String p : PROVIDERS) if (!blank(str(s, p + "_id"))) u.social.put(p, str(s, p + "_id"));
        users.put(u.id, u);
        nextId = Math.max(nextId, u.id + 1);
        int staffId = staff.get(0).getAsJsonObject().get("id").getAsInt();
        Integer pts = toInt(str(s, "points"));
        JsonObject pointPromo = null;
        for (JsonElement e : promotions) if (!isStamp(e.getAsJsonObject()) && pointPromo == null) pointPromo = e.getAsJsonObject();
        if (pts != null && pts > 0 && pointPromo != null) {
            points.put(u.id, pts);
            addHistory(u, staffId, pointPromo, pts, null, false);
        }
        if (s.has("stamps"))
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("stamps").entrySet()) {
                JsonObject promo = byId(promotions, Integer.parseInt(e.getKey()));
                stamps.put(u.id + ":" + e.getKey(), e.getValue().getAsInt());
                addHistory(u, staffId, promo, e.getValue().getAsInt(), null, false);
            }
    }

    // ---------------------------------------------------------------- HTTP

    /** Starts on 127.0.0.1 at the given port (0 = a free one) and returns the base URL, e.g. http://127.0.0.1:41234/. */
    public synchronized String start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    /**
     * Not synchronized: stopping waits for a request in hand, whose handler may need this lock.
     * Held requests get no answer: their connections close, as on a lost network.
     */
    public void stop() {
        HttpServer server = http;
        http = null;
        hold = null;
        if (server != null) server.stop(0);
    }

    public String baseUrl() { return baseUrl; }

    public int port() { return http == null ? -1 : http.getAddress().getPort(); }

    void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        // getPath() decodes %20, so "phone/merchant%20" becomes "phone/merchant" after the trim.
        String path = ex.getRequestURI().getPath().trim().replaceAll("^/+|/+$", "");
        try {
            while (hold != null && path.endsWith(hold)) Thread.sleep(10);
            if (http == null) return;
            if (path.endsWith(".png")) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, PNG.length);
                try (OutputStream os = ex.getResponseBody()) { os.write(PNG); }
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) { out = dispatch(ex, path, text); }
        } catch (ApiError e) {
            status = e.status;
            out = obj("status", e.status, "error", e.code, "message", e.getMessage());
        } catch (InterruptedException e) {
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = obj("status", 500, "error", "SERVER_ERROR", "message", "Something went wrong on our side: " + e);
        }
        byte[] bytes = GSON.toJson(out).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /** Routes by the path's tail, so the API answers at "/" and under any prefix such as "/api/". */
    JsonObject dispatch(HttpExchange ex, String path, String text) {
        Function<Req, JsonObject> handler = null;
        boolean pathKnown = false;
        for (Map.Entry<String, Function<Req, JsonObject>> e : routes.entrySet()) {
            String[] mp = e.getKey().split(" ");
            if (!path.equals(mp[1]) && !path.endsWith("/" + mp[1])) continue;
            pathKnown = true;
            if (mp[0].equals(ex.getRequestMethod())) handler = e.getValue();
        }
        if (handler == null)
            throw pathKnown ? new ApiError(405, "METHOD_NOT_ALLOWED", "This method is not allowed here.")
                    : new ApiError(404, "NOT_FOUND", "There is nothing at /" + path + ".");
        Req r = new Req();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (kv.isEmpty()) continue;
                r.query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        if (!text.isBlank()) {
            try {
                r.body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, "BAD_REQUEST", "The request body is not a JSON object.");
            }
        }
        r.token = token(ex.getRequestHeaders(), r.query);
        return handler.apply(r);
    }

    /** Reads the token from Authorization (Bearer or bare) or a few other usual places; empty or "null" means none. */
    static String token(Headers h, Map<String, String> query) {
        List<String> found = new ArrayList<>();
        for (String k : new String[]{"Authorization", "token", "x-access-token", "X-Auth-Token"}) found.add(h.getFirst(k));
        found.add(query.get("token"));
        for (String v : found) {
            if (v == null) continue;
            v = v.trim();
            if (v.regionMatches(true, 0, "Bearer", 0, 6)) v = v.substring(6).trim();
            if (!v.isEmpty() && !v.equals("null")) return v;
        }
        return null;
    }

    // ---------------------------------------------------------------- tokens and users

    /** The signed-in user's id, or null for a guest when allowed. Token problems, and only they, give 401. */
    Integer auth(Req r, boolean required) {
        if (r.token == null) {
            if (required) throw new ApiError(401, "TOKEN_MISSING", "Please sign in first.");
            return null;
        }
        Token t = tokens.get(r.token);
        if (t == null || t.revoked || !users.containsKey(t.userId))
            throw new ApiError(401, "TOKEN_INVALID", "Your session is no longer valid. Please sign in again.");
        if (t.expiresAt <= System.currentTimeMillis()) throw new ApiError(401, "TOKEN_EXPIRED", "Your session has expired.");
        return t.userId;
    }

    User me(Req r) { return users.get(auth(r, true)); }

    String issueToken(User u, String device) {
        byte[] b = new byte[24];
        RND.nextBytes(b);
        StringBuilder v = new StringBuilder();
        for (byte x : b) v.append(String.format("%02x", x));
        Token t = new Token();
        t.userId = u.id;
        t.expiresAt = System.currentTimeMillis() + tokenLifetimeMs;
        t.device = device;
        tokens.put(v.toString(), t);
        return v.toString();
    }

    String newOtp(User u) {
        Otp o = new Otp();
        o.code = String.valueOf(1000 + RND.nextInt(9000));
        o.expiresAt = System.currentTimeMillis() + 10 * 60 * 1000;
        otps.put(u.id, o);
        lastOtps.put(u.id, o.code);
        System.out.println("[backend] verification code for " + u.phone + ": " + o.code);
        return o.code;
    }

    static String normPhone(String p) { return p == null ? "" : p.replaceAll("[\\s\\-().]", ""); }

    /** The phone plus its forms without a trunk 0 right after a 1-3 digit country code. */
    static Set<String> phoneForms(String p) {
        p = normPhone(p);
        Set<String> s = new LinkedHashSet<>();
        s.add(p);
        if (p.startsWith("+"))
            for (int i = 2; i <= 4 && i < p.length(); i++) if (p.charAt(i) == '0') s.add(p.substring(0, i) + p.substring(i + 1));
        return s;
    }

    User findUser(String phone, User except) {
        if (blank(phone)) return null;
        Set<String> forms = phoneForms(phone);
        for (User u : users.values())
            if (u != except && !Collections.disjoint(forms, phoneForms(u.phone))) return u;
        return null;
    }

    User byProvider(String provider, String id) {
        for (User u : users.values()) if (u.verified && id.equals(u.social.get(provider))) return u;
        return null;
    }

    JsonObject userJson(User u, String token) {
        Token t = token == null ? null : tokens.get(token);
        return obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName, "phone", u.phone,
                "email", blank(u.email) ? null : u.email, "user_role", "customer", "app_code", orEmpty(appCode),
                "installed_os", u.installedOs, "device_token", u.deviceToken, "updated_at", u.updatedAt,
                "created_at", u.createdAt, "userToken", orEmpty(token), "verify_num", null, "reseller_id", null,
                "status", u.verified ? "active" : "pending", "token_expire_at", t == null ? "" : ts(t.expiresAt),
                "timezone", ZoneId.systemDefault().getId(), "connected_facebook", u.social.containsKey("facebook"),
                "connected_google", u.social.containsKey("google"), "connected_twitter", u.social.containsKey("twitter"),
                "dob", orEmpty(u.dob));
    }

    // ---------------------------------------------------------------- A: authentication

    JsonObject register(Req r) {
        JsonObject b = r.body;
        String first = str(b, "first_name"), last = str(b, "last_name"), phone = normPhone(str(b, "phone", "phone_number"));
        String dob = str(b, "dob", "date_of_birth"), email = str(b, "email");
        if (blank(first) || blank(last)) throw unprocessable("MISSING_NAME", "Please enter your first and last name.");
        if (phone.replaceAll("\\D", "").length() < 6) throw unprocessable("INVALID_PHONE", "Please enter a valid phone number.");
        if (!blank(dob)) date(dob, "date of birth");
        User u = findUser(phone, null);
        if (u != null && u.verified)
            throw new ApiError(409, "PHONE_TAKEN", "This phone number is already registered. Please log in instead.");
        // After a Facebook redirect the two values arrive swapped: keep the all-digit one as the user id.
        String fa = str(b, "facebook_id"), fb = str(b, "social_token", "facebook_token");
        String fbId = digits(fa) ? fa : digits(fb) ? fb : !blank(fb) ? fb : blank(fa) ? null : fa;
        if (fbId != null && byProvider("facebook", fbId) != null)
            throw new ApiError(409, "SOCIAL_TAKEN", "This Facebook account is already linked to another user.");
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.createdAt = nowTs();
            users.put(u.id, u);
        }
        u.firstName = first;
        u.lastName = last;
        u.phone = phone;
        u.email = blank(email) ? null : email;
        u.dob = orEmpty(dob);
        u.deviceToken = orEmpty(str(b, "device_token", "sms_token"));
        u.installedOs = blank(str(b, "installed_os")) ? "android" : str(b, "installed_os");
        u.updatedAt = nowTs();
        if (fbId != null) u.social.put("facebook", fbId);
        return authReply("A verification code was sent to " + phone + ".", newOtp(u));
    }

    JsonObject login(Req r) {
        for (String p : PROVIDERS) if (has(r.body, p + "_id")) return socialLogin(r, p);
        User u = findUser(str(r.body, "phone"), null);
        if (u == null || !u.verified) throw new ApiError(203, "NOT_REGISTERED", "This phone number is not registered yet.");
        u.deviceToken = orEmpty(str(r.body, "device_token"));
        return authReply("A verification code was sent to " + u.phone + ".", newOtp(u));
    }

    JsonObject socialLogin(Req r, String provider) {
        JsonObject b = r.body;
        String id = str(b, provider + "_id"), email = str(b, "email"), name = cap(provider);
        if (blank(id)) throw unprocessable("MISSING_ID", "The " + name + " account id is missing.");
        User u = byProvider(provider, id);
        if (u == null && !blank(email))
            for (User x : users.values())
                if (x.verified && email.equalsIgnoreCase(x.email) && !x.social.containsKey(provider)) {
                    u = x;
                    u.social.put(provider, id);
                    break;
                }
        if (u == null)
            throw new ApiError(203, "NOT_REGISTERED", "This " + name + " account is not registered yet. Please sign up first.");
        u.deviceToken = orEmpty(str(b, "device_token"));
        u.updatedAt = nowTs();
        return ok("Welcome back, " + u.firstName + "!", userJson(u, issueToken(u, u.deviceToken)));
    }

    JsonObject verify(Req r) {
        User u = findUser(str(r.body, "phone"), null);
        if (u == null) throw new ApiError(404, "NOT_FOUND", "No sign-up or login is pending for this phone number.");
        Integer code = toInt(str(r.body, "verify_num"));
        Otp o = otps.get(u.id);
        if (o == null || code == null || o.expiresAt < System.currentTimeMillis() || Integer.parseInt(o.code) != code)
            throw unprocessable("INVALID_OTP", "The code is incorrect or expired.");
        otps.remove(u.id);
        u.verified = true;
        u.updatedAt = nowTs();
        return ok("Your phone number has been verified.", userJson(u, issueToken(u, u.deviceToken)));
    }

    JsonObject resendOtp(Req r) {
        User u = findUser(str(r.body, "phone"), null);
        if (u == null) throw new ApiError(404, "NOT_REGISTERED", "This phone number is not registered yet.");
        return authReply("A new verification code was sent to " + u.phone + ".", newOtp(u));
    }

    JsonObject logout(Req r) {
        String d = r.q("device_token");
        if (!blank(d)) {
            for (Token t : tokens.values()) if (d.equals(t.device)) t.revoked = true;
            for (User u : users.values()) if (d.equals(u.deviceToken)) u.deviceToken = "";
        }
        return ok("Logged out", null);
    }

    /** Swaps a known token, expired or not, for a new one; unknown or revoked tokens get 401. */
    JsonObject refreshToken(Req r) {
        Token t = r.token == null ? null : tokens.get(r.token);
        if (t == null || t.revoked || !users.containsKey(t.userId))
            throw new ApiError(401, "TOKEN_INVALID", "Your session is no longer valid. Please sign in again.");
        String v = issueToken(users.get(t.userId), t.device);
        return ok("Your session has been renewed.", obj("token", v, "token_expire_at", ts(tokens.get(v).expiresAt)));
    }

    // ---------------------------------------------------------------- B: user

    JsonObject updateUser(Req r) {
        User u = me(r);
        JsonObject b = r.body;
        String first = str(b, "first_name"), last = str(b, "last_name"), phone = normPhone(str(b, "phone"));
        String email = str(b, "email"), dob = str(b, "dob", "date_of_birth");
        if (blank(first) || blank(last)) throw unprocessable("MISSING_NAME", "Please enter your first and last name.");
        if (blank(phone)) throw unprocessable("INVALID_PHONE", "Please enter your phone number.");
        if (!blank(email) && !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            throw unprocessable("INVALID_EMAIL", "Please enter a valid email address.");
        User other = findUser(phone, u);
        if (other != null && other.verified)
            throw new ApiError(409, "PHONE_TAKEN", "This phone number belongs to another account.");
        // "" keeps the birthday; a birthday is set once and never changed afterwards.
        if (!blank(dob)) {
            date(dob, "date of birth");
            if (blank(u.dob)) u.dob = dob;
        }
        u.firstName = first;
        u.lastName = last;
        u.phone = phone;
        u.email = blank(email) ? null : email.trim();
        u.updatedAt = nowTs();
        return ok("Your profile has been updated.", obj("id", u.id, "first_name", u.firstName, "last_name", u.lastName,
                "email", u.email, "phone", u.phone, "dob", orEmpty(u.dob), "status", "active",
                "connected_facebook", u.social.containsKey("facebook"), "connected_google", u.social.containsKey("google"),
                "connected_twitter", u.social.containsKey("twitter")));
    }

    JsonObject linkSocial(Req r) {
        User u = me(r);
        for (String p : PROVIDERS) {
            if (!has(r.body, p + "_id")) continue;
            String id = str(r.body, p + "_id");
            if (blank(id)) throw unprocessable("MISSING_ID", "The " + cap(p) + " account id is missing.");
            User o = byProvider(p, id);
            if (o != null && o != u)
                throw new ApiError(409, "SOCIAL_TAKEN", "This " + cap(p) + " account is already linked to another user.");
            u.social.put(p, id);
            u.updatedAt = nowTs();
            return ok("Your " + cap(p) + " account is now linked.", userJson(u, r.token));
        }
        throw unprocessable("MISSING_ID", "No social account was sent.");
    }

    // ---------------------------------------------------------------- C-F: merchant, feedback, notifications, products, orders

    int merchantId() { return merchant.get("id").getAsInt(); }

    /** The store an order or reservation names: loc_id, else main_loc_id, else the main location. */
    JsonObject location(JsonObject b) {
        Integer loc = toInt(str(b, "loc_id")), main = toInt(str(b, "main_loc_id"));
        JsonObject l = loc != null ? byId(locations, loc) : main == null || main == merchantId() ? merchant : null;
        if (l == null || !"active".equals(str(l, "status")))
            throw unprocessable("UNKNOWN_LOCATION", "That store location does not exist.");
        return l;
    }

    JsonObject reserve(Req r) {
        User u = me(r);
        JsonObject b = r.body;
        String phone = orEmpty(str(b, "phone")), d = str(b, "start_date"), t = str(b, "start_time");
        if (phone.replaceAll("\\D", "").length() < 7) throw unprocessable("INVALID_PHONE", "Please enter a valid phone number.");
        LocalDateTime at = LocalDateTime.of(date(d, "date"), time(t));
        if (at.isBefore(LocalDateTime.now())) throw unprocessable("PAST_TIME", "Please choose a date and time in the future.");
        Integer seats = toInt(str(b, "num_seats", "person"));
        if (seats == null || seats < 1) throw unprocessable("INVALID_SEATS", "Please enter the number of people (at least 1).");
        JsonObject loc = location(b);
        JsonObject o = obj("id", nextId++, "merchant_id", merchantId(), "user_id", u.id, "phone", phone, "order_date", d,
                "order_time", t, "special_request", "", "created_at", nowTs(), "unit_num", "", "floor_num", "");
        JsonObject row = o.deepCopy();
        row.addProperty("num_seats", seats);
        row.addProperty("location_id", loc.get("id").getAsInt());
        reservations.add(row);
        return ok("Your reservation request has been sent. Please call the store to confirm.", o);
    }

    JsonObject feedback(Req r) {
        User u = me(r);
        String category = str(r.body, "category"), text = str(r.body, "feedback");
        if (blank(category)) throw unprocessable("MISSING_CATEGORY", "Please choose what your feedback is about.");
        if (text == null || text.isEmpty()) throw unprocessable("MISSING_FEEDBACK", "Please write your feedback.");
        Integer show = toInt(str(r.body, "show_user"));
        JsonObject f = obj("id", nextId++, "merchant_id", merchantId(), "user_id", u.id, "category", category,
                "feedback", text, "status", "new");
        JsonObject row = f.deepCopy();
        row.addProperty("show_user", show == null ? 0 : show);
        feedback.add(row);
        return ok("Thank you for your feedback!", f);
    }

    JsonObject notifications(Req r) {
        auth(r, false);
        List<JsonElement> l = active(notifications);
        l.sort((a, c) -> str(c.getAsJsonObject(), "created_at").compareTo(str(a.getAsJsonObject(), "created_at")));
        return page(l, r);
    }

    JsonObject notification(Req r) {
        auth(r, false);
        Integer id = toInt(r.q("id"));
        JsonObject n = id == null ? null : byId(notifications, id);
        if (n == null) throw new ApiError(404, "NOT_FOUND", "This notification is no longer available.");
        return ok(null, n);
    }

    JsonObject products(Req r, boolean redeemable) {
        auth(r, false);
        Integer cat = toInt(r.q("cat_id"));
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : active(products)) {
            JsonObject p = e.getAsJsonObject();
            if ((cat == null || p.get("cat_id").getAsInt() == cat) && (!redeemable || redeemPoint(p) > 0)) l.add(p);
        }
        return page(l, r);
    }

    static int redeemPoint(JsonObject p) {
        Integer v = toInt(str(p, "redeem_point"));
        return v == null ? 0 : v;
    }

    JsonObject order(Req r) {
        User u = me(r);
        JsonObject b = r.body;
        String type = str(b, "order_type"), phone = str(b, "phone");
        boolean delivery = "delivery".equals(type);
        if (!delivery && !"pick_up".equals(type)) throw unprocessable("INVALID_ORDER_TYPE", "Please choose pick-up or delivery.");
        if (blank(phone)) throw unprocessable("INVALID_PHONE", "Please enter a contact phone number.");
        if (blank(str(b, "email"))) throw unprocessable("MISSING_EMAIL", "Please enter your email address.");
        JsonObject loc = location(b);
        JsonArray items = new JsonArray();
        double total = items(b, items);
        String d, t;
        if (delivery) {
            if (toInt(str(merchant, "enabled_delivery")) != 1)
                throw unprocessable("DELIVERY_DISABLED", "Delivery is not available at the moment.");
            if (blank(str(b, "address"))) throw unprocessable("MISSING_ADDRESS", "Please enter the delivery address.");
            Double lat = toDouble(str(b, "map_lat")), lng = toDouble(str(b, "map_lng"));
            if (lat == null || lng == null) throw unprocessable("MISSING_POINT", "Please choose the delivery point on the map.");
            double dist = distance(lat, lng, toDouble(str(loc, "map_lat")), toDouble(str(loc, "map_lng")));
            double max = merchant.get("delivery_radius_meter").getAsDouble();
            if (dist > max)
                throw unprocessable("OUT_OF_RANGE", String.format("That address is %.1f km from the store; we deliver within %.1f km.",
                        dist / 1000, max / 1000));
            d = LocalDate.now().toString();
            t = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        } else {
            d = str(b, "order_date");
            t = str(b, "order_time");
            if (date(d, "pick-up date").isBefore(LocalDate.now()))
                throw unprocessable("PAST_TIME", "The pick-up date has already passed.");
            time(t); // "HH:mm" from the app
        }
        int id = nextId++;
        JsonObject o = obj("id", id, "merchant_id", merchantId(), "user_id", u.id, "phone", phone, "order_date", d,
                "order_time", t, "special_request", orEmpty(str(b, "special_request")), "created_at", nowTs(),
                "unit_num", orEmpty(str(b, "unit_num")), "floor_num", orEmpty(str(b, "floor_num")));
        JsonObject row = o.deepCopy();
        row.addProperty("order_type", type);
        row.addProperty("location_id", loc.get("id").getAsInt());
        row.addProperty("email", str(b, "email"));
        for (String k : new String[]{"address", "map_lat", "map_lng"}) if (delivery) row.addProperty(k, str(b, k));
        row.add("items", items);
        row.addProperty("total", Math.round(total * 100) / 100.0);
        orders.add(row);
        return ok(String.format("Thank you! Order #%d has been placed. Total: AUD %.2f", id, total), o);
    }

    /** Checks each cart line against the product and its option rules and returns the total (price + options) x qty. */
    double items(JsonObject b, JsonArray out) {
        JsonElement list = b.get("products");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0)
            throw unprocessable("EMPTY_ORDER", "Your cart is empty.");
        double total = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject it = e.getAsJsonObject();
            Integer pid = toInt(str(it, "product_id", "id")), qty = toInt(str(it, "qty"));
            JsonObject p = pid == null ? null : byId(products, pid);
            if (p == null || !"active".equals(str(p, "status")))
                throw unprocessable("UNKNOWN_PRODUCT", "A product in your cart is no longer available.");
            String name = str(p, "name");
            if (qty == null || qty < 1) throw unprocessable("INVALID_QTY", "The quantity of " + name + " must be at least 1.");
            Set<Integer> chosen = new LinkedHashSet<>();
            if (it.has("option_ids") && it.get("option_ids").isJsonArray())
                for (JsonElement o : it.getAsJsonArray("option_ids")) chosen.add(o.getAsInt());
            double unit = toDouble(str(p, "price"));
            int matched = 0;
            for (JsonElement ce : p.getAsJsonArray("optionCategories")) {
                JsonObject c = ce.getAsJsonObject();
                int n = 0;
                for (JsonElement oe : c.getAsJsonArray("options")) {
                    JsonObject op = oe.getAsJsonObject();
                    if (!chosen.contains(op.get("id").getAsInt())) continue;
                    n++;
                    Double price = toDouble(str(op, "price"));
                    unit += price == null ? 0 : price;
                }
                if (n > 1 && c.get("single_select").getAsInt() == 1)
                    throw unprocessable("INVALID_OPTION", "Choose only one " + str(c, "name") + " for " + name + ".");
                if (n == 0 && c.get("is_required").getAsInt() == 1)
                    throw unprocessable("MISSING_OPTION", "Please choose a " + str(c, "name") + " for " + name + ".");
                matched += n;
            }
            if (matched != chosen.size()) throw unprocessable("INVALID_OPTION", "An option chosen for " + name + " does not belong to it.");
            total += unit * qty;
            out.add(obj("product_id", pid, "name", name, "qty", qty, "option_ids", GSON.toJsonTree(chosen), "unit_price", unit));
        }
        return total;
    }

    static double distance(double la1, double lo1, double la2, double lo2) {
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double h = Math.pow(Math.sin(dLa / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- G-H: promotions and rewards

    static boolean isStamp(JsonObject p) { return "stamp".equals(str(p, "promo_type")); }

    /** Active, and not past its end date unless it is ongoing. */
    static boolean running(JsonObject p) {
        String end = str(p, "end_date");
        return "active".equals(str(p, "status"))
                && ("ongoing".equals(str(p, "option")) || blank(end) || end.compareTo(LocalDate.now().toString()) >= 0);
    }

    int pointsOf(int uid) { return points.getOrDefault(uid, 0); }

    int stampsOf(int uid, int promoId) { return stamps.getOrDefault(uid + ":" + promoId, 0); }

    /** The promotion with the user's own balance in total_earned: stamps on the card, or the point wallet. */
    JsonObject promoJson(JsonObject p, Integer uid) {
        JsonObject c = p.deepCopy();
        int id = p.get("id").getAsInt();
        c.addProperty("total_earned", String.valueOf(uid == null ? 0 : isStamp(p) ? stampsOf(uid, id) : pointsOf(uid)));
        return c;
    }

    JsonObject promotions(Req r) {
        Integer uid = auth(r, false);
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : promotions) if (running(e.getAsJsonObject())) l.add(promoJson(e.getAsJsonObject(), uid));
        return page(l, r);
    }

    JsonObject promotion(Req r) {
        Integer uid = auth(r, false), id = toInt(r.q("id"));
        JsonObject p = id == null ? null : byId(promotions, id);
        if (p == null) throw new ApiError(404, "NOT_FOUND", "This promotion is no longer available.");
        return ok(null, promoJson(p, uid));
    }

    JsonObject totalPoints(Req r) {
        Integer uid = auth(r, false);
        return ok(null, obj("_ID", 1, "total_points", String.valueOf(uid == null ? 0 : pointsOf(uid))));
    }

    JsonObject activities(Req r) {
        Integer uid = auth(r, false);
        List<JsonElement> l = new ArrayList<>();
        for (int i = history.size() - 1; i >= 0 && uid != null; i--)
            if (history.get(i).get("user_id").getAsInt() == uid) l.add(history.get(i));
        return page(l, r);
    }

    JsonObject rewardPromo(JsonObject b, String type) {
        Integer id = toInt(str(b, "reward_id"));
        JsonObject p = id == null ? null : byId(promotions, id);
        if (p == null) throw new ApiError(404, "NOT_FOUND", "This promotion no longer exists.");
        if (isStamp(p) != type.equals("stamp")) throw unprocessable("WRONG_PROMOTION", "This is not a " + type + " promotion.");
        if (!running(p)) throw unprocessable("PROMOTION_ENDED", "This promotion has ended.");
        return p;
    }

    /** The numeric staff id for the typed employee id, when the merchant's security key matches too. */
    int staffId(JsonObject b) {
        String emp = str(b, "employee_id"), key = str(b, "security_key");
        for (JsonElement e : staff) {
            JsonObject s = e.getAsJsonObject();
            if (emp != null && key != null && emp.trim().equalsIgnoreCase(str(s, "employee_id")) && key.trim().equals(securityKey))
                return s.get("id").getAsInt();
        }
        throw new ApiError(403, "INVALID_STAFF", "Invalid staff ID or security key.");
    }

    JsonObject addHistory(User u, int staffId, JsonObject p, int total, String productName, boolean shared) {
        JsonObject h = obj("id", nextId++, "user_id", u.id, "staff_id", staffId, "reward_id", p.get("id").getAsInt(),
                "title", str(p, "title"), "product_name", productName, "reward_type", isStamp(p) ? "stamp" : "point",
                "social_shared", shared, "total", total, "created_at", nowTs());
        history.add(h);
        return h;
    }

    JsonObject claim(Req r, String type) {
        User u = me(r);
        JsonObject b = r.body, p = rewardPromo(b, type);
        int staff = staffId(b), pid = p.get("id").getAsInt();
        Integer n = toInt(str(b, "total_earned"));
        if (n == null || n < 1) throw unprocessable("INVALID_AMOUNT", "The amount must be more than zero.");
        boolean bonus = !blank(str(b, "social_shared"));
        if (bonus) checkBonus(u, p, n);
        if (bonus) unbonused.remove(u.id + ":" + pid);
        else unbonused.put(u.id + ":" + pid, n);
        if (type.equals("stamp")) {
            int have = stampsOf(u.id, pid), need = toInt(str(p, "num_stamps")) - have;
            if (n > need)
                throw unprocessable("TOO_MANY_STAMPS", need <= 0 ? "Your card is full. Redeem it first."
                        : "You only need " + need + " more stamp" + (need == 1 ? "." : "s."));
            stamps.put(u.id + ":" + pid, have + n);
        } else {
            if (n > MAX_POINTS_PER_CLAIM) throw unprocessable("INVALID_AMOUNT", "That is more points than one purchase can earn.");
            points.put(u.id, pointsOf(u.id) + n);
        }
        JsonObject h = addHistory(u, staff, p, n, null, bonus);
        return ok(n + " " + type + (n == 1 ? "" : "s") + " added", obj("id", h.get("id"), "user_id", u.id,
                "reward_id", String.valueOf(pid), "staff_id", staff, "reward_type", type, "total", String.valueOf(n),
                "updated_at", h.get("created_at"), "created_at", h.get("created_at")));
    }

    /** A share bonus follows a normal claim: one per claim, at most the promotion's bonus for that claim. */
    void checkBonus(User u, JsonObject p, int n) {
        Integer last = unbonused.get(u.id + ":" + p.get("id").getAsInt());
        if (last == null) throw unprocessable("BONUS_USED", "A share bonus is given once, after a claim: this one has no claim left to add to.");
        Double amount = toDouble(str(p, "bonus_amount"));
        double a = amount == null ? 0 : amount;
        int max = isStamp(p) ? (a >= 1 ? 1 : 0) : "percentage".equals(str(p, "bonus_type")) ? (int) Math.ceil(last * a / 100) : 0;
        if (n > max) throw unprocessable("BONUS_TOO_HIGH", "That bonus is more than this promotion gives.");
    }

    JsonObject redeem(Req r, String type) {
        User u = me(r);
        JsonObject b = r.body, p = rewardPromo(b, type);
        int staff = staffId(b), pid = p.get("id").getAsInt(), cost;
        Integer productId = null;
        String productName = null, msg;
        if (type.equals("stamp")) {
            cost = toInt(str(p, "num_stamps"));
            int have = stampsOf(u.id, pid);
            if (cost <= 0 || have < cost)
                throw unprocessable("CARD_NOT_FULL", "Your card needs " + Math.max(cost - have, 1) + " more stamp(s) before you can redeem it.");
            stamps.put(u.id + ":" + pid, have - cost);
            msg = "Card redeemed: " + cost + " stamps used.";
        } else {
            productId = toInt(str(b, "product_id"));
            JsonObject prod = productId == null ? null : byId(products, productId);
            if (prod == null) throw new ApiError(404, "NOT_FOUND", "This product no longer exists.");
            cost = redeemPoint(prod);
            productName = str(prod, "name");
            if (cost <= 0) throw unprocessable("NOT_REDEEMABLE", productName + " cannot be redeemed with points.");
            int have = pointsOf(u.id);
            if (have < cost)
                throw unprocessable("NOT_ENOUGH_POINTS", "Not enough points: " + productName + " needs " + cost + ", you have " + have + ".");
            points.put(u.id, have - cost);
            msg = productName + " redeemed for " + cost + " points.";
        }
        JsonObject h = addHistory(u, staff, p, -cost, productName, false);
        return ok(msg, obj("id", h.get("id"), "user_id", u.id, "reward_id", String.valueOf(pid), "staff_id", staff,
                "reward_type", type, "total", -cost, "product_id", productId, "updated_at", h.get("created_at"),
                "created_at", h.get("created_at")));
    }

    // ---------------------------------------------------------------- JSON and value helpers

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static void def(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) o.add((String) kv[i], el(kv[i + 1]));
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static JsonObject ok(String message, Object data) {
        return obj("status", 200, "message", message, "error", null, "data", data);
    }

    static JsonObject authReply(String message, String otp) {
        return obj("status", 200, "message", message, "error", null, "otp", otp);
    }

    /** One page of rows (page from 1, per_page default 20) with total_row = all matching rows. */
    static JsonObject page(List<JsonElement> all, Req r) {
        int per = r.qi("per_page", 20), from = (r.qi("page", 1) - 1) * per;
        JsonArray data = new JsonArray();
        for (int i = from; i < all.size() && i < from + per; i++) data.add(all.get(i));
        return obj("status", 200, "message", null, "error", null, "data", data, "total_row", all.size());
    }

    static List<JsonElement> active(JsonArray rows) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonElement e : rows) if (!e.getAsJsonObject().has("status") || "active".equals(str(e.getAsJsonObject(), "status"))) l.add(e);
        return l;
    }

    static JsonObject byId(JsonArray rows, int id) {
        for (JsonElement e : rows) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** The first of the keys present and not null, as text. */
    static String str(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static boolean has(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull(); }

    static Integer toInt(String s) {
        Double d = toDouble(s);
        return d == null || d != Math.rint(d) ? null : d.intValue();
    }

    static Double toDouble(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static LocalDate date(String s, String what) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            throw unprocessable("INVALID_DATE", "Please choose a valid " + what + ".");
        }
    }

    static LocalTime time(String s) {
        try {
            return LocalTime.parse(s, DateTimeFormatter.ofPattern("H:mm"));
        } catch (RuntimeException e) {
            throw unprocessable("INVALID_TIME", "Please choose a valid time.");
        }
    }

    static ApiError unprocessable(String code, String message) { return new ApiError(422, code, message); }

    static boolean blank(String s) { return s == null || s.isBlank(); }

    static boolean digits(String s) { return s != null && s.matches("\\d+"); }

    static String orEmpty(String s) { return s == null ? "" : s; }

    static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

    static String ts(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(TS); }

    static String nowTs() { return ts(System.currentTimeMillis()); }

    // ---------------------------------------------------------------- state for tests and runs

    public JsonObject seed() { return seed; }

    public String securityKey() { return securityKey; }

    /** The typed employee id of the first staff member. */
    public String staffEmployeeId() { return str(staff.get(0).getAsJsonObject(), "employee_id"); }

    public synchronized User user(String phone) { return findUser(phone, null); }

    /** The last verification code sent to this phone, or null. */
    public synchronized String lastOtp(String phone) {
        User u = findUser(phone, null);
        return u == null ? null : lastOtps.get(u.id);
    }

    public synchronized int points(String phone) { return pointsOf(user(phone).id); }

    public synchronized void setPoints(String phone, int total) { points.put(user(phone).id, total); }

    public synchronized int stamps(String phone, int promotionId) { return stampsOf(user(phone).id, promotionId); }

    public synchronized List<JsonObject> history(String phone) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject h : history) if (h.get("user_id").getAsInt() == user(phone).id) l.add(h.deepCopy());
        return l;
    }

    public synchronized List<JsonObject> orders() { return new ArrayList<>(orders); }

    public synchronized List<JsonObject> reservations() { return new ArrayList<>(reservations); }

    public synchronized List<JsonObject> feedback() { return new ArrayList<>(feedback); }

    /** Lifetime of tokens issued from now on. */
    public synchronized void setTokenLifetime(long seconds) { tokenLifetimeMs = seconds * 1000; }

    /** Makes every token of this user expired now (they stay refreshable). */
    public synchronized void expireTokens(String phone) {
        int id = user(phone).id;
        for (Token t : tokens.values()) if (t.userId == id) t.expiresAt = Math.min(t.expiresAt, System.currentTimeMillis() - 1);
    }

    /** Revokes every token of this user, so refreshing fails too. */
    public synchronized void revokeTokens(String phone) {
        int id = user(phone).id;
        for (Token t : tokens.values()) if (t.userId == id) t.revoked = true;
    }

    /** Issues a valid token for a verified user, as a finished OTP verification would. */
    public synchronized String signIn(String phone) {
        User u = user(phone);
        if (u == null || !u.verified) throw new IllegalArgumentException("no verified user with phone " + phone);
        return issueToken(u, u.deviceToken);
    }

    /** Starts on the port given as the first argument (default 0 = free); an optional second argument names the seed file. */
    public static void main(String[] args) {
        BackendServer s = args.length > 1 ? new BackendServer(Paths.get(args[1])) : new BackendServer();
        System.out.println(s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }
}

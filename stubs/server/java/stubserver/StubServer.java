/*
 * Stub server: a stand-in for the app's PHP backend (/vbdb/*.php) and the SDK's API (/v1/...),
 * for runs and tests on this machine. It listens on 127.0.0.1 on a free port, starts every time
 * from the state in the class path resource stubserver/seed.json, and computes each reply from
 * the request and that in-memory state. The app endpoints take form-encoded POSTs and reply with
 * plain text or JSON arrays; the API needs the header X-ROKO-Mobi-Api-Key equal to the seed's
 * apiToken and replies {"apiStatusCode":"SUCCESS","data":...} or a 4xx status.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    private static final String SESSION_PREFIX = "X-ROKO-Mobi-User-Session ";

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final String url;
    private final JsonObject db;
    private long nextId = 1000;
    private List<String> args;

    /** A failed API call: its HTTP status and a short reason. */
    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            db = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("${url}", url)).getAsJsonObject();
        }
        for (String list : new String[]{"events", "devices", "bindings"}) db.add(list, new JsonArray());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** "METHOD path?query body" of every request received so far, newest last. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(method + " " + uri + " " + body);
        String path = uri.getPath().replaceAll("/+$", "");
        int status = 200;
        String type = "application/json";
        String reply;
        synchronized (this) {
            try {
                if (path.startsWith("/vbdb/")) {
                    Map<String, String> form = form(uri.getRawQuery());
                    form.putAll(form(body));
                    reply = php(path.substring(6), form);
                    type = reply.startsWith("[") ? type : "text/plain";
                } else if (path.startsWith("/v1/")) {
                    reply = api(method + " " + path.substring(4), form(uri.getRawQuery()), body, ex.getRequestHeaders());
                } else {
                    throw new Fail(404, "no such path");
                }
            } catch (Fail f) {
                status = f.status;
                reply = failure(f.getMessage());
            } catch (RuntimeException e) { // a body that is not the JSON asked for
                status = 400;
                reply = failure("bad request: " + e);
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---------------------------------------------------------------- app backend (/vbdb/*.php)

    private String php(String script, Map<String, String> p) {
        JsonArray messages = db.getAsJsonArray("messages");
        switch (script) {
            case "msg.php": {
                List<JsonElement> list = new ArrayList<>();
                messages.forEach(list::add);
                list.sort((a, b) -> Long.compare(num(b, "id"), num(a, "id")));
                return toArray(list).toString();
            }
            case "random.php": {
                List<JsonElement> list = new ArrayList<>();
                messages.forEach(list::add);
                Collections.shuffle(list);
                return toArray(list).toString();
            }
            case "video_list1.php":
                return db.get("videos").toString();
            case "login.php":
                if (blank(p.get("name")) || blank(p.get("gmail")) || blank(p.get("mobile")))
                    return "Registration failed: name, gmail and mobile are required";
                JsonObject appUser = new JsonObject();
                for (String k : new String[]{"name", "gmail", "mobile"}) appUser.addProperty(k, p.get(k));
                db.getAsJsonArray("appUsers").add(appUser);
                return "success";
            case "msg_send.php": {
                if (blank(p.get("msg"))) return "Message is empty";
                long id = 0;
                for (JsonElement m : messages) id = Math.max(id, num(m, "id"));
                JsonObject m = new JsonObject();
                m.addProperty("id", String.valueOf(id + 1));
                m.addProperty("msg", p.get("msg"));
                m.addProperty("date", p.get("date") == null ? "" : p.get("date"));
                messages.add(m);
                return "Message sent";
            }
            case "remove.php":
                if (blank(p.get("pid")) || blank(p.get("mobile"))) return "pid and mobile are required";
                for (int i = 0; i < messages.size(); i++) {
                    if (p.get("pid").equals(str(messages.get(i), "id"))) {
                        messages.remove(i);
                        return "success";
                    }
                }
                return "Message not found";
            default:
                throw new Fail(404, "no such script");
        }
    }

    // ---------------------------------------------------------------- SDK API (/v1/...)

    private String api(String call, Map<String, String> q, String body, Headers h) {
        if (!db.get("apiToken").getAsString().equals(h.getFirst("X-ROKO-Mobi-Api-Key")))
            throw new Fail(401, "bad api key");
        if (at(call, "POST events")) {
            JsonArray events = json(body).getAsJsonArray("events");
            if (events == null) throw new Fail(400, "no events");
            for (JsonElement e : events)
                if (!e.isJsonObject() || blank(str(e, "name"))) throw new Fail(400, "event without name");
            for (JsonElement e : events) {
                e.getAsJsonObject().addProperty("applicationSessionUUID", str(json(body), "applicationSessionUUID"));
                db.getAsJsonArray("events").add(e);
            }
            return ok(obj("received", events.size()));
        }
        if (at(call, "GET eventactions")) return ok(db.get("eventActions"));
        if (at(call, "GET notifications/*")) return ok(need("notifications", "objectId", args.get(0)));
        if (at(call, "GET overlays/*")) return ok(need("overlays", "objectId", args.get(0)));
        if (at(call, "POST usersession")) {
            JsonObject b = json(body);
            for (JsonElement u : db.getAsJsonArray("users")) {
                boolean name = str(b, "login") != null
                        && (str(b, "login").equals(str(u, "username")) || str(b, "login").equals(str(u, "email")));
                if (name && str(b, "password") != null && str(b, "password").equals(str(u, "password")))
                    return session(u.getAsJsonObject());
            }
            throw new Fail(401, "wrong login or password");
        }
        if (at(call, "DELETE usersession")) {
            me(h);
            sessions.remove(h.getFirst("Authorization").substring(SESSION_PREFIX.length()));
            return ok(new JsonObject());
        }
        if (at(call, "POST usersession/setUserCmd")) {
            JsonObject b = json(body);
            if (blank(str(b, "UserName"))) throw new Fail(400, "UserName is required");
            JsonObject u = find("users", "username", str(b, "UserName"));
            if (u == null) u = newUser(str(b, "UserName"), null, null, str(b, "ReferralCode"), str(b, "RokoShareChannel"));
            return session(u);
        }
        if (at(call, "PUT usersession/user")) {
            JsonObject u = me(h);
            JsonObject b = json(body);
            if (b.has("customProperties") && b.get("customProperties").isJsonObject())
                u.add("customProperties", b.get("customProperties").deepCopy());
            return ok(userView(u));
        }
        if (at(call, "POST usersession/actions/bindApplicationSession")) {
            JsonObject u = me(h);
            String uuid = str(json(body), "applicationSessionUUID");
            if (blank(uuid)) throw new Fail(400, "applicationSessionUUID is required");
            JsonObject binding = obj("applicationSessionUUID", uuid);
            binding.add("user", obj("objectId", num(u, "objectId")));
            db.getAsJsonArray("bindings").add(binding);
            return ok(binding);
        }
        if (at(call, "POST users/actions/register")) {
            JsonObject b = json(body);
            if (blank(str(b, "username")) || blank(str(b, "password"))) throw new Fail(400, "username and password are required");
            if (find("users", "username", str(b, "username")) != null) throw new Fail(409, "username is taken");
            return ok(userView(newUser(str(b, "username"), str(b, "password"), str(b, "email"), str(b, "referralCode"), null)));
        }
        if (at(call, "POST deeplinking/links/generateLinkCmd")) {
            JsonObject b = json(body);
            long id = nextId++;
            JsonObject link = obj("objectId", id);
            link.addProperty("name", blank(str(b, "Name")) ? "Link " + id : str(b, "Name"));
            link.addProperty("linkType", blank(str(b, "linkType")) ? "share" : str(b, "linkType"));
            link.addProperty("vanity", "l" + Long.toString(id, 36) + UUID.randomUUID().toString().substring(0, 4));
            link.addProperty("link", url + "/" + str(link, "vanity"));
            link.add("channel", obj("name", blank(str(b, "channelName")) ? "mail" : str(b, "channelName")));
            for (String k : new String[]{"promoCode", "referralCode", "contentUrl"}) if (b.has(k)) link.add(k, b.get(k));
            db.getAsJsonArray("links").add(link);
            return ok(pick(link, "objectId", "name", "link"));
        }
        if (at(call, "GET deeplinking/links/getByVanityLinkCmd")) {
            String v = q.get("link");
            if (blank(v)) throw new Fail(400, "link is required");
            JsonObject link = need("links", "vanity", v.substring(v.lastIndexOf('/') + 1));
            return ok(pick(link, "objectId", "name", "linkType", q.getOrDefault("resolve", "").contains("channel") ? "channel" : ""));
        }
        if (at(call, "GET promo/discounts/*")) {
            JsonObject promo = need("promoCodes", "code", args.get(0));
            JsonObject data = promo.deepCopy();
            String deny = denyReason(promo);
            data.addProperty("canBeUsed", deny == null);
            data.addProperty("denyReason", deny);
            return ok(data);
        }
        if (at(call, "POST promo/discounts/*/setUsedCmd")) {
            JsonObject promo = need("promoCodes", "code", args.get(0));
            String deny = denyReason(promo);
            if (deny != null) throw new Fail(400, deny);
            promo.addProperty("useCount", num(promo, "useCount") + 1);
            return ok(new JsonObject());
        }
        if (at(call, "GET referrals/discounts")) {
            JsonObject u = me(h);
            JsonArray mine = new JsonArray();
            for (JsonElement d : db.getAsJsonArray("referralDiscounts"))
                if (num(d.getAsJsonObject().get("user"), "objectId") == num(u, "objectId")) mine.add(d);
            return ok(mine);
        }
        if (at(call, "POST referrals/discounts/*/setUsedCmd")) {
            JsonObject u = me(h);
            JsonObject d = need("referralDiscounts", "objectId", args.get(0));
            if (num(d.getAsJsonObject("user"), "objectId") != num(u, "objectId")) throw new Fail(404, "not your discount");
            if (!d.get("canBeUsed").getAsBoolean()) throw new Fail(400, "discount already used");
            d.addProperty("canBeUsed", false);
            return ok(obj("objectId", num(d, "objectId")));
        }
        if (at(call, "GET referrals/referralCodes/*")) {
            JsonObject referrer = need("users", "referralCode", args.get(0));
            JsonObject data = db.getAsJsonObject("referralProgram").deepCopy();
            data.add("referrerUser", obj("objectId", num(referrer, "objectId")));
            return ok(data);
        }
        if (at(call, "POST referrals/referralCodes/*/activateReferralCmd")) {
            JsonObject u = me(h);
            JsonObject referrer = need("users", "referralCode", args.get(0));
            if (referrer == u) throw new Fail(400, "own referral code");
            if (referralOf(u, args.get(0)) != null) throw new Fail(409, "referral code already activated");
            JsonObject d = addDiscount(u, referrer, "recipientDiscount", false);
            d.addProperty("referralCode", args.get(0));
            JsonObject data = new JsonObject();
            data.add("discount", obj("objectId", num(d, "objectId")));
            return ok(data);
        }
        if (at(call, "POST referrals/referralCodes/*/completeReferralCmd")) {
            JsonObject u = me(h);
            JsonObject referrer = need("users", "referralCode", args.get(0));
            JsonObject activated = referralOf(u, args.get(0));
            if (activated == null || activated.has("completed")) throw new Fail(400, "no open referral with this code");
            activated.addProperty("completed", true);
            JsonObject d = addDiscount(referrer, u, "referralDiscount", false);
            JsonObject data = new JsonObject();
            data.add("referrerUser", obj("objectId", num(referrer, "objectId")));
            data.add("discount", obj("objectId", num(d, "objectId")));
            return ok(data);
        }
        if (at(call, "GET referrals/settings/invite")) return ok(db.get("inviteScheme"));
        if (at(call, "GET referrals/settings/share")) return ok(db.get("referralShareScheme"));
        if (at(call, "GET share/settings")) return ok(db.get("shareScheme"));
        if (at(call, "GET instabot/conversations/*")) {
            JsonObject c = need("conversations", "objectId", args.get(0));
            if ("true".equals(q.get("markAsSent"))) c.addProperty("isSentToUser", true);
            JsonObject data = c.deepCopy();
            for (String part : new String[]{"messageStyle", "conversationTree"})
                if (!q.getOrDefault("resolve", "").contains(part)) data.remove(part);
            return ok(data);
        }
        if (at(call, "POST push/register")) {
            JsonObject b = json(body);
            if (blank(str(b, "registrationId")) || blank(str(b, "deviceId"))) throw new Fail(400, "registrationId and deviceId are required");
            JsonObject device = find("devices", "deviceId", str(b, "deviceId"));
            if (device == null) {
                device = obj("objectId", nextId++);
                db.getAsJsonArray("devices").add(device);
            }
            for (String k : new String[]{"registrationId", "deviceId", "platform"}) device.addProperty(k, str(b, k));
            return ok(device);
        }
        throw new Fail(404, "no such endpoint");
    }

    /** True when the call ("METHOD a/b/c") fits the pattern, where "*" takes any one segment into args. */
    private boolean at(String call, String pattern) {
        String[] c = call.split("[ /]"), p = pattern.split("[ /]");
        if (c.length != p.length) return false;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < c.length; i++) {
            if (p[i].equals("*")) found.add(c[i]);
            else if (!p[i].equals(c[i])) return false;
        }
        args = found;
        return true;
    }

    /** The user of the request's session header; 401 without a known session. */
    private JsonObject me(Headers h) {
        String auth = h.getFirst("Authorization");
        JsonObject u = auth != null && auth.startsWith(SESSION_PREFIX) ? sessions.get(auth.substring(SESSION_PREFIX.length())) : null;
        if (u == null) throw new Fail(401, "no user session");
        return u;
    }

    private String session(JsonObject u) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, u);
        JsonObject data = obj("sessionKey", key);
        data.addProperty("sessionExpirationDate", iso(new Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
        data.add("user", userView(u));
        return ok(data);
    }

    private JsonObject newUser(String name, String password, String email, String referralCode, String channel) {
        JsonObject referrer = blank(referralCode) ? null : need("users", "referralCode", referralCode);
        long id = nextId++;
        JsonObject u = obj("objectId", id);
        u.addProperty("username", name);
        u.addProperty("password", password);
        u.addProperty("email", email);
        u.addProperty("referralCode", (name.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT) + "USER").substring(0, 4) + id);
        u.add("customProperties", new JsonObject());
        db.getAsJsonArray("users").add(u);
        if (referrer != null) {
            JsonObject d = addDiscount(u, referrer, "recipientDiscount", true);
            d.addProperty("referralCode", referralCode);
            d.addProperty("channel", channel);
        }
        return u;
    }

    /** A new referral discount for the user, shaped by the program's given discount. */
    private JsonObject addDiscount(JsonObject user, JsonObject ambassador, String kind, boolean registration) {
        JsonObject rule = db.getAsJsonObject("referralProgram").getAsJsonObject(kind);
        JsonObject d = obj("objectId", nextId++);
        d.add("type", rule.get("discountType"));
        d.add("value", rule.get("discountValue"));
        d.add("limit", rule.get("limit"));
        d.addProperty("createDate", iso(new Date()));
        d.addProperty("canBeUsed", rule.get("isDiscountEnabled").getAsBoolean());
        d.addProperty("isRegistrationUser", registration);
        d.add("user", obj("objectId", num(user, "objectId")));
        d.add("ambassadorUser", obj("objectId", num(ambassador, "objectId")));
        db.getAsJsonArray("referralDiscounts").add(d);
        return d;
    }

    private JsonObject referralOf(JsonObject user, String code) {
        for (JsonElement d : db.getAsJsonArray("referralDiscounts"))
            if (num(d.getAsJsonObject().get("user"), "objectId") == num(user, "objectId") && code.equals(str(d, "referralCode")))
                return d.getAsJsonObject();
        return null;
    }

    /** Why the promo code cannot be used now, or null when it can. */
    private String denyReason(JsonObject promo) {
        if (promo.has("isSingleUseOnly") && promo.get("isSingleUseOnly").getAsBoolean() && num(promo, "useCount") > 0)
            return "Promo code has already been used";
        if (promo.has("isAlwaysActive") && promo.get("isAlwaysActive").getAsBoolean()) return null;
        long now = System.currentTimeMillis();
        if (!blank(str(promo, "startDate")) && parseIso(str(promo, "startDate")) > now) return "Promo code is not active yet";
        if (!blank(str(promo, "endDate")) && parseIso(str(promo, "endDate")) < now) return "Promo code has expired";
        return null;
    }

    private JsonObject userView(JsonObject u) {
        return pick(u, "objectId", "username", "referralCode", "customProperties");
    }

    // ---------------------------------------------------------------- small helpers

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : db.getAsJsonArray(list))
            if (value != null && value.equals(str(e, field))) return e.getAsJsonObject();
        return null;
    }

    private JsonObject need(String list, String field, String value) {
        JsonObject found = find(list, field, value);
        if (found == null) throw new Fail(404, "unknown " + field + " " + value);
        return found;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (from.has(k)) o.add(k, from.get(k).deepCopy());
        return o;
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    private static JsonArray toArray(List<JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private static String ok(JsonElement data) {
        JsonObject o = obj("apiStatusCode", "SUCCESS");
        o.add("data", data);
        return o.toString();
    }

    private static String failure(String reason) {
        JsonObject o = obj("apiStatusCode", "FAILURE");
        o.addProperty("message", reason);
        return o.toString();
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static long num(JsonElement o, String key) {
        String v = str(o, key);
        return v == null ? 0 : Long.parseLong(v);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String iso(Date d) {
        return isoFormat().format(d);
    }

    private static long parseIso(String s) {
        try {
            return isoFormat().parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // not form data: no parameter from this part
            }
        }
        return m;
    }
}

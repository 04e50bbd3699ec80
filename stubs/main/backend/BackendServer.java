package backend;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * A stand-in for the app's backend: a JSON-over-HTTP server on 127.0.0.1:8089 that keeps users and
 * their tokens, settings, coupons, islands and the map, lessons, notifications, classrooms,
 * assignments and products in memory, seeded from stubs/backend-seed.json (system property
 * backend.seed overrides the path); a chat room's unseen count comes from the chat server stand-in.
 * It answers the calls of net.WebServerService; the classroom and chat services' calls come under
 * /classroom or /nexus (same data). Requests are handled one at a time on the server thread, so the
 * state needs no locking.
 */
public final class BackendServer {
    public static final int PORT = 8089;
    private static final int PAGE_SIZE = 5;
    private static HttpServer server;

    private final Gson gson = new Gson();
    private final JsonObject db;
    private final List<Object[]> routes = new ArrayList<>();

    private static volatile BackendServer active;

    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", exchange -> active.handle(exchange));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    /** Stops answering, as a network without the server would (ensureStarted starts it again). */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Drops every change and starts again from the seed. */
    public static synchronized void reset() throws IOException {
        active = new BackendServer(System.getProperty("backend.seed", "stubs/backend-seed.json"));
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("backend stand-in listening on 127.0.0.1:" + PORT);
    }

    /** An answer with an HTTP error status and {"errorMessage": ...}. */
    static final class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: path arguments, query, JSON body, caller's token and whether it came via /nexus. */
    static final class Req {
        final List<String> args = new ArrayList<>();
        final Map<String, String> query = new HashMap<>();
        JsonObject body;
        String token;
        boolean nexus;

        String arg(int i) { return args.get(i); }
        int intArg(int i) { return Integer.parseInt(args.get(i)); }
        int intQuery(String name) { return query.containsKey(name) ? Integer.parseInt(query.get(name)) : 0; }
        String str(String key) {
            JsonElement e = body == null ? null : body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    private BackendServer(String seedPath) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(seedPath), StandardCharsets.UTF_8)) {
            db = new JsonParser().parse(in).getAsJsonObject();
        }
        // users, sign-in and profile
        on("POST /users/anonymous", r -> profileOf(newUser()));
        on("POST /login/facebook", r -> socialLogin(r, "facebookId"));
        on("POST /login/google", r -> socialLogin(r, "googlePlusId"));
        on("GET /profile", r -> userAnswer(user(r)));
        on("PUT /profile/language", r -> {
            profileOf(user(r)).addProperty("languageCode", r.str("languageCode"));
            return userAnswer(user(r));
        });
        on("POST /user-actions", r -> {
            JsonObject counts = user(r).getAsJsonObject("actions");
            JsonElement count = counts.get(r.str("type"));
            counts.addProperty(r.str("type"), count == null ? 1 : count.getAsInt() + 1);
            return obj("count", counts.get(r.str("type")));
        });
        on("GET /profile/invitation", this::friendInvitation);
        on("GET /users/{}", r -> {
            user(r);
            JsonObject friend = copy(profileOf(userById(r.intArg(0))));
            friend.remove("accessToken");
            friend.remove("email");
            return obj("user", friend);
        });
        on("PUT /profile/email", r -> {
            String email = r.str("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("Invalid e-mail address");
            profileOf(user(r)).addProperty("email", email);
            return userAnswer(user(r));
        });
        on("PUT /profile/name", r -> {
            String name = r.str("name");
            if (name == null || name.trim().isEmpty()) return error("The name must not be empty");
            JsonObject p = profileOf(user(r));
            p.addProperty("name", name.trim());
            p.getAsJsonObject("classroomInfo").addProperty("needToShowChangeNameScreen", false);
            return userAnswer(user(r));
        });
        on("DELETE /profile", r -> {
            JsonObject u = user(r);
            db.getAsJsonArray("users").remove(u);
            for (JsonElement c : db.getAsJsonArray("classRooms")) {
                c.getAsJsonObject().getAsJsonArray("studentIds").remove(profileOf(u).get("id"));
            }
            return obj("success", true);
        });
        // settings, coupons, purchases
        on("GET /settings", r -> obj("options", user(r).get("options")));
        on("POST /settings", r -> {
            JsonObject options = user(r).getAsJsonObject("options");
            for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject("option").entrySet()) {
                options.add(e.getKey(), e.getValue());
            }
            return obj("options", options);
        });
        on("POST /coupons/redeem", this::redeemCoupon);
        on("GET /products", r -> db.get("products"));
        on("POST /subscriptions/verify", this::verifySubscription);
        // islands, map, lessons
        on("GET /map", r -> {
            JsonArray open = user(r).getAsJsonArray("openIslands");
            JsonArray islands = new JsonArray();
            for (JsonElement e : db.getAsJsonArray("islands")) {
                JsonObject i = e.getAsJsonObject();
                islands.add(obj("key", "island_" + i.get("id").getAsInt(), "level", i.get("id"), "name", i.get("name"),
                        "available", open.contains(i.get("id"))));
            }
            return obj("islands", islands);
        });
        on("GET /islands/{}", r -> {
            JsonObject u = user(r);
            JsonObject island = copy(find("islands", "id", r.intArg(0)));
            for (JsonElement t : island.getAsJsonArray("thematics")) {
                JsonObject thematic = t.getAsJsonObject();
                thematic.add("lessons", lessons(u, thematic.remove("lessonIds").getAsJsonArray()));
            }
            island.add("bonusLessons", lessons(u, island.remove("bonusLessonIds").getAsJsonArray()));
            island.remove("monsterLessonId");
            JsonElement stars = u.getAsJsonObject("stars").get(r.arg(0));
            island.addProperty("currentStars", stars == null ? 0 : stars.getAsInt());
            island.add("myResults", obj("currentStreakCount", u.get("streak")));
            island.add("badgeInfo", obj("newExpressions", u.get("newExpressions")));
            return island;
        });
        on("POST /islands/open", this::openIsland);
        on("GET /islands/{}/monster", r -> {
            JsonElement monster = find("islands", "id", r.intArg(0)).get("monsterLessonId");
            if (monster == null) throw new HttpError(404, "Island " + r.arg(0) + " has no level test");
            return lesson(user(r), monster.getAsInt());
        });
        on("GET /lessons/recommendations", r -> {
            JsonObject u = user(r);
            JsonObject rec = copy(db.getAsJsonObject("recommendations"));
            rec.add("lessons", lessons(u, rec.remove("lessonIds").getAsJsonArray()));
            return rec;
        });
        on("POST /lessons/{}/level-test", r -> {
            JsonObject island = findIn(db.getAsJsonArray("islands"), "monsterLessonId", r.intArg(0));
            if (island == null) throw new HttpError(404, "Lesson " + r.arg(0) + " is no level test");
            open(user(r), island.get("id"));
            return true;
        });
        on("GET /lessons/{}", r -> lesson(user(r), r.intArg(0)));
        on("GET /lessons/{}/info", r -> {
            // earned XP per skill is the best result's share (percent) of the skill's max XP
            JsonObject lesson = lesson(user(r), r.intArg(0));
            int best = lesson.get("bestResult").getAsInt();
            JsonArray max = find("lessons", "id", r.intArg(0)).getAsJsonArray("xp");
            JsonObject info = obj("bestResult", best);
            String[] skills = {"vocabulary", "speaking", "listening", "writing", "reading"};
            for (int i = 0; i < skills.length; i++) {
                info.addProperty(skills[i] + "MaxXP", max.get(i).getAsInt());
                info.addProperty(skills[i] + "XP", max.get(i).getAsInt() * best / 100);
            }
            return info;
        });
        // notifications
        on("GET /notification", r -> {
            JsonArray queue = user(r).getAsJsonArray("notifications");
            return queue.size() == 0 ? new JsonObject() : queue.remove(0);
        });
        on("GET /notifications", r -> page(user(r).getAsJsonArray("inApp"), r.intQuery("page"), "notifications"));
        // classroom service (also reached as /nexus)
        on("GET /cr/classes/code/{}", r -> classRoom(classByCode(r.arg(0)), userId(user(r))));
        on("POST /cr/classes/code/{}/join", this::joinClass);
        on("GET /cr/users/{}/classes", r -> {
            user(r);
            JsonArray out = new JsonArray();
            for (JsonElement c : db.getAsJsonArray("classRooms")) {
                if (c.getAsJsonObject().getAsJsonArray("studentIds").contains(new JsonPrimitive(r.intArg(0)))) {
                    out.add(classRoom(c.getAsJsonObject(), r.intArg(0)));
                }
            }
            return out;
        });
        on("GET /cr/users/{}/assignments/open", r -> {
            user(r);
            return obj("assignments", assignments(null, r.intArg(0), true));
        });
        on("GET /cr/classes/{}/assignments/open", r -> obj("assignments", assignments(r.arg(0), userId(user(r)), true)));
        on("GET /cr/classes/{}/assignments/closed", r ->
                page(assignments(r.arg(0), userId(user(r)), false), r.intQuery("page"), "assignments"));
        on("GET /cr/students/{}", r -> {
            user(r);
            JsonObject student = findIn(db.getAsJsonArray("students"), "userId", r.intArg(0));
            if (student == null) throw new HttpError(404, "No such student");
            return student;
        });
        on("GET /cr/chatrooms/{}/unseen", r -> obj("total", chatserver.ChatServer.unseen(r.arg(0), String.valueOf(userId(user(r))))));
    }

    // ---- routing

    /** route = "METHOD /path" where {} matches one path segment (passed on as an argument). */
    private void on(String route, Function<Req, Object> handler) {
        String[] parts = route.split(" ");
        routes.add(new Object[]{parts[0], parts[1].substring(1).split("/"), handler});
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object answer;
        try {
            Req r = new Req();
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/classroom/") || path.startsWith("/nexus/")) {
                r.nexus = path.startsWith("/nexus/");
                path = "/cr" + path.substring(path.indexOf('/', 1));
            }
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String kv : rawQuery.split("&")) {
                    String[] p = kv.split("=", 2);
                    r.query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = r.query.containsKey("token") ? r.query.get("token")
                    : auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            JsonElement body = new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
            r.body = body.isJsonObject() ? body.getAsJsonObject() : null;
            Function<Req, Object> handler = match(ex.getRequestMethod(), path.substring(1).split("/"), r);
            if (handler == null) throw new HttpError(404, "No route " + ex.getRequestMethod() + " " + path);
            answer = handler.apply(r);
        } catch (HttpError e) {
            code = e.code;
            answer = error(e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            answer = error(String.valueOf(e));
        }
        byte[] bytes = gson.toJson(answer instanceof JsonElement ? answer : gson.toJsonTree(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @SuppressWarnings("unchecked")
    private Function<Req, Object> match(String method, String[] segments, Req r) {
        for (Object[] route : routes) {
            String[] pattern = (String[]) route[1];
            if (!route[0].equals(method) || pattern.length != segments.length) continue;
            r.args.clear();
            boolean ok = true;
            for (int i = 0; i < pattern.length && ok; i++) {
                if (pattern[i].equals("{}")) r.args.add(segments[i]);
                else ok = pattern[i].equals(segments[i]);
            }
            if (ok) return (Function<Req, Object>) route[2];
        }
        return null;
    }

    // ---- JSON helpers

    private JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            o.add((String) keyValues[i], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE : gson.toJsonTree(v));
        }
        return o;
    }

    private JsonObject error(String message) {
        return obj("errorMessage", message);
    }

    private JsonObject copy(JsonObject o) {
        return new JsonParser().parse(gson.toJson(o)).getAsJsonObject();
    }

    private JsonObject findIn(JsonArray array, String key, Object value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(String.valueOf(value))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject find(String table, String key, Object value) {
        JsonObject o = findIn(db.getAsJsonArray(table), key, value);
        if (o == null) throw new HttpError(404, "No " + table + " with " + key + " " + value);
        return o;
    }

    private JsonObject page(JsonArray all, int page, String key) {
        JsonArray items = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(all.size(), (page + 1) * PAGE_SIZE); i++) items.add(all.get(i));
        return obj(key, items, "hasMore", all.size() > (page + 1) * PAGE_SIZE);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- users

    private JsonObject profileOf(JsonObject user) {
        return user.getAsJsonObject("profile");
    }

    private int userId(JsonObject user) {
        return profileOf(user).get("id").getAsInt();
    }

    private JsonObject userAnswer(JsonObject user) {
        return obj("user", profileOf(user));
    }

    private JsonObject userByToken(String token) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (token != null && token.equals(profileOf(u.getAsJsonObject()).get("accessToken").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    /** The caller, by its access token; 401 without a known one. */
    private JsonObject user(Req r) {
        JsonObject u = userByToken(r.token);
        if (u == null) throw new HttpError(401, "Unknown access token");
        return u;
    }

    private JsonObject userById(int id) {
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (userId(u.getAsJsonObject()) == id) return u.getAsJsonObject();
        }
        throw new HttpError(404, "No user " + id);
    }

    /** A new user from the seed's template, with a fresh id and token. */
    private JsonObject newUser() {
        JsonObject u = copy(db.getAsJsonObject("newUser"));
        JsonObject p = profileOf(u);
        int id = 1;
        for (JsonElement e : db.getAsJsonArray("users")) id = Math.max(id, userId(e.getAsJsonObject()) + 1);
        p.addProperty("id", id);
        p.addProperty("name", p.get("name").getAsString() + " " + id);
        p.addProperty("accessToken", "token-" + UUID.randomUUID());
        p.addProperty("invitationCode", "INV" + id);
        p.addProperty("registrationDate", now("yyyy-MM-dd HH:mm:ss"));
        db.getAsJsonArray("users").add(u);
        return u;
    }

    /**
     * The provider's token stands for the provider account: its owner is signed in (an account
     * switch for another caller); an unknown one is linked to the caller, or refused without one.
     */
    private Object socialLogin(Req r, String field) {
        String socialId = r.str("token");
        JsonObject owner = null;
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (profileOf(u.getAsJsonObject()).get(field).getAsString().equals(socialId)) owner = u.getAsJsonObject();
        }
        JsonObject caller = userByToken(r.token);
        if (owner == null && caller != null && socialId != null && !socialId.isEmpty()) {
            profileOf(caller).addProperty(field, socialId);
            owner = caller;
        }
        return owner == null ? error("No account belongs to this sign-in") : profileOf(owner);
    }

    private Object friendInvitation(Req r) {
        JsonObject me = user(r);
        JsonObject inviter = null;
        for (JsonElement u : db.getAsJsonArray("users")) {
            if (profileOf(u.getAsJsonObject()).get("invitationCode").getAsString().equalsIgnoreCase(r.query.get("code"))) inviter = u.getAsJsonObject();
        }
        if (inviter == null || inviter == me) return error("Unknown invitation code");
        JsonPrimitive myId = new JsonPrimitive(userId(me)), inviterId = new JsonPrimitive(userId(inviter));
        if (!me.getAsJsonArray("friends").contains(inviterId)) me.getAsJsonArray("friends").add(inviterId);
        if (!inviter.getAsJsonArray("friends").contains(myId)) inviter.getAsJsonArray("friends").add(myId);
        return obj("user", profileOf(me), "inviterUserName", profileOf(inviter).get("name"), "inviterUserId", inviterId);
    }

    private boolean isPro(JsonObject user) {
        return profileOf(user).getAsJsonObject("state").getAsJsonObject("payment").get("proStatus").getAsBoolean();
    }

    /** days < 0: no renewal (lifetime). */
    private void makePro(JsonObject user, String plan, int days) {
        JsonObject payment = profileOf(user).getAsJsonObject("state").getAsJsonObject("payment");
        payment.addProperty("proStatus", true);
        payment.addProperty("statusText", "PRO");
        payment.addProperty("planText", plan);
        payment.addProperty("renewalDateText", days < 0 ? "-" : LocalDate.now().plusDays(days).toString());
        profileOf(user).addProperty("timeInLessonsLimit", false);
    }

    private Object redeemCoupon(Req r) {
        JsonObject u = user(r);
        JsonObject coupon = findIn(db.getAsJsonArray("coupons"), "code", r.str("coupon"));
        JsonPrimitive id = new JsonPrimitive(userId(u));
        if (coupon == null || !coupon.get("valid").getAsBoolean() || coupon.getAsJsonArray("usedBy").contains(id)) {
            return error("This promotion code is not valid");
        }
        coupon.getAsJsonArray("usedBy").add(id);
        makePro(u, "Coupon, " + coupon.get("days").getAsInt() + " days", coupon.get("days").getAsInt());
        return userAnswer(u);
    }

    /** A purchase of a known product, whose token the store issued for it, makes the caller PRO with that product. */
    private Object verifySubscription(Req r) {
        JsonObject u = user(r);
        JsonObject product = findIn(db.getAsJsonArray("products"), "productId", r.str("productId"));
        if (product == null || !BillingClient.isIssued(r.str("productId"), r.str("purchaseToken"))) return obj("valid", false);
        int months = product.get("monthPeriod").getAsInt();
        boolean lifetime = product.get("lifetime").getAsBoolean();
        makePro(u, lifetime ? "Lifetime" : months + (months == 1 ? " month" : " months"), lifetime ? -1 : months * 30);
        JsonObject payment = profileOf(u).getAsJsonObject("state").getAsJsonObject("payment");
        payment.addProperty("purchasedSubscriptionId", r.str("productId"));
        payment.addProperty("subscriptionCanceled", false);
        return obj("valid", true);
    }

    // ---- islands and lessons

    /** Opens the island after the given one, for PRO users or when its stars reach the limit. */
    private Object openIsland(Req r) {
        JsonObject u = user(r);
        int level = r.body.get("island").getAsInt();
        JsonObject current = findIn(db.getAsJsonArray("islands"), "id", level);
        JsonObject next = findIn(db.getAsJsonArray("islands"), "id", level + 1);
        JsonElement stars = u.getAsJsonObject("stars").get(String.valueOf(level));
        if (current == null || next == null || !isPro(u)
                && (stars == null ? 0 : stars.getAsInt()) < current.get("starsForChangeLevel").getAsInt()) {
            return false;
        }
        open(u, next.get("id"));
        return true;
    }

    /** The island becomes open for the user and the user's current island. */
    private void open(JsonObject u, JsonElement island) {
        if (!u.getAsJsonArray("openIslands").contains(island)) u.getAsJsonArray("openIslands").add(island);
        profileOf(u).add("currentIsland", island);
    }

    private JsonObject lesson(JsonObject user, int id) {
        JsonObject lesson = copy(find("lessons", "id", id));
        JsonElement best = user.getAsJsonObject("results").get(String.valueOf(id));
        lesson.addProperty("bestResult", best == null ? 0 : best.getAsInt());
        lesson.addProperty("subscriptionState", lesson.get("pro").getAsBoolean() && !isPro(user) ? "LOCKED" : "UNLOCKED");
        lesson.remove("pro");
        lesson.remove("xp");
        return lesson;
    }

    private JsonArray lessons(JsonObject user, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) out.add(lesson(user, id.getAsInt()));
        return out;
    }

    // ---- classrooms

    private JsonObject classByCode(String code) {
        return find("classRooms", "code", code);
    }

    /** A class with its students and the given user's assignment counts. */
    private JsonObject classRoom(JsonObject c, int userId) {
        JsonObject out = copy(c);
        JsonArray students = new JsonArray();
        for (JsonElement id : out.getAsJsonArray("studentIds")) {
            JsonObject s = findIn(db.getAsJsonArray("students"), "userId", id.getAsInt());
            if (s != null) students.add(s);
        }
        out.remove("studentIds");
        out.add("students", students);
        int open = 0, unresolved = 0;
        for (JsonElement a : db.getAsJsonArray("assignments")) {
            JsonObject as = a.getAsJsonObject();
            if (!as.get("classRoomId").getAsString().equals(c.get("id").getAsString())
                    || as.getAsJsonArray("completedBy").contains(new JsonPrimitive(userId))) continue;
            unresolved++;
            if (as.get("deadline").getAsString().compareTo(LocalDate.now().toString()) >= 0) open++;
        }
        out.addProperty("openAssignments", open);
        out.addProperty("unresolvedAssignments", unresolved);
        return out;
    }

    /** Open (not done by the user, deadline not passed) or closed assignments of one class, or of all the user's classes. */
    private JsonArray assignments(String classRoomId, int userId, boolean open) {
        JsonArray out = new JsonArray();
        for (JsonElement a : db.getAsJsonArray("assignments")) {
            JsonObject as = a.getAsJsonObject();
            String cls = as.get("classRoomId").getAsString();
            boolean member = find("classRooms", "id", cls).getAsJsonArray("studentIds").contains(new JsonPrimitive(userId));
            boolean completed = as.getAsJsonArray("completedBy").contains(new JsonPrimitive(userId));
            boolean isOpen = !completed && as.get("deadline").getAsString().compareTo(LocalDate.now().toString()) >= 0;
            if ((classRoomId == null ? member : cls.equals(classRoomId)) && isOpen == open) {
                out.add(obj("id", as.get("id"), "classRoomId", cls, "lessonId", as.get("lessonId"),
                        "deadline", as.get("deadline"), "completed", completed));
            }
        }
        return out;
    }

    /** Adds the caller to the class with this code, storing the student record it sent. */
    private Object joinClass(Req r) {
        JsonObject u = user(r);
        JsonObject c = classByCode(r.arg(0));
        JsonPrimitive id = new JsonPrimitive(userId(u));
        JsonObject student = r.body;
        student.remove("accessToken");
        student.remove("invitationToken");
        student.add("userId", id);
        JsonObject old = findIn(db.getAsJsonArray("students"), "userId", id.getAsInt());
        JsonArray classes = old != null ? old.getAsJsonArray("classRoomIds") : new JsonArray();
        if (!classes.contains(c.get("id"))) classes.add(c.get("id"));
        student.add("classRoomIds", classes);
        if (old != null) db.getAsJsonArray("students").remove(old);
        db.getAsJsonArray("students").add(student);
        if (!c.getAsJsonArray("studentIds").contains(id)) c.getAsJsonArray("studentIds").add(id);
        profileOf(u).addProperty(r.nexus ? "nexusMember" : "classroomMember", true);
        return student;
    }
}

/*
 * Stand-in for the account and sync server (not available) that the app calls through
 * com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface. A small HTTP server on
 * loopback that serves exactly those calls and keeps accounts, devices, settings, synced items and
 * history in memory. Start it alone with: java -cp CLASSES:GSON_JAR syncserver.SyncServer [port]
 * No mail, store or phone service stands behind it: a verification mail is opened with
 * openConfirmationLink, two-factor codes are read with twoFactorCode, store purchases are never
 * verified, and only setSubscription (called by a test) gives an account a subscription.
 */
package syncserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SyncServer {

    /** The synced kinds, in the order their references are resolved. */
    static final String[] SETS = {"sshkeycrypt_set", "sshidentity_set", "snippet_set",
            "proxycommand_set", "sshconfig_set", "telnetconfig_set", "group_set", "host_set",
            "tag_set", "taghost_set", "pfrule_set", "chainhost_set", "knownhost_set"};

    /** Reference fields of each kind: field name, then the kind it points to. */
    static final Map<String, String[]> REFS = new HashMap<>();

    static {
        REFS.put("host_set", new String[]{"group", "group_set", "ssh_config", "sshconfig_set",
                "telnet_config", "telnetconfig_set"});
        REFS.put("group_set", new String[]{"parent_group", "group_set", "ssh_config", "sshconfig_set",
                "telnet_config", "telnetconfig_set"});
        REFS.put("sshconfig_set", new String[]{"identity", "sshidentity_set", "startup_snippet",
                "snippet_set", "proxycommand", "proxycommand_set"});
        REFS.put("telnetconfig_set", new String[]{"identity", "sshidentity_set"});
        REFS.put("proxycommand_set", new String[]{"identity", "sshidentity_set"});
        REFS.put("sshidentity_set", new String[]{"ssh_key", "sshkeycrypt_set"});
        REFS.put("taghost_set", new String[]{"tag", "tag_set", "host", "host_set"});
        REFS.put("pfrule_set", new String[]{"host", "host_set"});
        REFS.put("chainhost_set", new String[]{"ssh_config", "sshconfig_set", "hosts_chain", "host_set"});
    }

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    private long mNextId = 1;

    static class Account {
        long id;
        String email;
        String passwordSalt;
        String passwordHash;
        String salt;
        String hmacSalt;
        boolean emailVerified;
        boolean confirmationSent;
        byte[] twoFactorSecret;
        boolean twoFactorOn;
        Long validUntil;
        Long subscriptionUpdatedAt;
        JsonObject settings;
        final Map<String, JsonObject> devices = new HashMap<>();
        final Map<String, TreeMap<Long, JsonObject>> items = new HashMap<>();
        final Map<String, TreeMap<Long, Long>> deleted = new HashMap<>();
        final Map<String, Long> localIds = new HashMap<>();
        final TreeMap<Long, JsonObject> history = new TreeMap<>();
    }

    static class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }
    }

    public SyncServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        SyncServer server = new SyncServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        server.start();
        System.out.println("Sync server stand-in on " + server.getBaseUrl());
    }

    /** Gives the account a subscription that runs until the given time (a test's own call). */
    public synchronized void setSubscription(String email, Date validUntil) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ENGLISH));
        account.validUntil = validUntil.getTime();
        account.subscriptionUpdatedAt = System.currentTimeMillis();
    }

    /** The code the account's authenticator would show now, as the phone app would. */
    public synchronized String twoFactorCode(String email) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ENGLISH));
        return totp(account.twoFactorSecret, System.currentTimeMillis() / 30000);
    }

    /** Opens the link of the verification mail; false when no mail was sent. */
    public synchronized boolean openConfirmationLink(String email) {
        Account account = mAccounts.get(email.toLowerCase(Locale.ENGLISH));
        if (account == null || !account.confirmationSent) {
            return false;
        }
        account.emailVerified = true;
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, error("detail", "Malformed request: " + e));
        }
        byte[] out = reply.body == null ? new byte[0] : mGson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(HttpExchange exchange, JsonObject body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String device = exchange.getRequestHeaders().getFirst("X-SA-DEVICE-TOKEN");
        device = device == null ? "" : device;
        String call = method + " " + path;
        switch (call) {
            case "POST /api/v2/user/":
                return register(body);
            case "POST /api/v3/password/reset/":
                return resetPassword(body);
            case "POST /api/v3/login/":
                return login(body);
            case "GET /api/v3/username/check/":
                return new Reply(200, result(!mAccounts.containsKey(lower(query.get("username")))));
        }
        Account account = authorize(exchange.getRequestHeaders().getFirst("Authorization"));
        if (account == null) {
            return new Reply(401, error("detail", "Invalid token."));
        }
        switch (call) {
            case "POST /api/v3/user/password/":
                return changePassword(account, body);
            case "GET /api/v2/account/email/confirm/":
                account.confirmationSent = true;
                return new Reply(200, null);
            case "POST /api/v3/terminal/bulk/":
                return bulk(account, device, body);
            case "GET /api/v3/terminal/bulk/":
                return new Reply(200, fullData(account, query.get("last_synced__gte"), null, System.currentTimeMillis()));
            case "POST /api/v3/username/change/":
                return changeUsername(account, body);
            case "POST /api/v3/device/":
                return postDevice(account, device, body);
            case "PUT /api/v3/device/current/":
                return putDevice(account, device, body);
            case "GET /api/v3/account/profile/":
                return profile(account);
            case "GET /api/v3/setting/mobile/":
                return account.settings == null ? new Reply(404, error("detail", "Not found."))
                        : new Reply(200, account.settings);
            case "PUT /api/v3/setting/mobile/":
                account.settings = body;
                return new Reply(200, null);
            case "POST /api/v3/2fa/register/":
                return registerPhone(account, body);
            case "POST /api/v3/2fa/enable/":
            case "POST /api/v3/2fa/disable/":
                return switchTwoFactor(account, body, call.endsWith("enable/"));
            case "GET /api/v2/subscription/":
                return subscription(account);
            case "GET /api/v3/crypto/regenerate/":
                JsonObject spec = new JsonObject();
                spec.addProperty("salt", randomSalt());
                spec.addProperty("hmac_salt", randomSalt());
                return new Reply(200, spec);
            case "POST /api/v3/subscription/":
                return new Reply(400, error("detail", "The purchase could not be verified."));
            case "GET /api/v3/terminal/history/":
                return historyPage(account, query);
            case "POST /api/v3/terminal/history/bulk/":
                return historyBulk(account, device, body);
            case "DELETE /api/v3/terminal/history/bulk/clear/":
                account.history.clear();
                return new Reply(204, null);
        }
        return new Reply(404, error("detail", "Not found."));
    }

    private Reply register(JsonObject body) {
        String email = string(body, "email");
        String password = string(body, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Reply(400, error("email", "Enter a valid email address."));
        }
        if (mAccounts.containsKey(lower(email))) {
            return new Reply(400, error("email", "A user with this email already exists."));
        }
        if (password == null || password.isEmpty() || !password.equals(string(body, "password_confirm"))) {
            return new Reply(400, error("password", "The passwords do not match."));
        }
        Account account = new Account();
        account.id = mNextId++;
        account.email = email;
        setPassword(account, password);
        account.salt = randomSalt();
        account.hmacSalt = randomSalt();
        mAccounts.put(lower(email), account);
        return new Reply(201, null);
    }

    private Reply resetPassword(JsonObject body) {
        Account account = mAccounts.get(lower(string(body, "email")));
        if (account == null) {
            return new Reply(400, error("email", "No account with this email."));
        }
        return new Reply(201, null);
    }

    private Reply login(JsonObject body) {
        Account account = mAccounts.get(lower(string(body, "username")));
        if (account == null || !checkPassword(account, string(body, "password"))) {
            return new Reply(401, error("detail", "Unable to log in with provided credentials."));
        }
        Reply refused = checkTwoFactor(account, body, 487);
        if (refused != null) {
            return refused;
        }
        return new Reply(200, apiKey(account));
    }

    /** Null when the account has no two-factor or the code given is right. */
    private Reply checkTwoFactor(Account account, JsonObject body, int code) {
        if (!account.twoFactorOn) {
            return null;
        }
        String token = string(body, "authy_token");
        if (token == null || token.isEmpty()) {
            JsonObject required = new JsonObject();
            required.addProperty("authy_token_required", true);
            return new Reply(code, required);
        }
        return checkCode(account, token) ? null : new Reply(code, error("authy_token", "Invalid token."));
    }

    private Reply changePassword(Account account, JsonObject body) {
        if (!checkPassword(account, string(body, "old_password"))) {
            return new Reply(400, error("old_password", "The current password is wrong."));
        }
        String password = string(body, "password");
        if (password == null || password.isEmpty() || string(body, "salt") == null
                || string(body, "hmac_salt") == null) {
            return new Reply(400, error("password", "A new password and salts are required."));
        }
        long now = System.currentTimeMillis();
        for (String set : SETS) {
            if (!body.has(set) || !body.get(set).isJsonArray()) {
                continue;
            }
            for (JsonElement element : body.getAsJsonArray(set)) {
                JsonObject changed = element.getAsJsonObject();
                JsonObject stored = items(account, set).get(longValue(changed, "id"));
                if (stored == null) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> field : changed.entrySet()) {
                    if (!field.getKey().equals("id") && !isRef(set, field.getKey())) {
                        stored.add(field.getKey(), field.getValue());
                    }
                }
                stored.addProperty("updated_at", now);
            }
        }
        setPassword(account, password);
        account.salt = string(body, "salt");
        account.hmacSalt = string(body, "hmac_salt");
        mTokens.values().removeIf(owner -> owner == account);
        return new Reply(200, apiKey(account));
    }

    private Reply changeUsername(Account account, JsonObject body) {
        Reply refused = checkTwoFactor(account, body, 487);
        if (refused != null) {
            return refused;
        }
        String username = string(body, "username");
        if (username == null || username.isEmpty() || username.matches(".*\\s.*")) {
            return new Reply(400, error("username", "Enter a valid username."));
        }
        Account other = mAccounts.get(lower(username));
        if (other != null && other != account) {
            return new Reply(400, error("username", "This username is already taken."));
        }
        mAccounts.remove(lower(account.email));
        account.email = username;
        mAccounts.put(lower(username), account);
        return new Reply(200, null);
    }

    private Reply postDevice(Account account, String header, JsonObject body) {
        String token = body.has("token") && !body.get("token").isJsonNull() ? string(body, "token") : header;
        JsonObject device = account.devices.get(token);
        if (device == null) {
            device = new JsonObject();
            long id = mNextId++;
            device.addProperty("id", id);
            device.addProperty("resource_uri", "/api/v3/device/" + id + "/");
            account.devices.put(token, device);
        }
        for (String field : new String[]{"token", "os_version", "mobile_type", "is_active", "push_token"}) {
            if (body.has(field)) {
                device.add(field, body.get(field));
            }
        }
        device.addProperty("token", token);
        return new Reply(201, device);
    }

    private Reply putDevice(Account account, String header, JsonObject body) {
        JsonObject device = account.devices.get(header);
        if (device == null) {
            return new Reply(404, error("detail", "Not found."));
        }
        for (String field : new String[]{"os_version", "mobile_type", "is_active"}) {
            if (body.has(field)) {
                device.add(field, body.get(field));
            }
        }
        return new Reply(200, null);
    }

    private Reply profile(Account account) {
        JsonObject profile = new JsonObject();
        profile.addProperty("user_id", account.id);
        profile.addProperty("username", account.email);
        profile.addProperty("pro_mode", account.validUntil != null && account.validUntil > System.currentTimeMillis());
        profile.addProperty("email_confirmed", account.emailVerified);
        profile.addProperty("two_factor_auth", account.twoFactorOn);
        return new Reply(200, profile);
    }

    private Reply subscription(Account account) {
        JsonObject subscription = new JsonObject();
        subscription.addProperty("valid_until", account.validUntil == null ? null : format(account.validUntil));
        subscription.addProperty("now", format(System.currentTimeMillis()));
        subscription.addProperty("updated_at", account.subscriptionUpdatedAt == null ? null
                : format(account.subscriptionUpdatedAt));
        return new Reply(200, subscription);
    }

    private Reply registerPhone(Account account, JsonObject body) {
        if (account.twoFactorOn) {
            return new Reply(400, error("detail", "Two-factor authentication is already on."));
        }
        String phone = string(body, "cell_phone");
        if (phone == null || !phone.matches("\\+\\d{7,15}")) {
            return new Reply(400, error("cell_phone", "Enter a valid phone number."));
        }
        account.twoFactorSecret = new byte[20];
        mRandom.nextBytes(account.twoFactorSecret);
        return new Reply(200, null);
    }

    private Reply switchTwoFactor(Account account, JsonObject body, boolean on) {
        if (account.twoFactorSecret == null || account.twoFactorOn == on) {
            return new Reply(400, error("authy_token", on ? "Register a phone first."
                    : "Two-factor authentication is off."));
        }
        if (!checkCode(account, string(body, "authy_token"))) {
            return new Reply(400, error("authy_token", "Invalid token."));
        }
        account.twoFactorOn = on;
        if (!on) {
            account.twoFactorSecret = null;
        }
        return new Reply(200, null);
    }

    private Reply bulk(Account account, String device, JsonObject body) {
        long now = System.currentTimeMillis();
        Map<String, Long> created = new HashMap<>();
        Map<String, Long> echoLocal = new HashMap<>();
        // First every item gets its id, so that items of this request can point at each other.
        for (String set : SETS) {
            for (JsonObject item : list(body, set)) {
                if (item.has("id") && !item.get("id").isJsonNull()) {
                    if (!items(account, set).containsKey(longValue(item, "id"))) {
                        return badRequest(set, null, longValue(item, "id"), "The object does not exist any more.", now);
                    }
                } else {
                    Long localId = longValue(item, "local_id");
                    Long known = account.localIds.get(device + "|" + set + "/" + localId);
                    Long id = known != null && items(account, set).containsKey(known) ? known : Long.valueOf(mNextId++);
                    created.put(set + "/" + localId, id);
                }
            }
        }
        // Then every reference must name an object the account has or that comes with it.
        List<Object[]> changes = new ArrayList<>();
        for (String set : SETS) {
            for (JsonObject item : list(body, set)) {
                Long localId = item.has("id") && !item.get("id").isJsonNull() ? null : longValue(item, "local_id");
                Long id = localId == null ? longValue(item, "id") : created.get(set + "/" + localId);
                JsonObject stored = item.deepCopy();
                stored.remove("local_id");
                stored.addProperty("id", id);
                String[] refs = REFS.getOrDefault(set, new String[0]);
                for (int i = 0; i < refs.length; i += 2) {
                    JsonElement value = stored.get(refs[i]);
                    if (value == null || value.isJsonNull()) {
                        continue;
                    }
                    JsonElement resolved = resolve(account, device, created, refs[i + 1], value);
                    if (resolved == null) {
                        return badRequest(set, localId, localId == null ? id : null,
                                "It refers to " + value + ", which does not exist.", now);
                    }
                    stored.add(refs[i], resolved);
                }
                changes.add(new Object[]{set, id, localId, stored});
            }
        }
        Map<String, Long> echo = new HashMap<>();
        for (Object[] change : changes) {
            String set = (String) change[0];
            JsonObject stored = (JsonObject) change[3];
            stored.addProperty("updated_at", now);
            items(account, set).put((Long) change[1], stored);
            if (change[2] != null) {
                account.localIds.put(device + "|" + set + "/" + change[2], (Long) change[1]);
                echoLocal.put(set + "/" + change[1], (Long) change[2]);
            }
            echo.put(set + "/" + change[1], (Long) change[2]);
        }
        JsonObject deleteSets = body.has("delete_sets") && body.get("delete_sets").isJsonObject()
                ? body.getAsJsonObject("delete_sets") : new JsonObject();
        for (String set : SETS) {
            if (deleteSets.has(set) && deleteSets.get(set).isJsonArray()) {
                for (JsonElement id : deleteSets.getAsJsonArray(set)) {
                    if (items(account, set).remove(id.getAsLong()) != null) {
                        deleted(account, set).put(id.getAsLong(), now);
                    }
                }
            }
        }
        boolean full = body.has("full_data") && body.get("full_data").getAsBoolean();
        String since = string(body, "last_synced");
        JsonObject data = fullData(account, since, full ? null : echo, now);
        for (String set : SETS) {
            for (JsonElement element : data.getAsJsonArray(set)) {
                JsonObject item = element.getAsJsonObject();
                Long localId = echoLocal.get(set + "/" + item.get("id").getAsLong());
                if (localId != null) {
                    item.addProperty("local_id", localId);
                }
            }
        }
        return new Reply(200, data);
    }

    /** A reference given as a server id, or as "kind_set/local id" of an object of this device. */
    private JsonElement resolve(Account account, String device, Map<String, Long> created, String set,
                                JsonElement value) {
        if (value.isJsonArray()) {
            JsonArray ids = new JsonArray();
            for (JsonElement element : value.getAsJsonArray()) {
                JsonElement id = resolve(account, device, created, set, element);
                if (id == null) {
                    return null;
                }
                ids.add(id);
            }
            return ids;
        }
        Long id;
        String text = value.getAsString();
        if (text.startsWith(set + "/")) {
            id = created.get(text);
            if (id == null) {
                id = account.localIds.get(device + "|" + text);
            }
        } else {
            id = Long.valueOf(text);
        }
        return id != null && (items(account, set).containsKey(id) || created.containsValue(id))
                ? new com.google.gson.JsonPrimitive(id) : null;
    }

    /**
     * Every kind's objects changed at or after the given time (all of them when it is null), or
     * only the objects named in the echo map; plus the ids deleted since that time.
     */
    private JsonObject fullData(Account account, String since, Map<String, Long> echo, long now) {
        long from = parse(since);
        JsonObject data = new JsonObject();
        JsonObject deleteSets = new JsonObject();
        for (String set : SETS) {
            JsonArray list = new JsonArray();
            for (JsonObject stored : items(account, set).values()) {
                long id = stored.get("id").getAsLong();
                boolean wanted = echo != null ? echo.containsKey(set + "/" + id)
                        : stored.get("updated_at").getAsLong() >= from;
                if (wanted) {
                    JsonObject item = stored.deepCopy();
                    item.addProperty("updated_at", timeFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                            .format(new Date(stored.get("updated_at").getAsLong())));
                    item.addProperty("resource_uri", "/api/v3/terminal/" + set + "/" + id + "/");
                    list.add(item);
                }
            }
            data.add(set, list);
            JsonArray ids = new JsonArray();
            if (since != null) {
                for (Map.Entry<Long, Long> entry : deleted(account, set).entrySet()) {
                    if (entry.getValue() >= from) {
                        ids.add(entry.getKey());
                    }
                }
            }
            deleteSets.add(set, ids);
        }
        data.add("delete_sets", deleteSets);
        data.addProperty("now", format(now));
        return data;
    }

    private Reply badRequest(String set, Long localId, Long remoteId, String message, long now) {
        JsonObject error = new JsonObject();
        error.addProperty("object_type", set);
        error.addProperty("local_id", localId);
        error.addProperty("remote_id", remoteId);
        error.addProperty("error_message", message);
        error.addProperty("now", format(now));
        return new Reply(400, error);
    }

    private Reply historyPage(Account account, Map<String, String> query) {
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        List<JsonObject> all = new ArrayList<>(account.history.descendingMap().values());
        JsonArray objects = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            objects.add(all.get(i));
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("limit", limit);
        meta.addProperty("offset", offset);
        meta.addProperty("total_count", all.size());
        meta.addProperty("next", offset + limit < all.size()
                ? "/api/v3/terminal/history/?limit=" + limit + "&offset=" + (offset + limit) : null);
        JsonObject page = new JsonObject();
        page.add("meta", meta);
        page.add("objects", objects);
        return new Reply(200, page);
    }

    private Reply historyBulk(Account account, String device, JsonObject body) {
        JsonObject source = account.devices.get(device);
        JsonArray created = new JsonArray();
        for (JsonObject entry : list(body, "objects")) {
            JsonObject item = new JsonObject();
            long id = mNextId++;
            item.addProperty("id", id);
            item.add("local_id", entry.get("local_id"));
            item.add("command", entry.get("command"));
            item.add("created_at", entry.get("created_at"));
            JsonObject deviceRef = new JsonObject();
            deviceRef.addProperty("id", source == null ? 0L : source.get("id").getAsLong());
            item.add("device", deviceRef);
            account.history.put(id, item);
            created.add(item);
        }
        if (body.has("delete_set") && body.get("delete_set").isJsonArray()) {
            for (JsonElement id : body.getAsJsonArray("delete_set")) {
                account.history.remove(id.getAsLong());
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("objects", created);
        return new Reply(201, reply);
    }

    private Account authorize(String header) {
        if (header == null) {
            return null;
        }
        String token = header.startsWith("Token ") ? header.substring(6)
                : header.startsWith("ApiKey ") ? header.substring(header.lastIndexOf(':') + 1) : null;
        return token == null ? null : mTokens.get(token);
    }

    private JsonObject apiKey(Account account) {
        byte[] bytes = new byte[20];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        mTokens.put(token.toString(), account);
        JsonObject key = new JsonObject();
        key.addProperty("token", token.toString());
        key.addProperty("salt", account.salt);
        key.addProperty("hmac_salt", account.hmacSalt);
        return key;
    }

    private void setPassword(Account account, String password) {
        account.passwordSalt = randomSalt();
        account.passwordHash = sha256(account.passwordSalt + password);
    }

    private boolean checkPassword(Account account, String password) {
        return password != null && sha256(account.passwordSalt + password).equals(account.passwordHash);
    }

    /** Accepts the code of this 30-second step or of the one before. */
    private boolean checkCode(Account account, String code) {
        long step = System.currentTimeMillis() / 30000;
        return code != null && account.twoFactorSecret != null
                && (code.equals(totp(account.twoFactorSecret, step)) || code.equals(totp(account.twoFactorSecret, step - 1)));
    }

    /** Time-based one-time password (RFC 6238 with HMAC-SHA1), seven digits. */
    static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%07d", binary % 10000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomSalt() {
        byte[] salt = new byte[8];
        mRandom.nextBytes(salt);
        return Base64.getEncoder().encodeToString(salt);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TreeMap<Long, JsonObject> items(Account account, String set) {
        return account.items.computeIfAbsent(set, s -> new TreeMap<>());
    }

    private TreeMap<Long, Long> deleted(Account account, String set) {
        return account.deleted.computeIfAbsent(set, s -> new TreeMap<>());
    }

    private static boolean isRef(String set, String field) {
        String[] refs = REFS.getOrDefault(set, new String[0]);
        for (int i = 0; i < refs.length; i += 2) {
            if (refs[i].equals(field)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> list(JsonObject body, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (body.has(key) && body.get(key).isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray(key)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static String string(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static Long longValue(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsLong() : null;
    }

    private static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ENGLISH);
    }

    private static JsonObject error(String field, String message) {
        JsonObject error = new JsonObject();
        if (field.equals("detail")) {
            error.addProperty(field, message);
        } else {
            JsonArray messages = new JsonArray();
            messages.add(message);
            error.add(field, messages);
        }
        return error;
    }

    private static JsonObject result(boolean value) {
        JsonObject result = new JsonObject();
        result.addProperty("result", value);
        return result;
    }

    private static SimpleDateFormat timeFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String format(long time) {
        return timeFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(time));
    }

    private static long parse(String time) {
        try {
            return time == null ? Long.MIN_VALUE : timeFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time " + time);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}

/*
 * Stand-in for the app's backend, written for this project: it replaces the real server, which
 * cannot be had here. It is written from what the client sends and parses
 * (service/ServerConnectorService and service/backend/*) and does the work itself: accounts with
 * Basic and token authentication, catalogues loaded from backend-data.json, the users' data kept
 * in memory and returned by date range or by version, the changes feed, transaction tokens, the
 * system configuration and the shop's product service. Errors carry an "errorMessage" JSON body;
 * 401 is sent only for a missing or unknown session token.
 *
 * Run in-process with BackendServer.start(port), or from the command line with main (port 8765
 * unless given as the first argument).
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/** The running stand-in server. */
public final class BackendServer {

    public static final int DEFAULT_PORT = 8765;

    // Header names: the values of R.string.header_authentication, header_token, header_disposition.
    static final String HEADER_AUTHENTICATION = "Authorization";
    static final String HEADER_TOKEN = "X-Auth-Token";
    static final String HEADER_DISPOSITION = "Content-Disposition";

    // Paths: the values of the R.string.url_* resources, appended to the server_url base.
    static final String AUTHENTICATE = "/api/auth/authenticate";
    static final String REGISTER = "/api/auth/register";
    static final String RESTORE_PASSWORD = "/api/auth/restorePassword";
    static final String USER_UPDATE_PROFILE = "/api/user/updateUserProfile";
    static final String USER_SHORT_INFO = "/api/user/generalClientShortInfo";
    static final String USER_CLIENT_CARD = "/api/user/businessCardClientInfo";
    static final String USER_EXPERT_CARD = "/api/user/businessCardExpertInfo";
    static final String USER_CHANGE_PASSWORD = "/api/user/changeUserPassword";
    static final String TRANSACTION_TOKEN = "/api/transactionToken";
    static final String CHANGES = "/api/changes/changesFromTimeMoment";
    static final String SYSTEM_CONFIGURATION = "/api/systemConfiguration";
    static final String MED_METADATA = "/api/medicaments/metadata";
    static final String MED_METADATA_ITEM = "/api/medicaments/metadata/item";
    static final String MED_CREATE_METADATA = "/api/medicaments/metadata/create";
    static final String MED_PROGRAM_ITEM = "/api/medicaments/healthProgramItem";
    static final String MED_PROGRAM_ITEMS_CHANGE = "/api/medicaments/healthProgramItems/change";
    static final String MED_PROGRAM = "/api/medicaments/healthProgram";
    static final String MED_PROGRAM_FOR_DATES = "/api/medicaments/healthProgramForDates";
    static final String LAB_METADATA = "/api/labtests/metadata";
    static final String LAB_PARAMETER = "/api/labtests/parameter";
    static final String LAB_TYPE = "/api/labtests/type";
    static final String LAB_ITEMS = "/api/labtests/items";
    static final String LAB_CREATE_OR_UPDATE = "/api/analysis/createOrUpdateAnalysisTest";
    static final String LAB_FOR_DATES = "/api/analysis/analysesForDates";
    static final String OT_METADATA = "/api/othertests/metadata";
    static final String OT_ITEMS = "/api/othertests/items";
    static final String OT_FILES = "/api/othertests/files";
    static final String OT_BY_INTERVAL = "/api/othertests/byInterval";
    static final String OT_FOR_DATES = "/api/othertests/forDates";
    static final String SM_PROGRAM = "/api/measurements/program";
    static final String SM_PROGRAM_UPDATE = "/api/measurements/program/update";
    static final String SM_METADATA = "/api/measurements/metadata";
    static final String SM_VALUES = "/api/measurements/values";
    static final String SM_VALUES_FOR_DATES = "/api/measurements/valuesForDates";
    static final String SM_VALUES_ADD_OR_UPDATE = "/api/measurements/values/addOrUpdate";
    static final String SM_CREATE_CATEGORY = "/api/measurements/category/create";
    static final String SM_CREATE_PARAM = "/api/measurements/paramDefinition/create";
    // The shop's product service (R.array.shop_url_check_product, shop_url_get_product_info).
    static final String SHOP_CHECK_PRODUCTS = "/shop/checkProducts";
    static final String SHOP_PRODUCT_INFO = "/shop/productInfo";

    // Query keys: the values of R.string.language, unix_time and transaction_token.
    static final String Q_LANGUAGE = "language";
    static final String Q_UNIX_TIME = "unixTime";
    static final String Q_TRANSACTION_TOKEN = "transactionToken";

    private static final String PENDING = "pending";
    private static final Gson GSON = new Gson();

    /** A failed request: the status and the message sent as "errorMessage". */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A signed-in device: the account and the device token it sent at sign-in. */
    private static final class Session {
        final Account account;
        final String deviceToken;

        Session(Account account, String deviceToken) {
            this.account = account;
            this.deviceToken = deviceToken;
        }
    }

    /** One request, read whole. */
    private static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final byte[] body;
        private JsonObject json;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod().toUpperCase();
            String raw = exchange.getRequestURI().getRawPath();
            String p = raw.replaceAll("/{2,}", "/");
            if (p.length() > 1 && p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            this.path = p;
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
                }
            }
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String param(String key) {
            List<String> values = query.get(key);
            if (values == null || values.isEmpty()) {
                return null;
            }
            String v = values.get(0);
            return (v.isEmpty() || v.equals("null")) ? null : v;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The body as a JSON object; an empty body is an empty object. */
        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.isEmpty()) {
                    json = new JsonObject();
                } else {
                    try {
                        JsonElement e = JsonParser.parseString(text);
                        if (!e.isJsonObject()) {
                            throw new Fail(400, "The request body must be a JSON object");
                        }
                        json = e.getAsJsonObject();
                    } catch (JsonSyntaxException ex) {
                        throw new Fail(400, "The request body is not valid JSON");
                    }
                }
            }
            return json;
        }

        /** The form fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            Map<String, String> fields = new LinkedHashMap<>();
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                fields.put(decodeForm(key), eq < 0 ? "" : decodeForm(pair.substring(eq + 1)));
            }
            return fields;
        }
    }

    /** A reply ready to send. */
    private static final class Reply {
        final int status;
        final byte[] body;
        final String contentType;

        Reply(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Object lock = new Object();
    private final Catalogue catalogue;
    private long version;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private long nextUserId = 1001;
    private long nextScheduleId = 7001;
    private long nextLabValueId = 40001;
    private long nextOtherTestId = 50001;
    private long nextFileId = 60001;
    private long nextUserParamId = 9001;

    private BackendServer(int port) throws IOException {
        // Versions start at the clock, so that a cursor a client kept from an earlier run of the
        // stand-in is never ahead of the new run's data.
        version = System.currentTimeMillis();
        catalogue = new Catalogue(loadData(), version);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the given port (0 picks a free one) and returns it running. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the stand-in on port 8765, or on the port given as the first argument, and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        final BackendServer backend = start(port);
        final CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            stopped.countDown();
        }));
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + backend.getPort());
        stopped.await();
    }

    /** Reads the class-path resource backend-data.json, else the file stubs/data/backend-data.json. */
    private static JsonObject loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json");
        if (in == null) {
            File file = new File(System.getProperty("standin.data", "stubs/data/backend-data.json"));
            if (!file.isFile()) {
                throw new IOException("backend-data.json is neither on the class path nor at " + file.getPath());
            }
            in = new FileInputStream(file);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static String decode(String s) {
        if (s.indexOf('%') < 0) {
            return s;
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    // ================================================================== transport

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            synchronized (lock) {
                reply = route(call);
            }
        } catch (Fail f) {
            reply = error(f.status, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "Internal error of the stand-in backend: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply json(JsonElement body) {
        return new Reply(200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    private static Reply text(String body) {
        return new Reply(200, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
    }

    private static Reply ok() {
        return json(Wire.obj("result", "OK"));
    }

    private static Reply error(int status, String message) {
        return new Reply(status, GSON.toJson(Wire.obj("errorMessage", message)).getBytes(StandardCharsets.UTF_8),
                "application/json; charset=UTF-8");
    }

    /** The id in the path segment after the prefix, e.g. "/api/labtests/type/3". */
    private static Long idAfter(String path, String prefix) {
        if (!path.startsWith(prefix + "/")) {
            return null;
        }
        String rest = path.substring(prefix.length() + 1);
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        Long id = Wire.toLong(new com.google.gson.JsonPrimitive(rest));
        if (id == null) {
            throw new Fail(404, "Unknown id: " + rest);
        }
        return id;
    }

    private Reply route(Call c) {
        String p = c.path;
        String m = c.method;
        switch (p) {
            case AUTHENTICATE: return authenticate(c);
            case REGISTER: return register(c);
            case RESTORE_PASSWORD: return restorePassword(c);
            case USER_UPDATE_PROFILE: return updateProfile(c);
            case USER_SHORT_INFO: return shortInfo(c);
            case USER_CLIENT_CARD: return clientCard(c);
            case USER_EXPERT_CARD: return expertCard(c);
            case USER_CHANGE_PASSWORD: return changePassword(c);
            case TRANSACTION_TOKEN: return transactionToken(c);
            case CHANGES: return changes(c);
            case SYSTEM_CONFIGURATION: return json(Wire.obj("response", catalogue.systemConfiguration()));
            case MED_METADATA: return medMetadata(c);
            case MED_CREATE_METADATA: return createMedicament(c);
            case MED_PROGRAM_ITEM: return createProgramItem(c);
            case MED_PROGRAM_ITEMS_CHANGE: return changeProgramItems(c);
            case MED_PROGRAM: return program(c, rangeDays(c));
            case MED_PROGRAM_FOR_DATES: return program(c, bodyDays(c));
            case LAB_METADATA: return labMetadata(c, null, null);
            case LAB_ITEMS: return labItems(c);
            case LAB_CREATE_OR_UPDATE: return labCreateOrUpdate(c);
            case LAB_FOR_DATES: return labForDates(c);
            case OT_METADATA: return otMetadata(c);
            case OT_ITEMS: return "POST".equals(m) ? createOtherTest(c) : otherTestItems(c);
            case OT_BY_INTERVAL: return otherTestsByInterval(c);
            case OT_FOR_DATES: return otherTestsForDates(c);
            case SM_PROGRAM: return smProgram(c);
            case SM_PROGRAM_UPDATE: return smProgramUpdate(c);
            case SM_METADATA: return smMetadata(c);
            case SM_VALUES: return smValues(c, rangeDays(c));
            case SM_VALUES_FOR_DATES: return smValues(c, bodyDays(c));
            case SM_VALUES_ADD_OR_UPDATE: return smValuesAddOrUpdate(c);
            case SM_CREATE_CATEGORY: return smCreateCategory(c);
            case SM_CREATE_PARAM: return smCreateParam(c);
            case SHOP_CHECK_PRODUCTS: return shopCheck(c);
            case SHOP_PRODUCT_INFO: return shopInfo(c);
            default: break;
        }
        Long id;
        if ((id = idAfter(p, MED_METADATA_ITEM)) != null) return medItem(c, id);
        if ((id = idAfter(p, LAB_PARAMETER)) != null) return labMetadata(c, null, id);
        if ((id = idAfter(p, LAB_TYPE)) != null) return labMetadata(c, id, null);
        if ((id = idAfter(p, OT_FILES)) != null) {
            return "DELETE".equals(m) ? deleteFile(c, id) : downloadFile(c, id);
        }
        if ((id = idAfter(p, OT_ITEMS)) != null) {
            if (p.endsWith("/files")) return uploadFile(c, id);
            if ("PUT".equals(m)) return updateOtherTest(c, id);
            if ("DELETE".equals(m)) return deleteOtherTest(c, id);
        }
        throw new Fail(404, "No such resource: " + m + " " + p);
    }

    // ================================================================== sessions and versions

    private long nextVersion() {
        return ++version;
    }

    private String language(Call c) {
        String lang = c.param(Q_LANGUAGE);
        return lang == null ? "en" : lang.toLowerCase();
    }

    private long since(Call c) {
        Long since = Wire.toLong(c.param(Q_UNIX_TIME) == null ? null : new com.google.gson.JsonPrimitive(c.param(Q_UNIX_TIME)));
        return since == null ? 0 : since;
    }

    /**
     * The session named by the token header. A token that is not known is answered with 401, as
     * is a missing one when the endpoint needs a user; an optional one may be absent.
     */
    private Session session(Call c, boolean required) {
        String token = c.header(HEADER_TOKEN);
        if (token == null || token.trim().isEmpty()) {
            if (required) {
                throw new Fail(401, "Sign-in required");
            }
            return null;
        }
        Session s = sessions.get(token.trim());
        if (s == null) {
            throw new Fail(401, "The session has expired; please sign in again");
        }
        return s;
    }

    private Long userId(Call c) {
        Session s = session(c, false);
        return s == null ? null : s.account.id;
    }

    private Account findByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(login) || (a.email != null && a.email.equalsIgnoreCase(login))) {
                return a;
            }
        }
        return null;
    }

    /**
     * The user name and password of a Basic header. The client encodes them with the URL-safe
     * alphabet ("-" and "_"), so both alphabets are accepted, with or without padding.
     */
    private static String[] basicCredentials(Call c) {
        String header = c.header(HEADER_AUTHENTICATION);
        if (header == null || !header.trim().regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String b64 = header.trim().substring(6).trim().replace('-', '+').replace('_', '/');
        while (b64.length() % 4 != 0) {
            b64 += "=";
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return null;
        }
        return new String[] {decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    // ================================================================== accounts

    private Reply authenticate(Call c) {
        String[] credentials = basicCredentials(c);
        if (credentials == null) {
            throw new Fail(403, "Enter your login or e-mail and password");
        }
        Account a = findByLogin(credentials[0]);
        if (a == null || !a.password.equals(credentials[1])) {
            throw new Fail(403, "Wrong login or password");
        }
        JsonObject request = Wire.unwrap(c.json(), "WSTokenAuthenticationRequestTO");
        String deviceToken = Wire.str(request, "deviceToken");
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(a, deviceToken));
        return json(Wire.obj("WSTokenAuthenticationTO", tokenTO(a, token, c)));
    }

    private JsonObject tokenTO(Account a, String token, Call c) {
        String host = c.header("Host");
        return Wire.obj("token", token,
                "staticDataBaseUrl", "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/static",
                "username", a.username,
                "userId", a.id,
                "userType", "CLIENT",
                "displayName", a.displayName,
                "workWithExpert", false,
                "gender", a.gender,
                "height", a.height,
                "weight", a.weight,
                "email", a.email,
                "activity", a.activity,
                "birthDate", a.birthDate);
    }

    private Reply register(Call c) {
        JsonObject to = Wire.unwrap(c.json(), "generalClientInfo");
        String username = Wire.str(to, "username");
        String password = Wire.str(to, "password");
        String email = Wire.str(to, "email");
        username = username == null ? "" : username.trim();
        email = email == null ? "" : email.trim();
        if (username.length() < 4) {
            throw new Fail(400, "The login must be at least 4 characters long");
        }
        if (password == null || password.length() < 6) {
            throw new Fail(400, "The password must be at least 6 characters long");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "The e-mail address is not valid");
        }
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(username) || (a.email != null && a.email.equalsIgnoreCase(username))) {
                throw new Fail(409, "This login is already taken");
            }
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                throw new Fail(409, "This e-mail is already registered");
            }
        }
        Account a = new Account(nextUserId++, username, password, email);
        accounts.put(a.id, a);
        return json(Wire.obj("id", a.id, "username", a.username));
    }

    /**
     * The login must name a user; an e-mail, when given, must be that user's. The stand-in cannot
     * send mail, so it records a one-time restore code and prints it.
     */
    private Reply restorePassword(Call c) {
        Map<String, String> form = c.form();
        String username = form.get("username");
        String email = form.get("email");
        Account a = findByLogin(username);
        if (a == null) {
            throw new Fail(404, "No user with this login");
        }
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(a.email)) {
            throw new Fail(404, "The e-mail does not match this user");
        }
        a.restoreCode = UUID.randomUUID().toString().substring(0, 8);
        System.out.println("[stand-in backend] password restore for " + a.username + " <" + a.email + ">: code " + a.restoreCode);
        return ok();
    }

    private Reply updateProfile(Call c) {
        Account a = session(c, true).account;
        JsonObject to = Wire.unwrap(c.json(), "generalClientInfo");
        String email = Wire.str(to, "email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(a.email)) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(400, "The e-mail address is not valid");
            }
            for (Account other : accounts.values()) {
                if (other != a && other.email != null && other.email.equalsIgnoreCase(email.trim())) {
                    throw new Fail(409, "This e-mail is already registered");
                }
            }
            a.email = email.trim();
        }
        String gender = Wire.str(to, "gender");
        if (gender != null && (gender.equalsIgnoreCase("M") || gender.equalsIgnoreCase("F"))) {
            a.gender = gender.toUpperCase();
        }
        Double height = Wire.dbl(to, "height");
        if (height != null) {
            a.height = height;
        }
        Double weight = Wire.dbl(to, "weight");
        if (weight != null) {
            a.weight = weight;
        }
        LocalDate birth = Wire.day(to, "birthDate");
        if (birth != null) {
            a.birthDate = birth;
        }
        Long level = Wire.lng(to, "activity");
        if (level != null && level >= 0 && level <= 2) {
            a.activity = level;
        }
        return ok();
    }

    private Reply shortInfo(Call c) {
        Account a = session(c, true).account;
        JsonArray list = new JsonArray();
        list.add(Wire.obj("id", a.id, "username", a.username, "displayName", a.displayName));
        return json(Wire.obj("generalClientShortInfo", list));
    }

    private Reply clientCard(Call c) {
        Account a = session(c, true).account;
        String id = Wire.findString(c.json(), "id");
        if (id != null && !id.equals(String.valueOf(a.id))) {
            throw new Fail(404, "No business card for user " + id);
        }
        return json(Wire.obj("WSBusinessCardClientTO", Wire.obj("id", a.id, "displayName", a.displayName, "email", a.email)));
    }

    private Reply expertCard(Call c) {
        session(c, true);
        throw new Fail(404, "No expert works with this user");
    }

    /** Needs a new password of at least 6 characters. */
    private Reply changePassword(Call c) {
        Account a = session(c, true).account;
        JsonObject to = Wire.unwrap(c.json(), "generalClientInfo");
        String fresh = Wire.str(to, "password");
        if (fresh == null || fresh.length() < 6) {
            throw new Fail(400, "The password must be at least 6 characters long");
        }
        a.password = fresh;
        return ok();
    }

    // ================================================================== transaction tokens

    private Reply transactionToken(Call c) {
        Account a = session(c, true).account;
        String token = UUID.randomUUID().toString();
        a.transactions.put(token, PENDING);
        return json(Wire.obj("transactionToken", token));
    }

    /**
     * The result already made under the request's transaction token, or null when the token is
     * fresh (or none was sent). An unknown token is refused.
     */
    private Object usedTransaction(Call c, Account a) {
        String token = c.param(Q_TRANSACTION_TOKEN);
        if (token == null) {
            return null;
        }
        Object result = a.transactions.get(token);
        if (result == null) {
            throw new Fail(400, "Unknown transaction token");
        }
        return result == PENDING ? null : result;
    }

    private void completeTransaction(Call c, Account a, Object result) {
        String token = c.param(Q_TRANSACTION_TOKEN);
        if (token != null) {
            a.transactions.put(token, result);
        }
    }

    // ================================================================== changes feed

    private static final String[] DOMAINS = {"actions", "medications", "nutritions", "measurements", "labAnalysis", "recommendations", "otherTests"};

    /**
     * What changed for the user since the given second. With 0 it gives only the baseline (now).
     * Changes made through the asking device's own session are left out: it has them already.
     */
    private Reply changes(Call c) {
        Account a = session(c, true).account;
        String tm = c.param("timeMoment");
        Long timeMoment = tm == null ? null : Wire.toLong(new com.google.gson.JsonPrimitive(tm));
        String deviceToken = c.param("token");
        long now = System.currentTimeMillis() / 1000;
        long from = (timeMoment == null || timeMoment <= 0) ? now : timeMoment;
        JsonObject changes = new JsonObject();
        for (String domain : DOMAINS) {
            Set<LocalDate> dates = new TreeSet<>();
            boolean meta = false;
            boolean programChanged = false;
            if (timeMoment != null && timeMoment > 0) {
                for (Account.Change ch : a.changes) {
                    if (!ch.domain.equals(domain) || ch.second < from || ch.second > now) {
                        continue;
                    }
                    if (deviceToken != null && deviceToken.equals(ch.deviceToken)) {
                        continue;
                    }
                    if ("meta".equals(ch.flag)) {
                        meta = true;
                    } else if ("program".equals(ch.flag)) {
                        programChanged = true;
                    } else if (ch.date != null) {
                        dates.add(ch.date);
                    }
                }
            }
            JsonArray dateList = new JsonArray();
            for (LocalDate d : dates) {
                dateList.add(Wire.obj("date", d, "show", true));
            }
            changes.add(domain, Wire.obj("dateList", dateList, "isMetaChangesPresent", meta, "isProgramChangesPresent", programChanged));
        }
        return json(Wire.obj("changesFromTimeMoment", Wire.obj("fromTimeMoment", from, "toTimeMoment", now, "changes", changes)));
    }

    private void logChange(Call c, Account a, String domain, LocalDate date, String flag) {
        Session s = session(c, false);
        a.logChange(domain, date, flag, s == null ? null : s.deviceToken);
    }

    // ================================================================== medicaments

    private Reply medMetadata(Call c) {
        return json(Wire.obj("unixtime", version, "response", catalogue.medMetadata(language(c), since(c), userId(c))));
    }

    private Reply medItem(Call c, long id) {
        Catalogue.Entry e = catalogue.medItem(id, userId(c));
        JsonArray list = new JsonArray();
        if (e != null) {
            list.add(catalogue.medItemTO(e, language(c)));
        }
        return json(Wire.obj("response", list));
    }

    /** Adds a user's own medicament to the catalogue; the reply is its id as bare text. */
    private Reply createMedicament(Call c) {
        Account a = session(c, true).account;
        JsonObject to = Wire.unwrap(c.json(), "RSMetaItemTO");
        String name = Wire.str(to, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(400, "The medicament name is empty");
        }
        Catalogue.Entry e = catalogue.createMedicament(name.trim(), Wire.lng(to, "categoryId"), a.id, nextVersion());
        return text(String.valueOf(e.id()));
    }

    /**
     * Creates a schedule (or adds to a known one) from one day's intakes. A new schedule is filled
     * with a copy of the day's intakes on every day it covers. The reply is the schedule id as
     * bare text.
     */
    private Reply createProgramItem(Call c) {
        Account a = session(c, true).account;
        JsonObject to = Wire.unwrap(c.json(), "WSClientMedicationsItemTO");
        LocalDate date = Wire.day(to, "date");
        if (date == null) {
            throw new Fail(400, "The date is missing");
        }
        Long productId = Wire.lng(to, "productId");
        if (productId == null || catalogue.medItem(productId, a.id) == null) {
            throw new Fail(400, "Unknown medicament: " + productId);
        }
        JsonObject st = to.has("scheduleTO") && to.get("scheduleTO").isJsonObject() ? to.getAsJsonObject("scheduleTO") : new JsonObject();
        Long sid = Wire.lng(st, "id");
        Account.Schedule s = sid != null ? a.schedules.get(sid) : null;
        boolean isNew = s == null;
        if (isNew) {
            s = new Account.Schedule();
            s.id = nextScheduleId++;
            String type = Wire.str(st, "type");
            s.type = type == null ? null : type.toUpperCase();
            s.period = Wire.lng(st, "period");
            s.weekdays = Wire.lng(st, "weekdays");
            s.beginDate = Wire.day(st, "beginDate");
            s.endDate = Wire.day(st, "endDate");
            s.productId = productId;
            s.unitId = Wire.lng(to, "unitId");
            s.language = Wire.str(to, "language");
            a.schedules.put(s.id, s);
        }
        JsonArray items = Wire.findArray(to, "clientMedicationItemList", "medicationItemList");
        List<LocalDate> days = isNew ? scheduleDays(s, date) : java.util.Collections.singletonList(date);
        long order = 0;
        for (LocalDate day : days) {
            for (JsonElement e : items == null ? new JsonArray() : items) {
                JsonObject item = e.getAsJsonObject();
                if (Boolean.TRUE.equals(Wire.bool(item, "deleteFlag"))) {
                    continue;
                }
                Account.MedEntry entry = new Account.MedEntry();
                entry.scheduleId = s.id;
                entry.date = day;
                entry.dayTime = Wire.str(item, "dayTime");
                entry.takeType = Wire.str(item, "takeType");
                entry.amount = Wire.dbl(item, "amount");
                Long o = Wire.lng(item, "order");
                entry.order = o != null ? o : order++;
                entry.unitId = Wire.lng(item, "unitId") != null ? Wire.lng(item, "unitId") : s.unitId;
                if (day.equals(date)) {
                    entry.executed = Wire.bool(item, "executed");
                    entry.clientComment = Wire.str(item, "clientComment");
                    entry.expertComment = Wire.str(item, "expertComment");
                } else {
                    entry.executed = false;
                }
                a.entries.put(Account.entryKey(s.id, day, entry.dayTime), entry);
            }
            logChange(c, a, "medications", day, null);
        }
        return text(String.valueOf(s.id));
    }

    /**
     * The days a schedule covers: its one day when it has no type; every period-th day (DAILY) or
     * every marked weekday (WEEKLY) from its begin to its end. Without an end date a year is
     * covered. The given day is always among them.
     */
    private static List<LocalDate> scheduleDays(Account.Schedule s, LocalDate date) {
        List<LocalDate> days = new ArrayList<>();
        if (s.type != null && (s.type.equals("DAILY") || s.type.equals("WEEKLY"))) {
            LocalDate begin = s.beginDate != null ? s.beginDate : date;
            LocalDate end = s.endDate != null ? s.endDate : begin.plusDays(365);
            if (end.isAfter(begin.plusDays(3660))) {
                end = begin.plusDays(3660);
            }
            if (s.type.equals("DAILY")) {
                long step = (s.period != null && s.period > 0) ? s.period : 1;
                for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(step)) {
                    days.add(d);
                }
            } else if (s.weekdays != null && s.weekdays != 0) {
                for (LocalDate d = begin; !d.isAfter(end); d = d.plusDays(1)) {
                    // WeekDay bits: SUN 0x01, MON 0x02 ... SAT 0x40.
                    int bit = 1 << (d.getDayOfWeek().getValue() % 7);
                    if ((s.weekdays & bit) != 0) {
                        days.add(d);
                    }
                }
            }
        }
        if (!days.contains(date)) {
            days.add(date);
        }
        return days;
    }

    /** Updates or deletes intakes keyed by schedule, day and day time. Unknown schedules are skipped. */
    private Reply changeProgramItems(Call c) {
        Account a = session(c, true).account;
        JsonArray items = Wire.findArray(c.json(), "medicationItemList", "clientMedicationItemList");
        int updated = 0;
        int deleted = 0;
        int skipped = 0;
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject item = e.getAsJsonObject();
            Long sid = Wire.lng(item, "scheduleId");
            LocalDate date = Wire.day(item, "date");
            String dayTime = Wire.str(item, "dayTime");
            Account.Schedule s = sid == null ? null : a.schedules.get(sid);
            if (s == null || date == null) {
                skipped++;
                continue;
            }
            String key = Account.entryKey(s.id, date, dayTime);
            if (Boolean.TRUE.equals(Wire.bool(item, "deleteFlag"))) {
                if (a.entries.remove(key) != null) {
                    deleted++;
                }
            } else {
                Account.MedEntry entry = a.entries.get(key);
                if (entry == null) {
                    entry = new Account.MedEntry();
                    entry.scheduleId = s.id;
                    entry.date = date;
                    entry.dayTime = dayTime;
                    entry.order = 0L;
                    for (Account.MedEntry other : a.entries.values()) {
                        if (other.scheduleId == s.id && other.date.equals(date) && other.order != null && other.order >= entry.order) {
                            entry.order = other.order + 1;
                        }
                    }
                    a.entries.put(key, entry);
                }
                entry.takeType = Wire.str(item, "takeType") != null ? Wire.str(item, "takeType") : entry.takeType;
                entry.amount = Wire.dbl(item, "amount") != null ? Wire.dbl(item, "amount") : entry.amount;
                entry.executed = Wire.bool(item, "executed") != null ? Wire.bool(item, "executed") : entry.executed;
                entry.clientComment = Wire.str(item, "clientComment");
                entry.expertComment = Wire.str(item, "expertComment") != null ? Wire.str(item, "expertComment") : entry.expertComment;
                entry.unitId = Wire.lng(item, "unitId") != null ? Wire.lng(item, "unitId") : (entry.unitId != null ? entry.unitId : s.unitId);
                updated++;
            }
            logChange(c, a, "medications", date, null);
        }
        return json(Wire.obj("updated", updated, "deleted", deleted, "skipped", skipped));
    }

    private JsonObject scheduleTO(Account.Schedule s) {
        return Wire.obj("id", s.id, "type", s.type, "period", s.period, "weekdays", s.weekdays,
                "beginDate", s.beginDate, "endDate", s.endDate);
    }

    /** Every intake of the given days, grouped by schedule and day, with the schedules they use. */
    private Reply program(Call c, DaySet days) {
        Account a = session(c, true).account;
        Map<String, JsonObject> groups = new TreeMap<>();
        Set<Long> scheduleIds = new HashSet<>();
        for (Account.MedEntry e : a.entries.values()) {
            if (!days.contains(e.date)) {
                continue;
            }
            Account.Schedule s = a.schedules.get(e.scheduleId);
            String key = Account.dayKey(e.scheduleId, e.date);
            JsonObject group = groups.get(key);
            if (group == null) {
                group = Wire.obj("scheduleId", s.id, "productId", s.productId, "language", s.language,
                        "unitId", e.unitId != null ? e.unitId : s.unitId, "date", e.date,
                        "clientMedicationItems", new JsonArray());
                groups.put(key, group);
                scheduleIds.add(s.id);
            }
            group.getAsJsonArray("clientMedicationItems").add(Wire.obj("amount", e.amount, "executed", e.executed,
                    "order", e.order == null ? 0L : e.order, "reflectionType", "CLIENT", "takeType", e.takeType,
                    "clientComment", e.clientComment, "expertComment", e.expertComment, "dayTime", e.dayTime,
                    "unitId", e.unitId, "scheduleId", s.id, "date", e.date, "deleteFlag", false));
        }
        List<JsonElement> schedules = new ArrayList<>();
        for (Account.Schedule s : a.schedules.values()) {
            if (scheduleIds.contains(s.id)) {
                schedules.add(scheduleTO(s));
            }
        }
        return json(Wire.obj("WSClientMedicationsItemsTO", Wire.obj("scheduleTOs", Wire.array(schedules),
                "clientMedicationsItems", Wire.array(new ArrayList<>(groups.values())))));
    }

    // ================================================================== day selections

    /** A set of days: a closed range or a list. */
    private static final class DaySet {
        final LocalDate from;
        final LocalDate to;
        final Set<LocalDate> list;

        DaySet(LocalDate from, LocalDate to, Set<LocalDate> list) {
            this.from = from;
            this.to = to;
            this.list = list;
        }

        boolean contains(LocalDate d) {
            if (d == null) {
                return false;
            }
            if (list != null) {
                return list.contains(d);
            }
            return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
        }
    }

    private static DaySet rangeDays(Call c) {
        return new DaySet(Wire.day(c.param("dateFrom")), Wire.day(c.param("dateTo")), null);
    }

    /** The days of a {"RSDates":{"dateList":[...]}} body, or of a "dates=D1,D2" query. */
    private static DaySet bodyDays(Call c) {
        Set<LocalDate> days = new HashSet<>();
        if (c.param("dates") != null) {
            for (String d : c.param("dates").split(",")) {
                LocalDate day = Wire.day(d);
                if (day != null) {
                    days.add(day);
                }
            }
        } else {
            JsonArray list = Wire.findArray(c.json(), "dateList");
            for (JsonElement e : list == null ? new JsonArray() : list) {
                LocalDate day = Wire.day(e);
                if (day != null) {
                    days.add(day);
                }
            }
        }
        return new DaySet(null, null, days);
    }

    // ================================================================== lab analyses

    private Reply labMetadata(Call c, Long typeId, Long paramId) {
        if (typeId != null && !catalogue.labTypes.containsKey(typeId)) {
            throw new Fail(404, "Unknown analysis type: " + typeId);
        }
        if (paramId != null && !catalogue.labParams.containsKey(paramId)) {
            throw new Fail(404, "Unknown analysis parameter: " + paramId);
        }
        long since = (typeId == null && paramId == null) ? since(c) : 0;
        return json(Wire.obj("unixtime", version, "response", catalogue.labMetadata(language(c), since, typeId, paramId)));
    }

    private JsonObject labValueTO(Account.LabValue v) {
        return Wire.obj("id", v.id, "active", v.active, "analysisParamDefinitionId", v.paramId,
                "dateString", v.date, "value", v.value);
    }

    private Reply labItems(Call c) {
        Account a = session(c, true).account;
        long since = since(c);
        List<JsonElement> list = new ArrayList<>();
        for (Account.LabValue v : a.labValues.values()) {
            if (v.version > since) {
                list.add(labValueTO(v));
            }
        }
        return json(Wire.obj("unixtime", version, "response", Wire.array(list)));
    }

    /**
     * A test is the full set of values of one analysis type on one day: the values sent are
     * stored, and the type's values of that day that were not sent become inactive (deleted).
     */
    private Reply labCreateOrUpdate(Call c) {
        Account a = session(c, true).account;
        JsonObject test = Wire.unwrap(c.json(), "wsAnalysisTestTO");
        LocalDate date = Wire.day(test, "dateString");
        if (date == null) {
            throw new Fail(400, "The test date is missing");
        }
        Long typeId = Wire.lng(test, "analyseTypeId");
        JsonArray instances = test.has("analysisInstanceList") && test.get("analysisInstanceList").isJsonArray()
                ? test.getAsJsonArray("analysisInstanceList") : new JsonArray();
        Map<Long, String> values = new LinkedHashMap<>();
        for (JsonElement e : instances) {
            JsonObject inst = e.getAsJsonObject();
            Long paramId = Wire.lng(inst, "paramDefId");
            if (paramId == null || !catalogue.labParams.containsKey(paramId)) {
                throw new Fail(400, "Unknown analysis parameter: " + paramId);
            }
            values.put(paramId, Wire.str(inst, "value"));
        }
        long v = nextVersion();
        for (Map.Entry<Long, String> entry : values.entrySet()) {
            String key = Account.dayKey(entry.getKey(), date);
            Account.LabValue value = a.labValues.get(key);
            if (value == null) {
                value = new Account.LabValue();
                value.id = nextLabValueId++;
                value.paramId = entry.getKey();
                value.date = date;
                a.labValues.put(key, value);
            }
            value.value = entry.getValue();
            value.active = true;
            value.version = v;
        }
        if (typeId != null) {
            for (Account.LabValue value : a.labValues.values()) {
                Catalogue.Entry param = catalogue.labParams.get(value.paramId);
                if (value.active && value.date.equals(date) && !values.containsKey(value.paramId)
                        && param != null && param.def.get("typeId").getAsLong() == typeId) {
                    value.active = false;
                    value.version = v;
                }
            }
        }
        logChange(c, a, "labAnalysis", date, null);
        return ok();
    }

    private Reply labForDates(Call c) {
        Account a = session(c, true).account;
        DaySet days = bodyDays(c);
        Long typeId = c.param("typeId") == null ? null : Wire.toLong(new com.google.gson.JsonPrimitive(c.param("typeId")));
        List<JsonElement> list = new ArrayList<>();
        for (Account.LabValue v : a.labValues.values()) {
            Catalogue.Entry param = catalogue.labParams.get(v.paramId);
            if (v.active && days.contains(v.date) && (typeId == null || param.def.get("typeId").getAsLong() == typeId)) {
                list.add(labValueTO(v));
            }
        }
        return json(Wire.obj("List", Wire.array(list)));
    }

    // ================================================================== other examinations

    private Reply otMetadata(Call c) {
        return json(Wire.obj("unixtime", version, "response", Wire.array(catalogue.otMetadata(language(c), since(c)))));
    }

    private JsonObject fileTO(Account.OtFile f) {
        return Wire.obj("id", f.id, "name", f.name, "active", f.active, "generatedId", f.generatedId);
    }

    private JsonObject otherTestTO(Account.OtherTest t) {
        List<JsonElement> files = new ArrayList<>();
        for (Account.OtFile f : t.files) {
            files.add(fileTO(f));
        }
        return Wire.obj("id", t.id, "title", t.title, "description", t.description, "date", t.date,
                "active", t.active, "typeId", t.typeId, "attachedFiles", Wire.array(files));
    }

    private Account.OtherTest otherTest(Account a, long id) {
        Account.OtherTest t = a.otherTests.get(id);
        if (t == null) {
            throw new Fail(404, "No examination with id " + id);
        }
        return t;
    }

    private void applyOtherTest(Account.OtherTest t, JsonObject to) {
        String title = Wire.str(to, "title");
        if (title != null) {
            t.title = title;
        }
        String description = Wire.str(to, "description");
        if (description != null) {
            t.description = description;
        }
        LocalDate date = Wire.day(to, "date");
        if (date != null) {
            t.date = date;
        }
        Long typeId = Wire.lng(to, "typeId");
        if (typeId != null) {
            if (!catalogue.otCategories.containsKey(typeId)) {
                throw new Fail(400, "Unknown examination category: " + typeId);
            }
            t.typeId = typeId;
        }
    }

    private Reply otherTestItems(Call c) {
        Account a = session(c, true).account;
        long since = since(c);
        List<JsonElement> list = new ArrayList<>();
        for (Account.OtherTest t : a.otherTests.values()) {
            if (t.version > since) {
                list.add(otherTestTO(t));
            }
        }
        return json(Wire.obj("unixtime", version, "response", Wire.array(list)));
    }

    /** Creates an examination; a repeated transaction token gives back the one made before. */
    private Reply createOtherTest(Call c) {
        Account a = session(c, true).account;
        Object done = usedTransaction(c, a);
        if (done instanceof Long) {
            return json(Wire.obj("WSOtherTestTO", otherTestTO(otherTest(a, (Long) done))));
        }
        JsonObject to = Wire.unwrap(c.json(), "WSOtherTestTO");
        Account.OtherTest t = new Account.OtherTest();
        applyOtherTest(t, to);
        if (t.typeId == null) {
            throw new Fail(400, "The examination category is missing");
        }
        if (t.date == null) {
            throw new Fail(400, "The examination date is missing");
        }
        t.id = nextOtherTestId++;
        t.active = true;
        t.version = nextVersion();
        a.otherTests.put(t.id, t);
        completeTransaction(c, a, t.id);
        logChange(c, a, "otherTests", t.date, null);
        return json(Wire.obj("WSOtherTestTO", otherTestTO(t)));
    }

    private Reply updateOtherTest(Call c, long id) {
        Account a = session(c, true).account;
        Account.OtherTest t = otherTest(a, id);
        LocalDate before = t.date;
        applyOtherTest(t, Wire.unwrap(c.json(), "WSOtherTestTO"));
        t.version = nextVersion();
        logChange(c, a, "otherTests", before, null);
        logChange(c, a, "otherTests", t.date, null);
        return json(Wire.obj("WSOtherTestTO", otherTestTO(t)));
    }

    private Reply deleteOtherTest(Call c, long id) {
        Account a = session(c, true).account;
        Account.OtherTest t = otherTest(a, id);
        t.active = false;
        for (Account.OtFile f : t.files) {
            f.active = false;
        }
        t.version = nextVersion();
        logChange(c, a, "otherTests", t.date, null);
        return ok();
    }

    /**
     * Stores an uploaded file: the raw body, named by the disposition header (filename="x"). A
     * repeated transaction token gives back the file stored before.
     */
    private Reply uploadFile(Call c, long entryId) {
        Account a = session(c, true).account;
        Account.OtherTest t = otherTest(a, entryId);
        Object done = usedTransaction(c, a);
        if (done instanceof Long && a.file((Long) done) != null) {
            return json(Wire.obj("WSOtherTestAttachedFileTO", fileTO(a.file((Long) done))));
        }
        String name = fileName(c.header(HEADER_DISPOSITION));
        if (name == null || name.isEmpty()) {
            throw new Fail(400, "The file name is missing");
        }
        Account.OtFile f = new Account.OtFile();
        f.id = nextFileId++;
        f.entryId = t.id;
        f.name = name;
        f.generatedId = String.valueOf(f.id);
        f.active = true;
        f.content = c.body;
        t.files.add(f);
        t.version = nextVersion();
        completeTransaction(c, a, f.id);
        logChange(c, a, "otherTests", t.date, null);
        return json(Wire.obj("WSOtherTestAttachedFileTO", fileTO(f)));
    }

    private static String fileName(String disposition) {
        if (disposition == null) {
            return null;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename\\*?=\"?([^\";]*)\"?").matcher(disposition);
        if (!m.find()) {
            return null;
        }
        String name = m.group(1).trim();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    private Reply downloadFile(Call c, long fileId) {
        Account a = session(c, true).account;
        Account.OtFile f = a.file(fileId);
        if (f == null || !f.active) {
            throw new Fail(404, "No file with id " + fileId);
        }
        String lower = f.name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? "image/jpeg"
                : lower.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        return new Reply(200, f.content, type);
    }

    private Reply deleteFile(Call c, long fileId) {
        Account a = session(c, true).account;
        Account.OtFile f = a.file(fileId);
        if (f == null) {
            throw new Fail(404, "No file with id " + fileId);
        }
        f.active = false;
        Account.OtherTest t = a.otherTests.get(f.entryId);
        t.version = nextVersion();
        logChange(c, a, "otherTests", t.date, null);
        return ok();
    }

    private Reply otherTestsByInterval(Call c) {
        Account a = session(c, true).account;
        DaySet days = rangeDays(c);
        List<JsonElement> list = new ArrayList<>();
        for (Account.OtherTest t : a.otherTests.values()) {
            if (t.active && days.contains(t.date)) {
                list.add(otherTestTO(t));
            }
        }
        return json(Wire.obj("List", Wire.array(list)));
    }

    private Reply otherTestsForDates(Call c) {
        Account a = session(c, true).account;
        DaySet days = bodyDays(c);
        JsonArray outer = new JsonArray();
        for (Account.OtherTest t : a.otherTests.values()) {
            if (t.active && days.contains(t.date)) {
                JsonArray inner = new JsonArray();
                inner.add(otherTestTO(t));
                outer.add(Wire.obj("WSOtherTestTO", inner));
            }
        }
        return json(Wire.obj("WSOtherTestTO", outer));
    }

    // ================================================================== measurements

    private JsonObject userParamTO(Account.UserParam p) {
        return Wire.obj("id", p.id, "userParameterId", p.id, "paramDefId", p.paramDefId, "sortIndex", p.sortIndex,
                "isTarget", p.isTarget, "minValue", p.minValue, "maxValue", p.maxValue, "deleteFlag", false);
    }

    /** The user's programme; a new user starts with the default one of the data file. */
    private JsonObject programTO(Account a) {
        if (!a.programReady) {
            a.programReady = true;
            long index = 0;
            for (JsonObject d : catalogue.defaultProgram) {
                Account.UserParam p = new Account.UserParam();
                p.id = nextUserParamId++;
                p.paramDefId = d.get("paramDefId").getAsLong();
                p.sortIndex = index++;
                p.isTarget = Wire.bool(d, "isTarget");
                p.minValue = Wire.dbl(d, "minValue");
                p.maxValue = Wire.dbl(d, "maxValue");
                a.program.put(p.id, p);
            }
        }
        List<JsonElement> list = new ArrayList<>();
        for (Account.UserParam p : a.program.values()) {
            list.add(userParamTO(p));
        }
        return Wire.obj("id", a.id, "measurementParamList", Wire.array(list));
    }

    private Reply smProgram(Call c) {
        return json(Wire.obj("response", programTO(session(c, true).account)));
    }

    /**
     * Adds, updates or (with deleteFlag) removes parameters of the user's programme. A parameter
     * without a server id (null or not above 0) gets one; "idMap" maps the ids sent to those kept.
     */
    private Reply smProgramUpdate(Call c) {
        Account a = session(c, true).account;
        programTO(a);
        JsonObject idMap = new JsonObject();
        for (JsonObject item : Wire.objectsWithKey(c.json(), "paramDefId")) {
            Long id = Wire.lng(item, "id");
            Long paramDefId = Wire.lng(item, "paramDefId");
            Account.UserParam p = (id != null && id > 0) ? a.program.get(id) : null;
            if (p == null && paramDefId != null) {
                for (Account.UserParam existing : a.program.values()) {
                    if (existing.paramDefId == paramDefId) {
                        p = existing;
                    }
                }
            }
            if (Boolean.TRUE.equals(Wire.bool(item, "deleteFlag"))) {
                if (p != null) {
                    a.program.remove(p.id);
                }
                continue;
            }
            if (paramDefId == null || !catalogue.smParams.containsKey(paramDefId)) {
                throw new Fail(400, "Unknown measurement parameter: " + paramDefId);
            }
            if (p == null) {
                p = new Account.UserParam();
                p.id = nextUserParamId++;
                p.paramDefId = paramDefId;
                a.program.put(p.id, p);
            }
            p.sortIndex = Wire.lng(item, "sortIndex") != null ? Wire.lng(item, "sortIndex") : p.sortIndex;
            p.isTarget = Wire.bool(item, "isTarget") != null ? Wire.bool(item, "isTarget") : p.isTarget;
            p.minValue = Wire.dbl(item, "minValue");
            p.maxValue = Wire.dbl(item, "maxValue");
            if (id != null) {
                idMap.addProperty(String.valueOf(id), p.id);
            }
        }
        logChange(c, a, "measurements", null, "program");
        JsonObject reply = Wire.obj("response", programTO(a));
        reply.add("idMap", idMap);
        return json(reply);
    }

    private Reply smMetadata(Call c) {
        return json(Wire.obj("response", catalogue.smMetadata(language(c), userId(c))));
    }

    /** Creates a user's own measurement group; the reply is its id as bare text. */
    private Reply smCreateCategory(Call c) {
        Account a = session(c, true).account;
        String name = Wire.findString(c.json(), "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(400, "The group name is empty");
        }
        Catalogue.Entry e = catalogue.createSmCategory(name.trim(), a.id, nextVersion());
        logChange(c, a, "measurements", null, "meta");
        return text(String.valueOf(e.id()));
    }

    /** Creates a user's own measurement parameter; the reply is its id as bare text. */
    private Reply smCreateParam(Call c) {
        Account a = session(c, true).account;
        JsonObject to = Wire.unwrap(c.json(), "RSMeasurementParamDefTO");
        String name = Wire.str(to, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new Fail(400, "The parameter name is empty");
        }
        Catalogue.Entry e = catalogue.createSmParam(name.trim(), Wire.str(to, "unit"), Wire.lng(to, "categoryId"),
                Boolean.TRUE.equals(Wire.bool(to, "calculable")), a.id, nextVersion());
        logChange(c, a, "measurements", null, "meta");
        return text(String.valueOf(e.id()));
    }

    private Reply smValues(Call c, DaySet days) {
        Account a = session(c, true).account;
        List<JsonElement> values = new ArrayList<>();
        for (Account.SmValue v : a.smValues.values()) {
            if (days.contains(v.date)) {
                Account.UserParam p = a.program.get(v.userParameterId);
                values.add(Wire.obj("userParameterId", v.userParameterId, "paramDefId", p == null ? null : p.paramDefId,
                        "date", v.date, "value", v.value, "clientComment", v.clientComment, "expertComment", v.expertComment));
            }
        }
        List<JsonElement> comments = new ArrayList<>();
        for (Account.SmComment m : a.smComments.values()) {
            if (days.contains(m.date)) {
                comments.add(Wire.obj("categoryId", m.categoryId, "date", m.date,
                        "clientComment", m.clientComment, "expertComment", m.expertComment));
            }
        }
        return json(Wire.obj("response", Wire.obj("measurementParamList", Wire.array(values),
                "categoryCommentList", Wire.array(comments))));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Stores measurement values (objects with "userParameterId") and group comments (objects with
     * "categoryId"), one per parameter or group and day. A deleteFlag, or nothing left to keep,
     * removes the record.
     */
    private Reply smValuesAddOrUpdate(Call c) {
        Account a = session(c, true).account;
        int stored = 0;
        int removed = 0;
        for (JsonObject item : Wire.objectsWithKey(c.json(), "userParameterId")) {
            Long upid = Wire.lng(item, "userParameterId");
            LocalDate date = Wire.day(item, "date");
            if (upid == null || date == null) {
                throw new Fail(400, "A measurement value needs userParameterId and date");
            }
            String key = Account.dayKey(upid, date);
            Double value = Wire.dbl(item, "value");
            String clientComment = Wire.str(item, "clientComment");
            if (Boolean.TRUE.equals(Wire.bool(item, "deleteFlag")) || (value == null && blank(clientComment))) {
                if (a.smValues.remove(key) != null) {
                    removed++;
                }
            } else {
                Account.SmValue v = a.smValues.get(key);
                if (v == null) {
                    v = new Account.SmValue();
                    v.userParameterId = upid;
                    v.date = date;
                    a.smValues.put(key, v);
                }
                v.value = value;
                v.clientComment = clientComment;
                v.expertComment = Wire.str(item, "expertComment") != null ? Wire.str(item, "expertComment") : v.expertComment;
                stored++;
            }
            logChange(c, a, "measurements", date, null);
        }
        for (JsonObject item : Wire.objectsWithKey(c.json(), "categoryId")) {
            if (item.has("userParameterId")) {
                continue;
            }
            Long categoryId = Wire.lng(item, "categoryId");
            LocalDate date = Wire.day(item, "date");
            if (categoryId == null || date == null) {
                throw new Fail(400, "A group comment needs categoryId and date");
            }
            String key = Account.dayKey(categoryId, date);
            String clientComment = Wire.str(item, "clientComment");
            if (Boolean.TRUE.equals(Wire.bool(item, "deleteFlag")) || blank(clientComment)) {
                if (a.smComments.remove(key) != null) {
                    removed++;
                }
            } else {
                Account.SmComment m = a.smComments.get(key);
                if (m == null) {
                    m = new Account.SmComment();
                    m.categoryId = categoryId;
                    m.date = date;
                    a.smComments.put(key, m);
                }
                m.clientComment = clientComment;
                m.expertComment = Wire.str(item, "expertComment") != null ? Wire.str(item, "expertComment") : m.expertComment;
                stored++;
            }
            logChange(c, a, "measurements", date, null);
        }
        return json(Wire.obj("stored", stored, "removed", removed));
    }

    // ================================================================== shop

    /** The reply's keys are the asked ids that are in stock; "{}" when none is. */
    private Reply shopCheck(Call c) {
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, List<String>> q : c.query.entrySet()) {
            if (!q.getKey().startsWith("ids") && !q.getKey().equals("id")) {
                continue;
            }
            for (String value : q.getValue()) {
                for (String part : value.split(",")) {
                    Long id = Wire.toLong(new com.google.gson.JsonPrimitive(part.trim()));
                    JsonObject product = id == null ? null : catalogue.shopProducts.get(id);
                    if (product != null && Boolean.TRUE.equals(Wire.bool(product, "inStock"))) {
                        reply.add(String.valueOf(id), Wire.obj("id", id, "price", Wire.dbl(product, "price")));
                    }
                }
            }
        }
        return json(reply);
    }

    private Reply shopInfo(Call c) {
        String idText = c.param("id");
        Long id = idText == null ? null : Wire.toLong(new com.google.gson.JsonPrimitive(idText));
        JsonObject product = id == null ? null : catalogue.shopProducts.get(id);
        if (product == null) {
            throw new Fail(404, "No product with id " + idText);
        }
        return json(Wire.obj("video", Wire.str(product, "video"), "reason", Wire.str(product, "reason"),
                "description", Wire.str(product, "description"), "contents", Wire.str(product, "contents"),
                "additional", Wire.str(product, "additional"), "how_use", Wire.str(product, "how_use")));
    }
}

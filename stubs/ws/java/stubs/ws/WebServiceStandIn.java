// Stand-in for the company web service (https://www.service.example/RestServices/...), used by the
// tests and the start command. It answers as the app's callers expect (shared ws-contract.md), computing
// every reply from stubs/ws/seed.json, the state kept between calls and the request.
package stubs.ws;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class WebServiceStandIn {

    /** One request as received, with the status it was answered. */
    public static final class Request {
        public final String method, path, body;
        public final int status;

        Request(String method, String path, String body, int status) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + path + " -> " + status;
        }
    }

    private record Reply(int status, String body, String message) {}

    private record Mk3Lock(int user, String device) {}

    /** An MKG lock with its StartData; polls is -1 until ConfigureMKG, then counts CheckMKGStatus. */
    private static final class MkgLock {
        final int user;
        final String mkg, mkx;
        int polls = -1;

        MkgLock(int user, String mkg, String mkx) {
            this.user = user;
            this.mkg = mkg;
            this.mkx = mkx;
        }
    }

    private static final Gson GSON = new Gson();
    private static final String SERIAL = "[A-Z0-9]{5}[0-9]{6}";
    private static final String UPLOAD = "MK3STARTERUPLOADDOSSIER_";

    private static HttpsServer server;
    private static JsonObject seed;
    private static final Map<String, String> texts = new HashMap<>();
    private static final List<Request> log = new ArrayList<>();

    // State (section 6), rebuilt from the seed by reset().
    private static final Map<String, Mk3Lock> mk3Locks = new HashMap<>();     // OrderCode
    private static final Map<Integer, MkgLock> mkgLocks = new HashMap<>();    // dossier ID
    private static final Map<String, String> pairs = new HashMap<>();         // MKG -> MKx
    private static final Map<String, String> usedBy = new HashMap<>();        // SN -> OrderCode
    private static final Map<String, String[]> vehicles = new HashMap<>();    // OrderCode -> plate, VIN
    private static final Set<Integer> uploadedIds = new HashSet<>();
    private static final List<String> files = new ArrayList<>();

    private WebServiceStandIn() {}

    public static synchronized void start() {
        if (server != null) return;
        try {
            seed = JsonParser.parseString(Files.readString(Path.of(System.getProperty("ws.seed", "stubs/ws/seed.json")))).getAsJsonObject();
            NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(System.getProperty("ws.strings", "src/main/res/values/strings.xml")))
                    .getElementsByTagName("string");
            for (int i = 0; i < strings.getLength(); i++) {
                Element e = (Element) strings.item(i);
                texts.put(e.getAttribute("name"), e.getTextContent().replace("\\'", "'").replace("\\\"", "\""));
            }
            reset();
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance(new File(System.getProperty("ws.keystore", "target/ws.jks")), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ws-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", WebServiceStandIn::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("web-service stand-in did not start", e);
        }
    }

    public static synchronized void reset() {
        mk3Locks.clear();
        mkgLocks.clear();
        pairs.clear();
        usedBy.clear();
        vehicles.clear();
        uploadedIds.clear();
        files.clear();
        synchronized (log) {
            log.clear();
        }
        if (seed == null) return;
        for (JsonElement e : seed.getAsJsonArray("mk3Dossiers")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("LockedBy")) mk3Locks.put(up(str(d, "OrderCode")), new Mk3Lock(d.get("LockedBy").getAsInt(), ""));
        }
        for (JsonElement e : seed.getAsJsonArray("mkgDossiers")) {
            JsonObject d = e.getAsJsonObject();
            if (!d.has("LockedBy")) continue;
            MkgLock l = new MkgLock(d.get("LockedBy").getAsInt(),
                    up(str(d.getAsJsonArray("Articles").get(0).getAsJsonObject(), "SN")), up(str(d.getAsJsonObject("MKX_Data"), "SN")));
            mkgLocks.put(d.get("ID").getAsInt(), l);
            pairs.put(l.mkg, l.mkx);
        }
        for (JsonElement e : seed.getAsJsonArray("serials")) {
            JsonObject s = e.getAsJsonObject();
            if (s.has("PairedMKx")) pairs.put(up(str(s, "SN")), up(str(s, "PairedMKx")));
        }
        for (JsonElement e : seed.getAsJsonArray("uploaded")) {
            JsonObject u = e.getAsJsonObject();
            String order = up(str(u, "OrderCode"));
            vehicles.put(order, new String[] {up(str(u, "NumPlate")), up(str(u, "VIN"))});
            uploadedIds.add(u.get("ID").getAsInt());
            for (JsonElement sn : u.getAsJsonArray("Serials")) usedBy.put(up(sn.getAsString()), order);
        }
    }

    public static List<Request> received() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public static synchronized String lockedBy(String orderCode) {
        Mk3Lock l = mk3Locks.get(up(orderCode));
        if (l != null) return String.valueOf(l.user());
        JsonObject d = find(seed.getAsJsonArray("mkgDossiers"), "OrderCode", orderCode);
        MkgLock m = d == null ? null : mkgLocks.get(d.get("ID").getAsInt());
        return m == null ? null : String.valueOf(m.user);
    }

    public static synchronized boolean serialUsed(String sn) {
        return usedBy.containsKey(up(sn));
    }

    public static synchronized List<String> filesReceived() {
        return new ArrayList<>(files);
    }

    public static synchronized boolean mkgLocked(int dossierId) {
        return mkgLocks.containsKey(dossierId);
    }

    public static synchronized boolean uploaded(int dossierId) {
        return uploadedIds.contains(dossierId);
    }

    // ---- transport ----

    private static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String method = ex.getRequestMethod();
        String path = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply r;
        if (ex.getRequestHeaders().getFirst("Authorization") == null) {
            r = new Reply(401, "", null);
        } else {
            try {
                synchronized (WebServiceStandIn.class) {
                    r = route(method, uri.getPath(), uri.getQuery(), body);
                }
            } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException
                     | NumberFormatException | IndexOutOfBoundsException e) {
                r = new Reply(400, "", null);    // a body or path parameter the service can't read
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, "", null);
            }
        }
        synchronized (log) {
            log.add(new Request(method, path, body, r.status()));
        }
        System.err.println("ws-stand-in: " + method + " " + path + " -> " + r.status());
        byte[] out = r.body().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (r.message() != null) ex.getResponseHeaders().set("MESSAGE", r.message());
        // -1 sends "Content-length: 0": the client still gets an (empty) entity, except for 304.
        ex.sendResponseHeaders(r.status(), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Reply route(String method, String path, String query, String body) {
        String rest = path.replaceFirst("^/RestServices(Test)?/", "");
        if (rest.equals(path)) return status(404);
        String[] p = rest.split("/");
        String name = p[0].equals("MKGStarter") && p.length > 1 ? "MKGStarter/" + p[1] : p[0];
        int n = p.length;
        switch (method + " " + name) {
            case "POST MK3StarterAuthentication": return login(json(body));
            case "GET MK3ArticleCode": return n == 2 ? ok(seed.get("articleCodes")) : status(404);
            case "POST MK3StarterGetInstallationDossier": return search(dossiers(false), json(body), false);
            case "POST MK3StarterLockDossier": return lockMk3(json(body), true);
            case "POST MK3StarterUnlockDossier": return lockMk3(json(body), false);
            case "GET FileCategory": return n == 3 ? fileCategories(Integer.parseInt(p[1])) : status(404);
            case "GET InstallationGuide": return n == 3 ? guides(Integer.parseInt(p[1])) : status(404);
            case "POST MK3Data": return mk3Data(json(body));
            case "GET MACAddress": return n == 2 ? macAddress(p[1]) : status(404);
            case "POST MK3CheckSN": return checkSn(json(body));
            case "POST MK3StarterUploadDossier": return uploadMk3(json(body));
            case "POST MK3StarterFile": return file(json(body));
            case "GET MKXGetLastPos": return n == 2 ? lastPositions(p[1]) : status(404);
            case "POST MKGStarter/GetInstallationDossier": return search(dossiers(true), json(body), true);
            case "GET MKGStarter/GetInstallationDossier":
                if (n == 3) return mkgDossier(Integer.parseInt(p[2]));
                return n == 4 && p[2].equals("locked") ? lockedMkg(Integer.parseInt(p[3])) : status(404);
            case "GET MKGStarter/GetMKxVersion": return n == 3 ? mkxVersion(p[2], query) : status(404);
            case "POST MKGStarter/LockDossier": return lockMkg(json(body));
            case "POST MKGStarter/ConfigureMKG": return configure(json(body), false);
            case "POST MKGStarter/CheckMKGStatus": return configure(json(body), true);
            case "POST MKGStarter/UploadDossier": return uploadMkg(json(body));
            case "POST MKGStarter/UnlockDossier": return n == 3 ? unlockMkg(Integer.parseInt(p[2])) : status(404);
            default: return status(404);
        }
    }

    // ---- MK3 / MK0 endpoints (contract section 3) ----

    private static Reply login(JsonObject b) {
        if (str(b, "UserName").isEmpty()) return status(400);
        JsonObject u = find(seed.getAsJsonArray("users"), "UserName", str(b, "UserName"));
        if (u == null) return status(404);
        if (!str(u, "Password").equals(str(b, "Password"))) return status(401);
        JsonObject r = new JsonObject();
        r.add("ID", u.get("ID"));
        r.add("Description", u.get("Description"));
        return ok(r);
    }

    /** Dossiers matching every non-empty OrderCode / NumPlate / VIN given, ignoring case. */
    private static Reply search(JsonArray list, JsonObject b, boolean mkg) {
        String[] keys = {"OrderCode", "NumPlate", "VIN"};
        boolean any = false;
        JsonArray found = new JsonArray();
        for (String k : keys) any |= !str(b, k).isEmpty();
        if (!any) return status(400);
        for (JsonElement e : list) {
            JsonObject d = e.getAsJsonObject();
            boolean match = true;
            for (String k : keys) match &= str(b, k).isEmpty() || str(b, k).equalsIgnoreCase(str(d, k));
            if (match) found.add(view(d));
        }
        return mkg && found.isEmpty() ? status(404) : ok(found);
    }

    /** Lock: 409 when another user holds it. Unlock: releases only the caller's own lock, 200 otherwise too. */
    private static Reply lockMk3(JsonObject b, boolean lock) {
        JsonObject d = find(dossiers(false), "OrderCode", str(b, "OrderCode"));
        if (d == null) return status(404);
        String order = up(str(d, "OrderCode"));
        int user = num(b, "UserID");
        Mk3Lock held = mk3Locks.get(order);
        if (lock) {
            if (held != null && held.user() != user) return status(409);
            mk3Locks.put(order, new Mk3Lock(user, str(b, "UserDeviceCode")));
        } else if (held != null && held.user() == user) {
            mk3Locks.remove(order);
        }
        return status(200);
    }

    private static Reply fileCategories(int dossierId) {
        JsonObject d = byId(dossiers(false), dossierId);
        if (d == null) return status(404);
        return ok(d.has("FileCategories") && d.get("HasFileCategories").getAsBoolean() ? d.get("FileCategories") : new JsonArray());
    }

    private static Reply guides(int modelId) {
        JsonArray r = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("installationGuides"))
            if (e.getAsJsonObject().get("VehicleModelID").getAsInt() == modelId) r.add(e);
        return ok(r);
    }

    private static Reply mk3Data(JsonObject b) {
        JsonObject art = find(seed.getAsJsonArray("articleCodes"), "ArticleCode", str(b, "ArticleCode"));
        String sn = up(str(b, "SN"));
        if (art == null) return error(404, "MK3DATA_ARTICLE_NOT_FOUND");
        if (num(art, "FamilyID") != 16) return error(404, "MK3DATA_FAMILY_NOT_ALLOWED");
        if (!sn.matches(SERIAL)) return error(404, "MK3DATA_SN_FORMAT_ERROR");
        if (usedBy.containsKey(sn)) return error(404, "MK3DATA_SN_USED");
        JsonObject s = serial(sn);
        if (s == null || num(s, "FamilyID") != 16) return error(404, "MK3DATA_SN_NOT_FOUND");
        JsonObject r = new JsonObject();
        r.addProperty("FamilyID", 16);
        r.addProperty("ArticleCode", str(art, "ArticleCode"));
        r.addProperty("SN", str(s, "SN"));
        r.addProperty("MACAddress", str(s, "MACAddress"));
        r.addProperty("Version", str(s, "Version"));
        return ok(r);
    }

    /** 200 with the MAC as a JSON string (empty for a known serial without one); 404 empty if unknown. */
    private static Reply macAddress(String sn) {
        JsonObject s = serial(sn);
        return s == null ? status(404) : ok(GSON.toJsonTree(str(s, "MACAddress")));
    }

    /** A known serial must belong to the article's family; an unknown one must have the serial format. */
    private static Reply checkSn(JsonObject b) {
        JsonObject art = find(seed.getAsJsonArray("articleCodes"), "ArticleCode", str(b, "ArticleCode"));
        String sn = up(str(b, "SN"));
        if (art == null) return error(404, "MK3CHECKSN_ARTICLE_NOT_FOUND");
        if (usedBy.containsKey(sn)) return error(404, "MK3CHECKSN_SN_USED");
        JsonObject s = serial(sn);
        if (s == null ? !sn.matches(SERIAL) : num(s, "FamilyID") != num(art, "FamilyID"))
            return error(404, "MK3CHECKSN_SN_FORMAT_ERROR");
        return status(200);
    }

    private static Reply uploadMk3(JsonObject b) {
        JsonObject d = byId(dossiers(false), num(b, "ID"));
        if (d == null || !str(d, "OrderCode").equalsIgnoreCase(str(b, "OrderCode")))
            return error(404, UPLOAD + "DOSSIER_NOT_FOUND");
        for (JsonElement a : array(b, "Articles"))
            if (find(seed.getAsJsonArray("articleCodes"), "ArticleCode", str(a.getAsJsonObject(), "ArticleCode")) == null)
                return error(404, UPLOAD + "ARTICLE_NOT_FOUND");
        String code = uploadConflict(up(str(d, "OrderCode")), b);
        if (code != null) return error(code.equals("SN_USED") ? 404 : 409, UPLOAD + code);
        commitUpload(d, b);
        return status(200);
    }

    /** SN_USED when an article's serial was used by another dossier; VIN/NUMPLATE_ALSOPRESENT unless ForceUpdate 1. */
    private static String uploadConflict(String order, JsonObject b) {
        for (JsonElement a : array(b, "Articles")) {
            String by = usedBy.get(up(str(a.getAsJsonObject(), "SN")));
            if (by != null && !by.equals(order)) return "SN_USED";
        }
        if (num(b, "ForceUpdate") == 1) return null;
        String plate = up(str(b, "NumPlate")), vin = up(str(b, "VIN"));
        for (int i = 1; i >= 0; i--)
            for (Map.Entry<String, String[]> v : vehicles.entrySet()) {
                String mine = i == 1 ? vin : plate;
                if (!v.getKey().equals(order) && !mine.isEmpty() && mine.equals(v.getValue()[i]))
                    return i == 1 ? "VIN_ALSOPRESENT" : "NUMPLATE_ALSOPRESENT";
            }
        return null;
    }

    /** Records the vehicle, marks the serials used, the dossier uploaded, and releases its lock. */
    private static void commitUpload(JsonObject d, JsonObject b) {
        String order = up(str(d, "OrderCode"));
        vehicles.put(order, new String[] {up(str(b, "NumPlate")), up(str(b, "VIN"))});
        for (JsonElement a : array(b, "Articles")) {
            String sn = up(str(a.getAsJsonObject(), "SN"));
            if (!sn.isEmpty()) usedBy.put(sn, order);
        }
        int id = d.get("ID").getAsInt();
        uploadedIds.add(id);
        mk3Locks.remove(order);
        mkgLocks.remove(id);
    }

    /** 201 echoing FileName, only for a dossier whose upload succeeded. */
    private static Reply file(JsonObject b) {
        int id = num(b, "DossierID");
        if (!uploadedIds.contains(id)) return status(404);
        files.add(str(b, "FileName"));
        JsonObject r = new JsonObject();
        r.addProperty("OrderCode", str(b, "OrderCode"));
        r.addProperty("DossierID", id);
        r.addProperty("FileName", str(b, "FileName"));
        r.addProperty("FileID", files.size());
        r.addProperty("Url", "https://www.service.example/Files/" + id + "/" + files.size());
        r.addProperty("FileCategoryID", num(b, "FileCategoryID"));
        return new Reply(201, r.toString(), null);
    }

    /** The serial's last positions, newest first; [] when none; 404 for an unknown serial. */
    private static Reply lastPositions(String sn) {
        JsonElement known = seed.getAsJsonObject("lastPositions").get(up(sn));
        if (known == null) return status(404);
        List<JsonElement> list = new ArrayList<>(known.getAsJsonArray().asList());
        list.sort(Comparator.comparing((JsonElement e) -> str(e.getAsJsonObject(), "date")).reversed());
        return ok(GSON.toJsonTree(list));
    }

    // ---- MKG endpoints (contract section 4) ----

    private static Reply mkgDossier(int id) {
        JsonObject d = byId(dossiers(true), id);
        if (d == null) return status(404);
        JsonArray r = new JsonArray();
        r.add(view(d));
        return ok(r);
    }

    private static Reply lockedMkg(int user) {
        JsonArray r = new JsonArray();
        for (JsonElement e : dossiers(true)) {
            MkgLock l = mkgLocks.get(e.getAsJsonObject().get("ID").getAsInt());
            if (l != null && l.user == user) r.add(view(e.getAsJsonObject()));
        }
        return ok(r);
    }

    private static Reply mkxVersion(String sn, String query) {
        JsonObject s = serial(sn);
        if (s == null || num(s, "FamilyID") != 16) {
            JsonObject m = new JsonObject();
            m.addProperty("Message", text(s == null ? "error_check_MKx_serial_number" : "error_Mkx_type_not_supported"));
            return new Reply(400, m.toString(), null);
        }
        int id = 0;
        for (String kv : query == null ? new String[0] : query.split("&"))
            if (kv.startsWith("id=")) id = Integer.parseInt(kv.substring(3));
        JsonObject r = new JsonObject();
        r.addProperty("version", str(s, "Version"));
        r.addProperty("id", id);
        return ok(r);
    }

    private static Reply lockMkg(JsonObject b) {
        JsonObject start = b.getAsJsonObject("StartData"), lock = b.getAsJsonObject("LockData");
        int id = num(start, "DossierID");
        if (byId(dossiers(true), id) == null) return status(400);
        String mkg = up(str(start, "MKGSerialNumber")), mkx = up(str(start, "MKxSerialNumber"));
        JsonObject g = serial(mkg), x = serial(mkx);
        if (g == null || num(g, "FamilyID") != 25) return textReply(404, "error_mkg_device_not_found");
        if (x == null || num(x, "FamilyID") != 16) return textReply(404, "error_mkx_device_not_found");
        int user = num(lock, "UserID");
        MkgLock own = mkgLocks.get(id);
        if (own != null && own.user != user) return textReply(409, "error_device_used_locked_dossier");
        for (Map.Entry<Integer, MkgLock> e : mkgLocks.entrySet())
            if (e.getKey() != id && (e.getValue().mkg.equals(mkg) || e.getValue().mkx.equals(mkx)))
                return textReply(409, "error_device_used_locked_dossier");
        // An MKG paired with another MKx (or that MKx with another MKG); the caller's own lock aside.
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            boolean ownPair = own != null && pair.getKey().equals(own.mkg) && pair.getValue().equals(own.mkx);
            if (!ownPair && pair.getKey().equals(mkg) != pair.getValue().equals(mkx))
                return textReply(409, "error_active_association");
        }
        if (own != null) pairs.remove(own.mkg, own.mkx);
        mkgLocks.put(id, new MkgLock(user, mkg, mkx));
        pairs.put(mkg, mkx);
        return status(200);
    }

    /** The lock whose StartData the body repeats, or null. */
    private static MkgLock registered(JsonObject start) {
        MkgLock l = mkgLocks.get(num(start, "DossierID"));
        boolean same = l != null && l.mkg.equals(up(str(start, "MKGSerialNumber"))) && l.mkx.equals(up(str(start, "MKxSerialNumber")));
        return same ? l : null;
    }

    /**
     * ConfigureMKG starts the configuration, 206 (not verified) when the MKGSecret is not that MKG's seed Secret;
     * CheckMKGStatus answers 406 on the first poll, 200 from the second.
     */
    private static Reply configure(JsonObject start, boolean poll) {
        MkgLock l = registered(start);
        if (l == null || (poll && l.polls < 0)) return status(404);
        if (!poll && !str(start, "MKGSecret").equals(str(serial(l.mkg), "Secret"))) return status(206);
        l.polls = poll ? l.polls + 1 : 0;
        return status(!poll || l.polls >= 2 ? 200 : 406);
    }

    private static Reply uploadMkg(JsonObject b) {
        MkgLock l = registered(b.getAsJsonObject("StartData"));
        if (l == null || l.polls < 2) return textReply(404, "error_MKG_MKX_pairing_upload");
        JsonObject d = byId(dossiers(true), num(b.getAsJsonObject("StartData"), "DossierID"));
        JsonObject dossier = b.getAsJsonObject("Dossier");
        String code = uploadConflict(up(str(d, "OrderCode")), dossier);
        if (code != null) return textReply(code.equals("SN_USED") ? 404 : 409, "error_" + UPLOAD + code);
        commitUpload(d, dossier);
        return status(200);
    }

    private static Reply unlockMkg(int id) {
        MkgLock l = mkgLocks.remove(id);
        if (l == null) return textReply(404, "error_dossier_not_found");
        pairs.remove(l.mkg, l.mkx);
        return status(200);
    }

    // ---- helpers ----

    /** Parses a request body leniently: trailing commas, empty values and stray backslashes are mended first. */
    private static JsonObject json(String body) {
        StringBuilder out = new StringBuilder();
        boolean inString = false;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (inString) {
                if (c == '\\') {
                    char next = i + 1 < body.length() ? body.charAt(i + 1) : ' ';
                    boolean valid = "\"\\/bfnrtu".indexOf(next) >= 0;
                    out.append(valid ? "\\" + next : "\\\\");
                    if (valid) i++;
                    continue;
                }
                inString = c != '"';
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < body.length() && Character.isWhitespace(body.charAt(j))) j++;
            char next = j < body.length() ? body.charAt(j) : '}';
            if (c == ',' && (next == '}' || next == ']')) continue;    // "…",}  or  …,]
            inString = c == '"';
            out.append(c);
            if (c == ':' && (next == ',' || next == '}')) out.append("null");    // "VehicleOdometer":,
        }
        return JsonParser.parseString(out.toString()).getAsJsonObject();
    }

    /** A string field, "" when missing, null or the text "null" (e.g. "MKxSerialNumber": "null"). */
    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        String v = e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return v.equals("null") ? "" : v;
    }

    /** A number field, sent quoted or not; -1 when missing. */
    private static int num(JsonObject o, String key) {
        String v = str(o, key).trim();
        return v.isEmpty() ? -1 : Integer.parseInt(v);
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String up(String s) {
        return s == null ? "" : s.trim().toUpperCase();
    }

    private static JsonArray dossiers(boolean mkg) {
        return seed.getAsJsonArray(mkg ? "mkgDossiers" : "mk3Dossiers");
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement e : list)
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value.trim())) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list)
            if (e.getAsJsonObject().get("ID").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject serial(String sn) {
        return find(seed.getAsJsonArray("serials"), "SN", sn);
    }

    /** A dossier as the service sends it, without the seed's own keys. */
    private static JsonObject view(JsonObject d) {
        JsonObject v = d.deepCopy();
        v.remove("LockedBy");
        v.remove("FileCategories");
        return v;
    }

    private static String text(String name) {
        String t = texts.get(name);
        if (t == null) throw new IllegalArgumentException("no string resource " + name);
        return t;
    }

    private static Reply ok(JsonElement body) {
        return new Reply(200, body.toString(), null);
    }

    private static Reply status(int code) {
        return new Reply(code, "", null);
    }

    private static Reply error(int code, String message) {
        return new Reply(code, "", message);
    }

    private static Reply textReply(int code, String stringName) {
        return new Reply(code, text(stringName), null);
    }
}

/*
 * Stand-in for the indoor-map SDK's data servers, which cannot be had: the /sync/* endpoints, the
 * gateway, the API-key check (always 401), the data-set manifest and its files, log packages,
 * directions and the distance matrix over the stored route graph, the map provider's
 * (Mapbox) directions and matrix APIs,
 * bookings and the live-data REST API. One HTTP server on 127.0.0.1, answering from the one stored
 * data set in stubs/data/quadarix (dataset.json and files/). The SDK reaches it through the system
 * property quadarix.server (see README, "Stand-ins in stubs/").
 */
package stubs.quadarix;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class QuadarixServer {

    /** Default folder of the stored data set, relative to the project. */
    public static final String DATA_DIR = "stubs/data/quadarix";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** Zoom level of the offline tiles packed for the data-set cache. */
    private static final int TILE_ZOOM = 18;

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final String solutionId;
    private final List<String> languages = new ArrayList<>();
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final List<String> logPackages = Collections.synchronizedList(new ArrayList<>());
    private volatile long lastModified;
    private volatile boolean available = true;

    private QuadarixServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        File file = new File(dataDir, "dataset.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject solution = data.getAsJsonObject("solution");
        solutionId = solution.get("id").getAsString();
        for (JsonElement l : solution.getAsJsonArray("availableLanguages")) {
            languages.add(l.getAsString());
        }
        lastModified = file.lastModified() / 1000 * 1000;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at port (0: any free port) over the data set in DATA_DIR. */
    public static QuadarixServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("quadarix.data", DATA_DIR)));
    }

    public static QuadarixServer start(int port, File dataDir) throws IOException {
        return new QuadarixServer(port, dataDir);
    }

    /** java stubs.quadarix.QuadarixServer [port] — serves until the process ends. */
    public static void main(String[] args) throws IOException {
        QuadarixServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        System.out.println("Quadarix data server on " + s.getUrl() + " (solution " + s.solutionId + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for the quadarix.server setting, e.g. http://127.0.0.1:8321 */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getSolutionId() {
        return solutionId;
    }

    /** The log packages posted so far, as sent. */
    public List<String> getLogPackages() {
        return new ArrayList<>(logPackages);
    }

    /** Marks the stored data as changed now, so conditional requests get it again. */
    public void touch() {
        lastModified = (System.currentTimeMillis() / 1000 + 1) * 1000;
    }

    /** While unavailable, every endpoint but the key check answers 503, as in an outage. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() {
        server.stop(0);
    }

    // ---- dispatch -------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            String[] seg = path.substring(1).split("/");
            String method = ex.getRequestMethod();
            if (!available && !path.endsWith("/validateapikey")) {
                send(ex, 503, "Service unavailable", "text/plain", null);
            } else if (path.startsWith("/sync/")) {
                sync(ex, seg[1], q);
            } else if (path.startsWith("/quadarix/tiles/")) {
                send(ex, 200, tiles(seg[2]), "application/zip", null);
            } else if (path.equals("/api/state")) {
                liveState(ex, method, q);
            } else if (path.startsWith("/directions/v5/mapbox/") || path.startsWith("/directions-matrix/v1/mapbox/")) {
                mapbox(ex, seg, q);
            } else if (path.startsWith("/api/livedata/details/")) {
                liveDetails(ex, seg[seg.length - 1]);
            } else if (seg.length == 2 && seg[1].equals("api")) {
                gateway(ex, seg[0]);
            } else if (seg.length == 3 && seg[2].equals("validateapikey")) {
                // The key check stays in force: no key is ever accepted here.
                send(ex, 401, "{\"error\":\"Invalid API key\"}", "application/json", null);
            } else if (seg.length == 3 && seg[2].equals("logPackage") && method.equals("POST")) {
                logPackage(ex, seg[0]);
            } else if (seg.length == 4 && seg[2].equals("directions")) {
                directions(ex, seg[0], seg[3], q);
            } else if (seg.length >= 3 && seg[2].equals("distancematrix")) {
                distanceMatrix(ex, seg[0], q);
            } else if (seg.length >= 3 && seg[2].equals("booking")) {
                booking(ex, seg[0], seg.length > 3 ? seg[3] : "", method, q);
            } else {
                // Images (the data's and the icons the SDK names) by their file name in files/.
                file(ex, seg[seg.length - 1]);
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e.getMessage()), "text/plain", null);
        } finally {
            ex.close();
        }
    }

    // ---- sync ------------------------------------------------------------------------------

    private void sync(HttpExchange ex, String kind, Map<String, List<String>> q) throws IOException {
        if (!solutionId.equals(first(q, "solutionId"))) {
            send(ex, 403, "", "text/plain", null);
            return;
        }
        String ims = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (ims != null && parseHttpDate(ims) >= lastModified) {
            send(ex, 304, null, null, lastModified);
            return;
        }
        String lang = first(q, "lr");
        String venueId = first(q, "venueId");
        JsonElement body;
        switch (kind) {
            case "solutions": body = data.get("solution"); break;
            case "venues": body = data.get("venues"); break;
            case "buildings": body = byVenue(data.getAsJsonArray("buildings"), venueId); break;
            case "categories": body = data.get("categories"); break;
            case "appuserroles": body = data.get("userRoles"); break;
            case "appconfig": body = data.get("appConfig"); break;
            case "locations": body = locations(venueId, q.get("appUserRoleIds")); break;
            case "graph": body = graphs(venueId); break;
            case "routelayer": body = byVenue(data.getAsJsonArray("routeLayer"), venueId); break;
            case "derivedgeometry": body = derivedGeometry(first(q, "geometryTypes"), venueId); break;
            case "dataset": body = manifest(q.get("venueIds"), ex); break;
            default: send(ex, 404, "", "text/plain", null); return;
        }
        // The graph's node labels stay in all languages: the SDK picks one.
        send(ex, 200, new Gson().toJson(kind.equals("graph") ? body : localize(body, lang)), "application/json", lastModified);
    }

    /** Objects keyed by exactly the solution's languages become the text for lang (else the default). */
    private JsonElement localize(JsonElement e, String lang) {
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(localize(x, lang));
            }
            return out;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = e.getAsJsonObject();
        if (!o.keySet().isEmpty() && languages.containsAll(o.keySet())) {
            JsonElement text = lang != null ? o.get(lang) : null;
            return text != null ? text : o.get(languages.get(0));
        }
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            out.add(m.getKey(), localize(m.getValue(), lang));
        }
        return out;
    }

    private JsonArray byVenue(JsonArray items, String venueId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (venueId == null || venueId.equals(str(e.getAsJsonObject(), "venueId"))) {
                out.add(e);
            }
        }
        return out;
    }

    private JsonObject venue(String id) {
        for (JsonElement v : data.getAsJsonArray("venues")) {
            if (id == null || id.equals(str(v.getAsJsonObject(), "id")) || id.equals(str(v.getAsJsonObject(), "administrativeId"))) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The stored locations of the venue (the SDK makes the venue, building and floor locations from
     * their models). A location with restrictions is given only to the roles it names.
     */
    private JsonArray locations(String venueId, List<String> roleParam) {
        Set<String> roles = new HashSet<>();
        if (roleParam != null) {
            for (String r : roleParam) {
                Collections.addAll(roles, r.split(","));
            }
        }
        JsonObject venue = venueId != null ? venue(venueId) : null;
        JsonArray out = new JsonArray();
        for (JsonElement l : data.getAsJsonArray("locations")) {
            JsonObject lo = l.getAsJsonObject();
            JsonObject p = lo.getAsJsonObject("properties");
            if (venue != null && !venue.get("administrativeId").getAsString().equals(str(p, "venue"))) {
                continue;
            }
            JsonArray restrictions = lo.getAsJsonArray("restrictions");
            boolean allowed = restrictions == null;
            for (int i = 0; restrictions != null && i < restrictions.size(); i++) {
                allowed |= roles.contains(restrictions.get(i).getAsString());
            }
            if (allowed) {
                out.add(lo);
            }
        }
        return out;
    }

    /**
     * The stored graph as the SDK's graph format: nodes [lat*1e7, lng*1e7, floor, property value
     * indexes], edges [[node ids], [highway, distance in mm, context, wait time]] with the distance
     * measured along the nodes.
     */
    private JsonArray graphs(String venueId) {
        JsonArray out = new JsonArray();
        JsonObject g = data.getAsJsonObject("graph");
        JsonObject venue = venueId != null ? venue(venueId) : null;
        if (venue != null && !str(venue, "id").equals(str(g, "venueId"))) {
            return out;
        }
        JsonArray nodes = g.getAsJsonArray("nodes");
        // Entrances are the graph's boundary nodes, named by the node labels.
        Map<Integer, JsonElement> entrances = new HashMap<>();
        JsonArray nodeLabels = new JsonArray();
        for (JsonElement e : g.has("entrances") ? g.getAsJsonArray("entrances") : new JsonArray()) {
            entrances.put(e.getAsJsonObject().get("node").getAsInt(), e.getAsJsonObject().get("labels"));
            JsonObject label = new JsonObject();
            label.add("index", e.getAsJsonObject().get("node"));
            label.add("labels", e.getAsJsonObject().get("labels"));
            nodeLabels.add(label);
        }
        JsonArray nodeData = new JsonArray();
        for (int i = 0; i < nodes.size(); i++) {
            JsonArray a = nodes.get(i).getAsJsonArray();
            nodeData.add(array(Math.round(a.get(0).getAsDouble() * 1e7), Math.round(a.get(1).getAsDouble() * 1e7),
                    a.get(2).getAsInt(), 0, 0, entrances.containsKey(i) ? 1 : 0, 0));
        }
        List<String> highways = new ArrayList<>();
        List<String> contexts = new ArrayList<>();
        JsonArray edgeData = new JsonArray();
        JsonArray edgeAccess = new JsonArray();
        JsonArray edges = g.getAsJsonArray("edges");
        for (int e = 0; e < edges.size(); e++) {
            JsonObject edge = edges.get(e).getAsJsonObject();
            JsonArray ids = edge.getAsJsonArray("nodes");
            double metres = 0;
            for (int i = 0; i + 1 < ids.size(); i++) {
                JsonArray a = nodes.get(ids.get(i).getAsInt()).getAsJsonArray();
                JsonArray b = nodes.get(ids.get(i + 1).getAsInt()).getAsJsonArray();
                metres += distance(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
            }
            JsonArray entry = new JsonArray();
            entry.add(ids);
            entry.add(array(indexOf(highways, str(edge, "highway")), Math.round(metres * 1000),
                    indexOf(contexts, str(edge, "context")), edge.has("waittime") ? edge.get("waittime").getAsInt() : 0));
            edgeData.add(entry);
            if (edge.has("restrictions")) {
                JsonObject access = new JsonObject();
                access.addProperty("index", e);
                access.add("restrictions", edge.get("restrictions"));
                edgeAccess.add(access);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("graphId", str(g, "graphId"));
        r.add("flagMapping", new JsonArray());
        r.add("nodeMapping", mapping(new String[] {"barrier", "floorname", "boundary", "waittime"},
                Collections.singletonList("none"), Collections.singletonList(""), List.of("none", "entrance"), Collections.singletonList("0")));
        r.add("edgeMapping", mapping(new String[] {"highway", "distance", "context", "waittime"},
                highways, Collections.emptyList(), contexts, Collections.emptyList()));
        r.add("nodeData", nodeData);
        r.add("edgeData", edgeData);
        r.add("edgeAccess", edgeAccess);
        r.add("nodeLabels", nodeLabels);
        r.addProperty("immutableNodes", "");
        r.add("graphArea", polygonOfVenue(str(g, "venueId")));
        out.add(r);
        return out;
    }

    private JsonObject polygonOfVenue(String venueId) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "Polygon");
        p.add("coordinates", venue(venueId).getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0));
        return p;
    }

    @SafeVarargs
    private static JsonObject mapping(String[] names, List<String>... values) {
        JsonObject m = new JsonObject();
        m.add("properties", new Gson().toJsonTree(names));
        m.add("values", new Gson().toJsonTree(values));
        return m;
    }

    /**
     * Geometries derived from the stored shapes: floor plans from the building floors, walls
     * (a band inside the outline) and extrusions from the room polygons; only the types asked for.
     */
    private JsonArray derivedGeometry(String typesParam, String venueId) {
        Set<String> types = new HashSet<>();
        Collections.addAll(types, typesParam == null ? new String[0] : typesParam.split(","));
        JsonObject venue = venueId != null ? venue(venueId) : null;
        JsonArray out = new JsonArray();
        if (types.contains("floorplan")) {
            for (JsonElement b : byVenue(data.getAsJsonArray("buildings"), venue != null ? str(venue, "id") : null)) {
                for (Map.Entry<String, JsonElement> f : b.getAsJsonObject().getAsJsonObject("floors").entrySet()) {
                    JsonObject floor = f.getValue().getAsJsonObject();
                    out.add(derived(str(floor, "id"), "floorplan", floor.get("floorIndex").getAsInt(), floor.get("geometry")));
                }
            }
        }
        for (JsonElement l : data.getAsJsonArray("locations")) {
            JsonObject lo = l.getAsJsonObject();
            JsonObject p = lo.getAsJsonObject("properties");
            JsonObject geometry = lo.getAsJsonObject("geometry");
            if (!"room".equals(str(p, "locationType")) || !"Polygon".equals(str(geometry, "type"))
                    || venue != null && !venue.get("administrativeId").getAsString().equals(str(p, "venue"))) {
                continue;
            }
            int floor = Integer.parseInt(str(p, "floor"));
            if (types.contains("wall")) {
                out.add(derived(str(lo, "id"), "wall", floor, wall(geometry.getAsJsonArray("coordinates").get(0).getAsJsonArray())));
            }
            if (types.contains("extrusion")) {
                out.add(derived(str(lo, "id"), "extrusion", floor, geometry));
            }
        }
        return out;
    }

    /**
     * A room's walls: a polygon between its outline and the outline moved 0.2 m inwards along
     * each axis (the hole, wound the other way).
     */
    private static JsonObject wall(JsonArray outline) {
        int n = outline.size() - 1;
        double cx = 0, cy = 0;
        for (int i = 0; i < n; i++) {
            cx += outline.get(i).getAsJsonArray().get(0).getAsDouble() / n;
            cy += outline.get(i).getAsJsonArray().get(1).getAsDouble() / n;
        }
        double dLat = 0.2 / 111_320, dLng = dLat / Math.cos(Math.toRadians(cy));
        JsonArray hole = new JsonArray();
        for (int i = n; i >= 0; i--) {
            double x = outline.get(i).getAsJsonArray().get(0).getAsDouble();
            double y = outline.get(i).getAsJsonArray().get(1).getAsDouble();
            JsonArray p = new JsonArray();
            p.add(x + Math.signum(cx - x) * dLng);
            p.add(y + Math.signum(cy - y) * dLat);
            hole.add(p);
        }
        JsonArray rings = new JsonArray();
        rings.add(outline);
        rings.add(hole);
        JsonObject polygon = new JsonObject();
        polygon.addProperty("type", "Polygon");
        polygon.add("coordinates", rings);
        return polygon;
    }

    private static JsonObject derived(String id, String type, int floorIndex, JsonElement geometry) {
        JsonObject d = new JsonObject();
        d.addProperty("id", id + "-" + type);
        d.addProperty("locationId", id);
        d.addProperty("geometryType", type);
        d.addProperty("floorIndex", floorIndex);
        d.add("geometry", geometry);
        return d;
    }

    // ---- data-set manifest and its files ----------------------------------------------------

    /**
     * The files a data-set cache downloads: every sync url of the requested venues (in the
     * default language), the images the data names, and one tile package per venue; sizes are
     * those of the answers this server gives.
     */
    private JsonObject manifest(List<String> venueParam, HttpExchange ex) throws IOException {
        List<String> venueIds = new ArrayList<>();
        if (venueParam != null) {
            for (String v : venueParam) {
                if (!v.isEmpty()) {
                    venueIds.add(v);
                }
            }
        }
        if (venueIds.isEmpty()) {
            for (JsonElement v : data.getAsJsonArray("venues")) {
                venueIds.add(str(v.getAsJsonObject(), "id"));
            }
        }
        String lang = languages.get(0);
        String sync = "https://api.venue-nav.example/sync/";
        String s = "?solutionId=" + solutionId;
        List<String> json = new ArrayList<>();
        for (String v : venueIds) {
            for (String kind : new String[] {"routelayer", "buildings", "graph"}) {
                json.add(sync + kind + s + "&lr=" + lang + "&venueId=" + v + "&v=7");
            }
            json.add(sync + "locations" + s + "&lr=" + lang + "&venueId=" + v + "&v=7");
        }
        for (String kind : new String[] {"appconfig", "venues", "appuserroles", "categories"}) {
            json.add(sync + kind + s + "&lr=" + lang + "&v=7");
        }
        for (String v : venueIds) {
            for (String type : new String[] {"extrusion", "wall", "floorplan"}) {
                json.add(sync + "derivedgeometry" + s + "&geometryTypes=" + type + "&venueId=" + v + "&v=7");
            }
        }
        json.add(sync + "solutions" + s + "&v=7");
        long jsonSize = 0;
        for (String url : json) {
            Map<String, List<String>> q = query(url.substring(url.indexOf('?') + 1));
            String kind = url.substring(sync.length(), url.indexOf('?'));
            jsonSize += syncSize(kind, q);
        }
        Set<String> images = new LinkedHashSet<>();
        collectImages(data, images);
        long imageSize = 0;
        for (String url : images) {
            imageSize += new File(dataDir, "files/" + url.substring(url.lastIndexOf('/') + 1)).length();
        }
        List<String> tiles = new ArrayList<>();
        long tileSize = 0;
        for (String v : venueIds) {
            tiles.add("https://cdn.example/quadarix/tiles/" + v + "/1/tiles.zip");
            tileSize += tiles(v).length;
        }
        JsonArray resources = new JsonArray();
        resources.add(group("TYPE_JSON", jsonSize, json));
        resources.add(group("TYPE_IMAGES", imageSize, new ArrayList<>(images)));
        resources.add(group("TYPE_EXT_IMAGES", 0, Collections.emptyList()));
        resources.add(group("TYPE_TILES", tileSize, tiles));
        JsonObject m = new JsonObject();
        m.addProperty("id", solutionId);
        m.addProperty("solutionId", solutionId);
        m.addProperty("name", data.getAsJsonObject("solution").get("name").getAsString());
        m.addProperty("totalEstimatedSize", jsonSize + imageSize + tileSize);
        m.add("requestedVenues", new Gson().toJsonTree(venueIds));
        m.add("venueResources", new JsonArray());
        m.add("resources", resources);
        return m;
    }

    private long syncSize(String kind, Map<String, List<String>> q) {
        String venueId = first(q, "venueId");
        JsonElement body;
        switch (kind) {
            case "locations": body = locations(venueId, null); break;
            case "graph": body = graphs(venueId); break;
            case "derivedgeometry": body = derivedGeometry(first(q, "geometryTypes"), venueId); break;
            case "buildings": body = byVenue(data.getAsJsonArray("buildings"), venueId); break;
            case "routelayer": body = byVenue(data.getAsJsonArray("routeLayer"), venueId); break;
            case "solutions": body = data.get("solution"); break;
            case "appuserroles": body = data.get("userRoles"); break;
            case "appconfig": body = data.get("appConfig"); break;
            default: body = data.get(kind);
        }
        return new Gson().toJson(localize(body, first(q, "lr"))).getBytes(StandardCharsets.UTF_8).length;
    }

    private static void collectImages(JsonElement e, Set<String> out) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                collectImages(x, out);
            }
        } else if (e.isJsonObject()) {
            for (JsonElement x : e.getAsJsonObject().asMap().values()) {
                collectImages(x, out);
            }
        } else if (e.isJsonPrimitive() && e.getAsString().contains("/quadarix/files/")) {
            out.add(e.getAsString());
        }
    }

    private static JsonObject group(String type, long size, List<String> urls) {
        JsonObject g = new JsonObject();
        g.addProperty("estimatedSize", size);
        g.addProperty("type", type);
        g.add("urls", new Gson().toJsonTree(urls));
        return g;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(new File(dataDir, "files"), name);
        if (!f.isFile() || name.contains("..")) {
            send(ex, 404, "", "text/plain", null);
            return;
        }
        String ims = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (ims != null && parseHttpDate(ims) >= f.lastModified() / 1000 * 1000) {
            send(ex, 304, null, null, f.lastModified());
            return;
        }
        send(ex, 200, Files.readAllBytes(f.toPath()), "image/png", f.lastModified());
    }

    /**
     * A zip of the venue's tiles at TILE_ZOOM, one plain tile per floor and tile, named
     * floor_z_x_y.png, each the placeholder image.
     */
    private byte[] tiles(String venueId) throws IOException {
        JsonObject venue = venue(venueId);
        if (venue == null) {
            throw new IllegalArgumentException("unknown venue " + venueId);
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (JsonElement p : venue.getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray().get(0).getAsJsonArray()) {
            double lng = p.getAsJsonArray().get(0).getAsDouble();
            double lat = p.getAsJsonArray().get(1).getAsDouble();
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
            minLng = Math.min(minLng, lng);
            maxLng = Math.max(maxLng, lng);
        }
        Set<Integer> floors = new HashSet<>();
        for (JsonElement b : byVenue(data.getAsJsonArray("buildings"), str(venue, "id"))) {
            for (JsonElement f : b.getAsJsonObject().getAsJsonObject("floors").asMap().values()) {
                floors.add(f.getAsJsonObject().get("floorIndex").getAsInt());
            }
        }
        byte[] png = Files.readAllBytes(new File(dataDir, "files/placeholder.png").toPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CRC32 crc = new CRC32();
        crc.update(png);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Stored entries: their sizes stand in the entry headers, which is where the SDK reads them.
            zip.setMethod(ZipOutputStream.STORED);
            for (int floor : floors) {
                for (int x = tileX(minLng); x <= tileX(maxLng); x++) {
                    for (int y = tileY(maxLat); y <= tileY(minLat); y++) {
                        ZipEntry entry = new ZipEntry(floor + "_" + TILE_ZOOM + "_" + x + "_" + y + ".png");
                        entry.setSize(png.length);
                        entry.setCrc(crc.getValue());
                        zip.putNextEntry(entry);
                        zip.write(png);
                        zip.closeEntry();
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    private static int tileX(double lng) {
        return (int) Math.floor((lng + 180) / 360 * (1 << TILE_ZOOM));
    }

    private static int tileY(double lat) {
        double r = Math.toRadians(lat);
        return (int) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1 << TILE_ZOOM));
    }

    // ---- gateway and log packages -----------------------------------------------------------

    private void gateway(HttpExchange ex, String key) throws IOException {
        if (!solutionId.equals(key)) {
            send(ex, 404, "", "text/plain", null);
            return;
        }
        JsonObject g = new JsonObject();
        g.add("backendUrls", new Gson().toJsonTree(new String[] {getUrl()}));
        g.addProperty("sessionToken", UUID.randomUUID().toString());
        g.addProperty("authIssuer", getUrl() + "/" + key + "/auth");
        g.addProperty("authRequired", false);
        g.add("authClients", new JsonArray());
        send(ex, 200, g.toString(), "application/json", null);
    }

    /** 403 for another solution's key, 412 for an empty or non-JSON package, else kept and 200. */
    private void logPackage(HttpExchange ex, String key) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!solutionId.equals(key)) {
            send(ex, 403, "", "text/plain", null);
            return;
        }
        try {
            JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 412, "", "text/plain", null);
            return;
        }
        logPackages.add(body);
        send(ex, 200, "", "text/plain", null);
    }

    // ---- directions -------------------------------------------------------------------------

    /**
     * The shortest walk over the stored graph from origin through the stops (in the order given,
     * or the nearest next with optimize=true) to destination, all "lat,lng,floor": legs a part,
     * split after a step to another floor, the last of a part with the stop's index where it ends
     * there, one step a run of edges of the same highway and context, metres and seconds as the
     * distance matrix counts them. ZERO_RESULTS when a part has no path.
     */
    private void directions(HttpExchange ex, String key, String graphId, Map<String, List<String>> q) throws IOException {
        JsonObject g = data.getAsJsonObject("graph");
        if (!solutionId.equals(key)) {
            send(ex, 403, "", "text/plain", null);
            return;
        }
        JsonObject r = new JsonObject();
        JsonArray nodes = g.getAsJsonArray("nodes");
        List<List<double[]>> links = links(g, q);
        List<String> stops = new ArrayList<>();
        if (first(q, "stops") != null) {
            Collections.addAll(stops, first(q, "stops").split("\\|"));
        }
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < stops.size(); i++) {
            left.add(i);
        }
        List<String> points = new ArrayList<>(Collections.singletonList(first(q, "origin")));
        List<Integer> stopOrder = new ArrayList<>();
        while (!left.isEmpty()) {
            int pick = 0;
            if ("true".equals(first(q, "optimize"))) {
                double[][] best = shortest(links, nearestNode(nodes, points.get(points.size() - 1)));
                for (int i = 1; i < left.size(); i++) {
                    double[] a = best[nearestNode(nodes, stops.get(left.get(i)))];
                    double[] b = best[nearestNode(nodes, stops.get(left.get(pick)))];
                    pick = a[0] + a[1] < b[0] + b[1] ? i : pick;
                }
            }
            stopOrder.add(left.get(pick));
            points.add(stops.get(left.remove(pick)));
        }
        points.add(first(q, "destination"));
        JsonArray legs = new JsonArray();
        for (int p = 0; p + 1 < points.size(); p++) {
            double[][] best = shortest(links, nearestNode(nodes, points.get(p)));
            int end = nearestNode(nodes, points.get(p + 1));
            if (!str(g, "graphId").equals(graphId) || best[end][0] == Double.MAX_VALUE) {
                r.addProperty("status", str(g, "graphId").equals(graphId) ? "ZERO_RESULTS" : "NOT_FOUND");
                r.addProperty("error_message", "No path from " + points.get(p) + " to " + points.get(p + 1) + " in " + graphId);
                send(ex, 200, r.toString(), "application/json", null);
                return;
            }
            List<Integer> path = new ArrayList<>();
            for (int n = end; n >= 0; n = (int) best[n][2]) {
                path.add(0, n);
            }
            legs(g, best, path, points.get(p), points.get(p + 1), legs).addProperty("stopIndex", p < stopOrder.size() ? stopOrder.get(p) : -1);
        }
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        JsonArray routes = new JsonArray();
        routes.add(route);
        r.addProperty("status", "OK");
        r.add("routes", routes);
        send(ex, 200, r.toString(), "application/json", null);
    }

    /** Adds the legs of one part to legs; returns the last. */
    private static JsonObject legs(JsonObject g, double[][] best, List<Integer> path, String from, String to, JsonArray legs) {
        JsonArray nodes = g.getAsJsonArray("nodes");
        JsonArray steps = new JsonArray();
        JsonArray geometry = new JsonArray();
        JsonObject start = coordinate(from);
        geometry.add(start);
        String highway = null;
        String context = null;
        double metres = 0;
        double seconds = 0;
        double[] total = new double[2];
        for (int i = 0; i <= path.size(); i++) {
            JsonObject next = i == path.size() ? coordinate(to) : coordinate(nodes.get(path.get(i)).getAsJsonArray());
            JsonObject edge = i == 0 || i == path.size() ? null : g.getAsJsonArray("edges").get((int) best[path.get(i)][3]).getAsJsonObject();
            if (edge != null && highway != null && !(str(edge, "highway").equals(highway) && String.valueOf(str(edge, "context")).equals(String.valueOf(context)))) {
                steps.add(step(geometry, metres, seconds, highway, context, total));
                JsonObject last = geometry.get(geometry.size() - 1).getAsJsonObject();
                if (geometry.get(0).getAsJsonObject().get("zLevel").getAsInt() != last.get("zLevel").getAsInt()) {
                    legs.add(leg(start, last, steps, total));
                    start = last;
                    steps = new JsonArray();
                    total = new double[2];
                }
                geometry = new JsonArray();
                geometry.add(last);
                metres = 0;
                seconds = 0;
            }
            if (edge != null) {
                highway = str(edge, "highway");
                context = str(edge, "context");
                seconds += edge.has("waittime") ? edge.get("waittime").getAsDouble() : 0;
            }
            JsonObject previous = geometry.get(geometry.size() - 1).getAsJsonObject();
            double d = distance(previous.get("lat").getAsDouble(), previous.get("lng").getAsDouble(), next.get("lat").getAsDouble(), next.get("lng").getAsDouble());
            geometry.add(next);
            metres += d;
            seconds += d;
        }
        steps.add(step(geometry, metres, seconds, highway == null ? "footway" : highway, context, total));
        JsonObject leg = leg(start, coordinate(to), steps, total);
        legs.add(leg);
        return leg;
    }

    private static JsonObject leg(JsonObject start, JsonObject end, JsonArray steps, double[] total) {
        JsonObject leg = new JsonObject();
        leg.addProperty("distance", Math.round(total[0]));
        leg.addProperty("duration", Math.round(total[1]));
        leg.add("start_location", start);
        leg.add("end_location", end);
        leg.add("steps", steps);
        leg.addProperty("stopIndex", -1);
        return leg;
    }

    private static JsonObject step(JsonArray geometry, double metres, double seconds, String highway, String context, double[] total) {
        total[0] += metres;
        total[1] += seconds;
        JsonObject step = new JsonObject();
        step.add("start_location", geometry.get(0));
        step.add("end_location", geometry.get(geometry.size() - 1));
        step.add("distance", measure(Math.round(metres), " m"));
        step.add("duration", measure(Math.round(seconds), " s"));
        step.add("geometry", geometry);
        step.addProperty("highway", highway);
        step.addProperty("travel_mode", "WALKING");
        step.addProperty("routeContext", context);
        return step;
    }

    /** {lat, lng, zLevel} of a stored node [lat, lng, floor] or a point "lat,lng,floor". */
    private static JsonObject coordinate(Object point) {
        JsonArray a = point instanceof JsonArray ? (JsonArray) point : new JsonArray();
        if (!(point instanceof JsonArray)) {
            for (String v : point.toString().split(",")) {
                a.add(Double.parseDouble(v.trim()));
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("lat", a.get(0).getAsDouble());
        c.addProperty("lng", a.get(1).getAsDouble());
        c.addProperty("zLevel", a.size() > 2 ? (int) a.get(2).getAsDouble() : 0);
        return c;
    }

    // ---- the map provider's directions and matrix ----------------------------------------------

    /**
     * The Mapbox Directions API (/directions/v5/mapbox/{profile}/{lng,lat;...}) and Matrix API
     * (/directions-matrix/v1/mapbox/{profile}/{lng,lat;...}?sources=..&destinations=..), which can't
     * be had, over no street data: straight ways between the points at the profile's speed
     * (walking 1.4 m/s, cycling 4.2, driving 11.1).
     */
    private void mapbox(HttpExchange ex, String[] seg, Map<String, List<String>> q) throws IOException {
        // Only the profile's speed is taken from it, and any profile other than cycling or one
        // starting with driving counts as walking. The Mapbox APIs route each profile over their
        // own network and reject a profile they do not know.
        double speed = seg[3].equals("cycling") ? 4.2 : seg[3].startsWith("driving") ? 11.1 : 1.4;
        List<JsonArray> points = new ArrayList<>();
        for (String p : seg[4].split(";")) {
            String[] c = p.split(",");
            JsonArray point = new JsonArray();
            point.add(Double.parseDouble(c[0]));
            point.add(Double.parseDouble(c[1]));
            points.add(point);
        }
        JsonObject r = new JsonObject();
        r.addProperty("code", "Ok");
        if (seg[0].equals("directions-matrix")) {
            JsonArray distances = new JsonArray();
            JsonArray durations = new JsonArray();
            // Both sources and destinations must be given here as ';'-joined point indexes. A
            // missing one fails on null and the value all fails to parse, and either way handle
            // answers 400. The Mapbox Matrix API uses every point for a parameter that is left out
            // or set to all.
            for (String s : first(q, "sources").split(";")) {
                JsonArray metres = new JsonArray();
                JsonArray seconds = new JsonArray();
                for (String d : first(q, "destinations").split(";")) {
                    double m = metres(points.get(Integer.parseInt(s)), points.get(Integer.parseInt(d)));
                    metres.add(m);
                    seconds.add(m / speed);
                }
                distances.add(metres);
                durations.add(seconds);
            }
            // Distances and durations are both always sent, and any annotations parameter is
            // ignored. The Mapbox Matrix API returns only durations unless annotations asks for
            // distances.
            r.add("distances", distances);
            r.add("durations", durations);
        } else {
            JsonArray legs = new JsonArray();
            for (int i = 0; i + 1 < points.size(); i++) {
                double m = metres(points.get(i), points.get(i + 1));
                JsonObject line = new JsonObject();
                line.addProperty("type", "LineString");
                JsonArray coordinates = new JsonArray();
                coordinates.add(points.get(i));
                coordinates.add(points.get(i + 1));
                line.add("coordinates", coordinates);
                JsonObject maneuver = new JsonObject();
                maneuver.addProperty("type", "depart");
                maneuver.add("location", points.get(i));
                // Each leg gets a single depart step along a two-point GeoJSON line, whatever the
                // geometries parameter asks for. Mapbox legs end with an arrive step and default
                // to an encoded polyline, and their maneuvers also carry instructions, bearings
                // and way names, none of which are set here.
                JsonObject step = new JsonObject();
                step.addProperty("distance", m);
                step.addProperty("duration", m / speed);
                step.add("geometry", line);
                step.add("maneuver", maneuver);
                step.addProperty("mode", seg[3]);
                JsonArray steps = new JsonArray();
                steps.add(step);
                JsonObject leg = new JsonObject();
                leg.addProperty("distance", m);
                leg.addProperty("duration", m / speed);
                leg.add("steps", steps);
                legs.add(leg);
            }
            // The route holds only its legs. It has no route-level distance, duration or geometry,
            // and the response has no top-level waypoints list, though the Mapbox Directions API
            // returns all of these.
            JsonObject route = new JsonObject();
            route.add("legs", legs);
            JsonArray routes = new JsonArray();
            routes.add(route);
            r.add("routes", routes);
        }
        send(ex, 200, r.toString(), "application/json", null);
    }

    /** Metres between two [lng, lat]. */
    private static double metres(JsonArray a, JsonArray b) {
        return distance(a.get(1).getAsDouble(), a.get(0).getAsDouble(), b.get(1).getAsDouble(), b.get(0).getAsDouble());
    }

    // ---- distance matrix --------------------------------------------------------------------

    /**
     * Walking distance and time from each origin to each destination ("lat,lng[,floor]" joined by
     * '|') over the stored graph: each point goes to its nearest node (on its floor when given),
     * then the shortest path; edges whose highway is in avoid/exclude ("stairs" = steps) or whose
     * restrictions name none of the appUserRoleIds are left out. 1 m/s plus the edges' wait times.
     */
    private void distanceMatrix(HttpExchange ex, String key, Map<String, List<String>> q) throws IOException {
        JsonObject g = data.getAsJsonObject("graph");
        if (!solutionId.equals(key)) {
            send(ex, 403, "", "text/plain", null);
            return;
        }
        JsonObject r = new JsonObject();
        String graphId = first(q, "graphId");
        if (graphId != null && !graphId.equals(str(g, "graphId")) && !graphId.equals(str(g, "venueId"))) {
            r.addProperty("status", "NOT_FOUND");
            send(ex, 200, r.toString(), "application/json", null);
            return;
        }
        JsonArray nodes = g.getAsJsonArray("nodes");
        List<List<double[]>> links = links(g, q);
        JsonArray rows = new JsonArray();
        for (String origin : first(q, "origins").split("\\|")) {
            double[][] best = shortest(links, nearestNode(nodes, origin));
            JsonArray elements = new JsonArray();
            for (String destination : first(q, "destinations").split("\\|")) {
                double[] to = best[nearestNode(nodes, destination)];
                JsonObject el = new JsonObject();
                if (to[0] == Double.MAX_VALUE) {
                    el.addProperty("status", "ZERO_RESULTS");
                } else {
                    el.addProperty("status", "OK");
                    el.add("distance", measure(Math.round(to[0]), " m"));
                    el.add("duration", measure(Math.round(to[0] + to[1]), " s"));
                }
                elements.add(el);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        r.addProperty("status", "OK");
        r.add("rows", rows);
        send(ex, 200, r.toString(), "application/json", null);
    }

    /**
     * Per node, the links out of it {next node, metres, seconds waited, edge}: edges whose highway
     * is in avoid/exclude ("stairs" = steps) or whose restrictions name none of the
     * appUserRoleIds are left out.
     */
    private static List<List<double[]>> links(JsonObject g, Map<String, List<String>> q) {
        Set<String> avoid = new HashSet<>();
        for (String k : new String[] {"avoid", "exclude"}) {
            for (String v : first(q, k) == null ? new String[0] : first(q, k).split(",")) {
                avoid.add(v.equalsIgnoreCase("stairs") ? "steps" : v.toLowerCase());
            }
        }
        Set<String> roles = new HashSet<>();
        Collections.addAll(roles, first(q, "appUserRoleIds") == null ? new String[0] : first(q, "appUserRoleIds").split(","));
        JsonArray nodes = g.getAsJsonArray("nodes");
        List<List<double[]>> links = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            links.add(new ArrayList<>());
        }
        JsonArray edges = g.getAsJsonArray("edges");
        for (int e = 0; e < edges.size(); e++) {
            JsonObject edge = edges.get(e).getAsJsonObject();
            boolean allowed = !avoid.contains(str(edge, "highway"));
            if (edge.has("restrictions")) {
                boolean named = false;
                for (JsonElement role : edge.getAsJsonArray("restrictions")) {
                    named |= roles.contains(role.getAsString());
                }
                allowed &= named;
            }
            JsonArray ids = edge.getAsJsonArray("nodes");
            double wait = edge.has("waittime") ? edge.get("waittime").getAsDouble() : 0;
            for (int i = 0; allowed && i + 1 < ids.size(); i++) {
                int a = ids.get(i).getAsInt();
                int b = ids.get(i + 1).getAsInt();
                double d = distance(lat(nodes, a), lng(nodes, a), lat(nodes, b), lng(nodes, b));
                links.get(a).add(new double[] {b, d, wait, e});
                links.get(b).add(new double[] {a, d, wait, e});
            }
        }
        return links;
    }

    private static JsonObject measure(long value, String unit) {
        JsonObject m = new JsonObject();
        m.addProperty("value", value);
        m.addProperty("text", value + unit);
        return m;
    }

    private static double lat(JsonArray nodes, int i) {
        return nodes.get(i).getAsJsonArray().get(0).getAsDouble();
    }

    private static double lng(JsonArray nodes, int i) {
        return nodes.get(i).getAsJsonArray().get(1).getAsDouble();
    }

    private static int nearestNode(JsonArray nodes, String point) {
        String[] p = point.split(",");
        double lat = Double.parseDouble(p[0].trim());
        double lng = Double.parseDouble(p[1].trim());
        Integer floor = p.length > 2 ? (int) Double.parseDouble(p[2].trim()) : null;
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < nodes.size(); i++) {
            double d = distance(lat, lng, lat(nodes, i), lng(nodes, i));
            if ((floor == null || nodes.get(i).getAsJsonArray().get(2).getAsInt() == floor) && d < bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        if (best < 0) {
            throw new IllegalArgumentException("No graph node on the floor of " + point);
        }
        return best;
    }

    /**
     * Dijkstra from start: per node {metres, seconds waited, previous node, edge taken}, MAX_VALUE
     * metres where unreachable.
     */
    private static double[][] shortest(List<List<double[]>> links, int start) {
        double[][] best = new double[links.size()][];
        for (int i = 0; i < best.length; i++) {
            best[i] = new double[] {Double.MAX_VALUE, 0, -1, -1};
        }
        best[start] = new double[] {0, 0, -1, -1};
        Set<Integer> done = new HashSet<>();
        while (true) {
            int current = -1;
            for (int i = 0; i < best.length; i++) {
                if (!done.contains(i) && best[i][0] != Double.MAX_VALUE && (current < 0 || best[i][0] + best[i][1] < best[current][0] + best[current][1])) {
                    current = i;
                }
            }
            if (current < 0) {
                return best;
            }
            done.add(current);
            for (double[] link : links.get(current)) {
                int next = (int) link[0];
                double metres = best[current][0] + link[1];
                double wait = best[current][1] + link[2];
                if (metres + wait < best[next][0] + best[next][1]) {
                    best[next] = new double[] {metres, wait, current, link[3]};
                }
            }
        }
    }

    // ---- bookings ---------------------------------------------------------------------------

    private void booking(HttpExchange ex, String key, String what, String method, Map<String, List<String>> q) throws IOException {
        if (!solutionId.equals(key)) {
            send(ex, 403, "", "text/plain", null);
            return;
        }
        synchronized (bookings) {
            if (what.equals("bookable")) {
                JsonArray ids = new JsonArray();
                for (JsonObject l : bookable()) {
                    ids.add(str(l, "id"));
                }
                send(ex, 200, ids.toString(), "application/json", null);
            } else if (what.equals("available")) {
                available(ex, q);
            } else if (what.equals("userbookings") || what.equals("locationbookings")) {
                long from = time(first(q, "fromUtc"));
                long to = time(first(q, "toUtc"));
                String field = what.equals("userbookings") ? "userID" : "locationId";
                String value = first(q, what.equals("userbookings") ? "userId" : "locationId");
                JsonArray out = new JsonArray();
                for (JsonObject b : bookings.values()) {
                    if (value.equals(str(b, field)) && overlaps(b, from, to)) {
                        out.add(b);
                    }
                }
                send(ex, 200, out.toString(), "application/json", null);
            } else if (what.isEmpty() && method.equals("POST")) {
                perform(ex);
            } else if (what.isEmpty() && method.equals("DELETE")) {
                JsonObject b = bookings.get(first(q, "bookingId"));
                if (b == null || !str(b, "locationId").equals(first(q, "locationId"))) {
                    send(ex, 404, "Booking not found", "text/plain", null);
                } else {
                    bookings.remove(str(b, "id"));
                    send(ex, 200, b.toString(), "application/json", null);
                }
            } else {
                send(ex, 404, "", "text/plain", null);
            }
        }
    }

    private List<JsonObject> bookable() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement l : data.getAsJsonArray("locations")) {
            JsonObject p = l.getAsJsonObject().getAsJsonObject("properties");
            if (p.has("bookable") && p.get("bookable").getAsBoolean()) {
                out.add(l.getAsJsonObject());
            }
        }
        return out;
    }

    /** Bookable locations with no booking in the time span, narrowed by the optional filters. */
    private void available(HttpExchange ex, Map<String, List<String>> q) throws IOException {
        long from = time(first(q, "fromUtc"));
        long to = time(first(q, "toUtc"));
        JsonArray ids = new JsonArray();
        for (JsonObject l : bookable()) {
            JsonObject p = l.getAsJsonObject("properties");
            boolean match = matches(first(q, "venue"), str(p, "venue")) && matches(first(q, "building"), str(p, "building"))
                    && matches(first(q, "floor"), str(p, "floor")) && matches(first(q, "room"), str(l, "id"))
                    && (first(q, "locationType") == null || first(q, "locationType").equalsIgnoreCase(str(p, "type"))
                        || first(q, "locationType").equalsIgnoreCase(str(p, "locationType")))
                    && (first(q, "category") == null || p.getAsJsonObject("categories").has(first(q, "category")));
            for (JsonObject b : bookings.values()) {
                match &= !(str(l, "id").equals(str(b, "locationId")) && overlaps(b, from, to));
            }
            if (match) {
                ids.add(str(l, "id"));
            }
        }
        send(ex, 200, ids.toString(), "application/json", null);
    }

    /**
     * 404 for a location that is not bookable, 400 for an empty or reversed time span, 409 when
     * the location is already booked then; else the booking is kept under a new id, 201.
     */
    private void perform(HttpExchange ex) throws IOException {
        JsonObject b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String locationId = str(b, "locationId");
        boolean known = false;
        for (JsonObject l : bookable()) {
            known |= str(l, "id").equals(locationId);
        }
        long from = time(str(b, "fromUtc"));
        long to = time(str(b, "toUtc"));
        if (!known) {
            send(ex, 404, "Location " + locationId + " is not bookable", "text/plain", null);
            return;
        }
        if (from >= to) {
            send(ex, 400, "The booking must end after it starts", "text/plain", null);
            return;
        }
        for (JsonObject other : bookings.values()) {
            if (locationId.equals(str(other, "locationId")) && overlaps(other, from, to)) {
                send(ex, 409, "Location " + locationId + " is already booked then", "text/plain", null);
                return;
            }
        }
        b.addProperty("id", UUID.randomUUID().toString());
        b.addProperty("fromUtc", ISO.format(Instant.ofEpochMilli(from)));
        b.addProperty("toUtc", ISO.format(Instant.ofEpochMilli(to)));
        b.addProperty("managed", false);
        bookings.put(str(b, "id"), b);
        send(ex, 201, b.toString(), "application/json", null);
    }

    private static boolean overlaps(JsonObject booking, long from, long to) {
        return time(str(booking, "fromUtc")) < to && from < time(str(booking, "toUtc"));
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equalsIgnoreCase(value);
    }

    // ---- live data --------------------------------------------------------------------------

    /**
     * Changes a stored live state (or adds one) and stamps it now, as a sensor would; when the
     * setting quadarix.mqtt names a broker, the update is also published there on its topic.
     */
    public void updateLiveState(String locationId, String domainType, JsonObject properties) throws MqttException {
        JsonObject update;
        synchronized (data) {
            JsonArray states = data.getAsJsonObject("liveData").getAsJsonArray("states");
            JsonObject state = null;
            for (JsonElement s : states) {
                if (locationId.equals(str(s.getAsJsonObject(), "locationId")) && domainType.equals(str(s.getAsJsonObject(), "domainType"))) {
                    state = s.getAsJsonObject();
                }
            }
            if (state == null) {
                state = new JsonObject();
                state.addProperty("locationId", locationId);
                state.addProperty("domainType", domainType);
                states.add(state);
            }
            state.add("properties", properties);
            state.addProperty("timestamp", ISO.format(Instant.now()));
            update = liveUpdate(state);
        }
        String broker = System.getProperty("quadarix.mqtt");
        if (broker != null && update.has("topic")) {
            MqttClient client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
            client.connect();
            client.publish(update.get("topic").getAsString(), update.toString().getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
            client.close();
        }
    }

    private JsonObject liveUpdate(JsonObject state) {
        JsonObject u = new JsonObject();
        u.addProperty("id", str(state, "locationId"));
        u.addProperty("topic", topicOf(str(state, "locationId"), str(state, "domainType")));
        u.addProperty("originSourceId", solutionId);
        u.addProperty("domainType", str(state, "domainType"));
        u.add("properties", state.get("properties"));
        u.addProperty("timestamp", str(state, "timestamp"));
        return u;
    }

    /**
     * The topic of a live state: dataset/venue/building/floor/domainType/locationId, where the
     * dataset is the solution id and venue, building and floor are the ids (not the administrative
     * ids or the floor index) of the location's, as the SDK's building-wide subscriptions name them.
     */
    public String topicOf(String locationId, String domainType) {
        for (JsonElement l : data.getAsJsonArray("locations")) {
            JsonObject lo = l.getAsJsonObject();
            if (locationId.equals(str(lo, "id"))) {
                JsonObject p = lo.getAsJsonObject("properties");
                String venueId = str(venue(str(p, "venue")), "id");
                for (JsonElement b : byVenue(data.getAsJsonArray("buildings"), venueId)) {
                    JsonObject floor = b.getAsJsonObject().getAsJsonObject("floors").getAsJsonObject(str(p, "floor"));
                    if (str(b.getAsJsonObject(), "administrativeId").equals(str(p, "building")) && floor != null) {
                        return solutionId + "/" + venueId + "/" + str(b.getAsJsonObject(), "id") + "/" + str(floor, "id") + "/" + domainType + "/" + locationId;
                    }
                }
            }
        }
        return null;
    }

    /**
     * GET ?topic= one topic, POST {"topics":[…],"ifModifiedSince":…} several; MQTT wildcards (+, #)
     * are understood. 400 for no topic, 304 when states match but none changed since the time given.
     */
    private void liveState(HttpExchange ex, String method, Map<String, List<String>> q) throws IOException {
        List<String> topics = new ArrayList<>();
        String since;
        if (method.equals("POST")) {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement t : body.getAsJsonArray("topics")) {
                topics.add(t.getAsString());
            }
            since = str(body, "ifModifiedSince");
        } else {
            if (first(q, "topic") != null && !first(q, "topic").isEmpty()) {
                topics.add(first(q, "topic"));
            }
            since = first(q, "onlyModifiedSince");
        }
        if (topics.isEmpty()) {
            send(ex, 400, "No topic", "text/plain", null);
            return;
        }
        long sinceMs = since != null ? time(since) : Long.MIN_VALUE;
        JsonArray out = new JsonArray();
        int matched = 0;
        synchronized (data) {
            for (JsonElement s : data.getAsJsonObject("liveData").getAsJsonArray("states")) {
                JsonObject state = s.getAsJsonObject();
                String topic = topicOf(str(state, "locationId"), str(state, "domainType"));
                boolean match = false;
                for (String t : topics) {
                    match |= topic != null && topicMatches(t, topic);
                }
                if (!match) {
                    continue;
                }
                matched++;
                if (time(str(state, "timestamp")) > sinceMs) {
                    out.add(liveUpdate(state));
                }
            }
        }
        if (matched > 0 && out.size() == 0) {
            send(ex, 304, null, null, null);
        } else {
            send(ex, 200, out.toString(), "application/json", null);
        }
    }

    static boolean topicMatches(String filter, String topic) {
        String[] f = filter.split("/");
        String[] t = topic.split("/");
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("#")) {
                return true;
            }
            if (i >= t.length || !f[i].equals("+") && !f[i].equals(t[i])) {
                return false;
            }
        }
        return f.length == t.length;
    }

    /** The domain types the key's data set has live data for; 404 for another key. */
    private void liveDetails(HttpExchange ex, String key) throws IOException {
        if (!solutionId.equals(key)) {
            send(ex, 404, "", "text/plain", null);
            return;
        }
        Set<String> types = new LinkedHashSet<>();
        synchronized (data) {
            for (JsonElement s : data.getAsJsonObject("liveData").getAsJsonArray("states")) {
                types.add(str(s.getAsJsonObject(), "domainType"));
            }
        }
        JsonObject o = new JsonObject();
        o.add("domainTypes", new Gson().toJsonTree(types));
        send(ex, 200, o.toString(), "application/json", null);
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static void send(HttpExchange ex, int code, Object body, String type, Long lastModified) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (lastModified != null) {
            ex.getResponseHeaders().set("Last-Modified",
                    DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastModified), ZoneOffset.UTC)));
        }
        boolean empty = code == 304 || code == 204 || bytes.length == 0;
        ex.sendResponseHeaders(code, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Query parameters; '+' is kept as it is (times with an offset and MQTT wildcards carry one). */
    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long parseHttpDate(String s) {
        try {
            return ZonedDateTime.parse(s, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    /** An ISO 8601 time, with or without offset and fraction, in ms. */
    private static long time(String s) {
        if (s == null) {
            throw new IllegalArgumentException("missing time");
        }
        try {
            return OffsetDateTime.parse(s.trim()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return Instant.parse(s.trim()).toEpochMilli();
        }
    }

    private static int indexOf(List<String> values, String value) {
        if (!values.contains(value)) {
            values.add(value);
        }
        return values.indexOf(value);
    }

    private static JsonArray array(long... values) {
        JsonArray a = new JsonArray();
        for (long v : values) {
            a.add(v);
        }
        return a;
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}

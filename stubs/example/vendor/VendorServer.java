// Stands in for the vendor's servers (api, static/storage config, app log) that the app's *.vendor.example addresses name.
package example.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for every vendor host: https on port 443 and http on port 80 of one loopback address
 * (system property {@code vendor.address}, default 127.0.0.1; the build maps the host names to it in
 * the JVM's hosts file). Answers come from the request and the data file ({@code vendor.data}).
 * Uploaded files and posted logs are kept and served back at the URLs the answers give;
 * {@code GET /_requests} on any host lists the requests received so far (each with the URLs its files
 * were kept at, by part name, under "stored").
 */
public final class VendorServer {

    public static final String RUNNING = "vendor.server.running";

    private final JSONObject data;
    private final String address;
    private final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileTypes = new LinkedHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<String> payments = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public VendorServer(JSONObject data, String address) {
        this.data = data;
        this.address = address;
    }

    /**
     * Starts the server once per JVM (test classes run in several class loaders: the first start binds
     * the ports, later calls find it running). Properties: vendor.address, vendor.data, vendor.keystore.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty(RUNNING) != null) return;
        String address = System.getProperty("vendor.address", "127.0.0.1");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("vendor.data", "stubs/example/vendor/vendor-data.json"))), StandardCharsets.UTF_8));
        VendorServer server = new VendorServer(data, address);
        server.listen(System.getProperty("vendor.keystore", "target/vendor/server.p12"), 443, 80);
        System.setProperty(RUNNING, address);
    }

    /** Run alone: java -Dvendor.address=... -Dvendor.data=... -Dvendor.keystore=... example.vendor.VendorServer */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("vendor server on " + System.getProperty(RUNNING) + " ports 443 and 80");
    }

    public void listen(String keyStore, int httpsPort, int httpPort) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        InetAddress bind = InetAddress.getByAddress(addressBytes(address));
        try {
            https = HttpsServer.create(new InetSocketAddress(bind, httpsPort), 0);
            http = HttpServer.create(new InetSocketAddress(bind, httpPort), 0);
        } catch (BindException e) {
            if (https != null) https.stop(0);
            throw new BindException("vendor server: " + address + " ports " + httpsPort + "/" + httpPort
                    + " are taken (another run? pick another -Dvendor.address=127.0.0.x)");
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "vendor-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    private static byte[] addressBytes(String dotted) {
        String[] parts = dotted.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) bytes[i] = (byte) Integer.parseInt(parts[i]);
        return bytes;
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Request {
        String method, host, path, scheme;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final JSONObject stored = new JSONObject();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static final class Part {
        String name, fileName, type;
        byte[] bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = parse(exchange);
            if (!request.path.equals("/_requests")) record(request);
            answer = route(request);
        } catch (Exception e) {
            answer = json(500, envelope(500, "server error: " + e, null));
        }
        exchange.getResponseHeaders().add("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private synchronized void record(Request request) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("method", request.method);
        entry.put("url", request.scheme + "://" + request.host + request.path);
        entry.put("params", new JSONObject(request.params));
        JSONArray parts = new JSONArray();
        for (String name : request.parts.keySet()) parts.put(name);
        entry.put("files", parts);
        entry.put("stored", request.stored);
        requests.add(entry);
    }

    private Answer route(Request r) throws Exception {
        String host = r.host;
        String path = r.path;
        if (path.equals("/_requests")) {
            synchronized (this) {
                return json(200, new JSONArray(requests).toString());
            }
        }
        if (path.startsWith("/files/")) return file(path.substring("/files/".length()));
        if (host.startsWith("app-log.")) {
            if (path.equals("/logger/add")) return storeLog("app", r);
            if (path.startsWith("/logger/log/")) return log(path.substring("/logger/log/".length()));
            if (path.equals("/logger/list")) {
                synchronized (this) {
                    return json(200, new JSONArray(logs).toString());
                }
            }
        }
        if (host.startsWith("eu-static.") || host.startsWith("eu-storage.")) return config(path);
        if (host.contains("api.")) return api(r);
        return json(404, envelope(404, "no such address: " + host + path, null));
    }

    // ---------------------------------------------------------------- fixed config URLs

    private Answer config(String path) throws JSONException {
        switch (path) {
            case "/city/beacom_status.js":
                return json(200, new JSONObject().put("status", data.getInt("beaconStatus")).toString());
            case "/city/beaconRssiForAndroid.js":
                return json(200, new JSONObject().put("rssi", data.getInt("beaconRssi")).toString());
            case "/AppNeedChangeIcon/operator.js":
                return json(200, new JSONObject().put("isChange", data.getInt("iconChange")).toString());
            case "/AppHtml5Config/h5config.js":
                return json(200, data.getJSONArray("h5Servers").toString());
            // The licence server refuses every copy: kill switch and expiry both say "stop".
            case "/operator/app_checker.js":
                return json(200, data.getJSONObject("licenceRefusal").getJSONObject("app_checker").toString());
            case "/appBreaker/partner.js":
                return json(200, data.getJSONObject("licenceRefusal").getJSONObject("partner").toString());
            default:
                return json(404, "{}");
        }
    }

    // ---------------------------------------------------------------- signed API

    private Answer api(Request r) throws Exception {
        String t = r.get("t");
        String endpoint = r.path.startsWith("/api/") ? r.path.substring(5) : r.path;
        switch (t) {
            case "geonear":
                return vehicles(r, vehicleTypeOf(endpoint));
            case "racklist":
            case "station_list":
                return racks(r, data.getJSONArray("racks"), r.get("vehicle_type"));
            case "wheelchair_racklist":
                return racks(r, data.getJSONArray("wheelchairs"), "");
            case "fences":
                return fences(r);
            case "map.route":
                return directions(r);
            case "map.search":
            case "map.poi":
                return places(r);
            case "get_account_client_and_region":
                return region(r);
            case "version_check":
                return versionCheck(r);
            case "config_by_field":
                return configByField(r);
            case "charge_sca":
            case "scoot_ekick_vip_charge_sca":
            case "charge":
                return charge(r);
            case "hyperpay_payment_revice":
                return paymentResult(r);
            case "update":
            case "upload":
            case "uploadauthenticationimage":
                return storeUpload(r, "file");
            case "driver_verify":
                return driverVerify(r);
            case "order_picture_upload":
                return orderPicture(r);
            case "admin_oplog_needlogin":
                return storeLog("oplog", r);
            default:
                if (t.contains("screen")) return picture(r, "screen");
                if (t.contains("ad")) return picture(r, "ad");
                return json(400, envelope(400, "unknown t: " + t, null));
        }
    }

    private static String vehicleTypeOf(String endpoint) {
        switch (endpoint) {
            case "native":
                return "motorCycle";
            case "public":
                return "ekickscooter";
            case "return":
                return "ebike";
            default:
                return "bikeCycle";
        }
    }

    /** Vehicles of the endpoint's type within "distance" metres of lat/lng and/or inside "bounds". */
    private Answer vehicles(Request r, String type) throws JSONException {
        Area area = Area.of(r);
        if (area == null) return json(400, envelope(400, "lat/lng or bounds required", null));
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray("vehicles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            if (v.getString("type").equals(type) && area.contains(v.getDouble("latitude"), v.getDouble("longitude"))) {
                out.put(new JSONObject(v.toString()));
            }
        }
        return json(200, envelope(0, "ok", out));
    }

    private Answer racks(Request r, JSONArray all, String vehicleType) throws JSONException {
        Area area = Area.of(r);
        if (area == null) return json(400, envelope(400, "bounds required", null));
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject rack = all.getJSONObject(i);
            boolean typeOk = vehicleType.isEmpty() || String.valueOf(rack.getInt("vehicle_type")).equals(vehicleType);
            if (typeOk && area.contains(rack.getDouble("latitude"), rack.getDouble("longitude"))) {
                out.put(new JSONObject(rack.toString()));
            }
        }
        return json(200, envelope(0, "ok", out));
    }

    private Answer fences(Request r) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray("geofences");
        for (int i = 0; i < all.length(); i++) {
            JSONObject fence = all.getJSONObject(i);
            if (String.valueOf(fence.getInt("vehicle_type")).equals(r.get("vehicle_type"))) out.put(fence);
        }
        return json(200, envelope(0, "ok", out));
    }

    /** A straight route from "lat,lng" to "lat,lng", in the directions shape (encoded polyline, bounds, leg). */
    private Answer directions(Request r) throws JSONException {
        double[] from = latLng(r.get("from"));
        double[] to = latLng(r.get("to"));
        if (from == null || to == null) return json(400, envelope(400, "from and to required", null));
        // Google Directions measures a route along roads, but this distance is the great-circle
        // length between the two points, so the leg's metres, text and minutes all follow the
        // straight line.
        int metres = (int) Math.round(distance(from[0], from[1], to[0], to[1]));
        JSONObject route = new JSONObject();
        route.put("overview_polyline", new JSONObject().put("points",
                encodePolyline(new double[][]{from, {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2}, to})));
        route.put("bounds", new JSONObject()
                .put("northeast", new JSONObject().put("lat", Math.max(from[0], to[0])).put("lng", Math.max(from[1], to[1])))
                .put("southwest", new JSONObject().put("lat", Math.min(from[0], to[0])).put("lng", Math.min(from[1], to[1]))));
        JSONObject leg = new JSONObject();
        leg.put("distance", new JSONObject().put("value", metres).put("text", metres >= 1000
                ? String.format(Locale.US, "%.1f km", metres / 1000.0) : metres + " m"));
        // The travel time is not routed. It is the straight-line metres at a fixed 75 m per
        // minute, rounded and never below one minute. For example, 1500 m gives 20 min (1200 s),
        // and 30 m gives 1 min.
        int minutes = Math.max(1, (int) Math.round(metres / 75.0)); // walking, 4.5 km/h
        leg.put("duration", new JSONObject().put("value", minutes * 60).put("text", minutes + " min"));
        // Google gives the destination's geocoded address, but this end_address is the
        // display_name of the nearest entry in the data file's places, or "" when that list is
        // empty.
        leg.put("end_address", nearestPlace(to[0], to[1]));
        route.put("legs", new JSONArray().put(leg));
        JSONObject result = new JSONObject().put("routes", new JSONArray().put(route)).put("map", r.get("map"));
        return json(200, envelope(0, "ok", result));
    }

    private String nearestPlace(double lat, double lng) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double d = distance(lat, lng, place.getDouble("lat"), place.getDouble("lon"));
            if (d < bestDistance) {
                bestDistance = d;
                best = place.getString("display_name");
            }
        }
        return best;
    }

    /** Places whose name contains the words of "q" (or "query"/"keyword"). */
    private Answer places(Request r) throws JSONException {
        String query = r.get("q");
        if (query.isEmpty()) query = r.get("query");
        if (query.isEmpty()) query = r.get("keyword");
        JSONArray out = new JSONArray();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (!query.isEmpty() && place.getString("display_name").toLowerCase(Locale.ROOT)
                    .contains(query.toLowerCase(Locale.ROOT))) {
                out.put(place);
            }
        }
        return json(200, envelope(0, "ok", out));
    }

    /** The region holding the user's lat/lng; without a position, the "no region" entry. */
    private Answer region(Request r) throws JSONException {
        JSONObject found = data.getJSONObject("defaultRegion");
        double[] at = latLng(r.get("lat") + "," + r.get("lng"));
        if (at != null) {
            JSONArray regions = data.getJSONArray("regions");
            for (int i = 0; i < regions.length(); i++) {
                JSONObject region = regions.getJSONObject(i);
                if (at[0] >= region.getDouble("south") && at[0] <= region.getDouble("north")
                        && at[1] >= region.getDouble("west") && at[1] <= region.getDouble("east")) {
                    found = region;
                }
            }
        }
        return json(200, envelope(0, "ok", new JSONObject()
                .put("region_id", found.getString("region_id")).put("client_id", found.getString("client_id"))));
    }

    private Answer versionCheck(Request r) throws JSONException {
        JSONObject update = data.getJSONObject("appUpdate");
        boolean older = compareVersions(r.get("app_version"), update.getString("latest_version")) < 0;
        JSONObject out = new JSONObject()
                .put("latest_version", update.getString("latest_version"))
                .put("update_type", older ? update.getInt("update_type") : 0)
                .put("update_msg", older ? update.getString("update_msg") : "");
        return json(200, envelope(0, "ok", out));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Answer configByField(Request r) throws JSONException {
        JSONObject config = data.getJSONObject("paymentConfig");
        String field = r.get("p");
        if (!config.has(field)) return json(200, envelope(1, "no such field: " + field, null));
        return json(200, envelope(0, "ok", new JSONObject().put(field, config.getJSONObject(field))));
    }

    private Answer charge(Request r) throws JSONException {
        double amount;
        try {
            amount = Double.parseDouble(r.get("amount"));
        } catch (NumberFormatException e) {
            return json(200, envelope(1, "invalid amount", null));
        }
        if (amount <= 0) return json(200, envelope(1, "invalid amount", null));
        String serial;
        synchronized (this) {
            payments.add(r.get("t") + ":" + amount);
            serial = "SN" + (1000 + payments.size());
        }
        JSONObject out = new JSONObject()
                .put("serial_no", serial)
                .put("amount", amount)
                .put("channel", r.get("channel"))
                .put("revice_url", data.getString("paymentReviceUrl"))
                .put("responseData", new JSONObject().put("id", "checkout-" + serial));
        return json(200, envelope(0, "ok", out));
    }

    private synchronized Answer paymentResult(Request r) throws JSONException {
        String id = r.get("id");
        String serial = id.startsWith("checkout-") ? id.substring("checkout-".length()) : id;
        int index = serial.startsWith("SN") ? Integer.parseInt(serial.substring(2)) - 1001 : -1;
        if (index < 0 || index >= payments.size()) return json(200, envelope(1, "unknown payment " + id, null));
        // No payment is taken or checked here. Any serial this server has issued since it started,
        // with or without the "checkout-" prefix, is answered as "paid". For example,
        // "checkout-SN1001" maps to index 0 and is found after one charge.
        return json(200, envelope(0, "ok", new JSONObject().put("serial_no", serial).put("status", "paid")));
    }

    private Answer storeUpload(Request r, String field) throws JSONException {
        Part part = r.parts.get(field);
        if (part == null) return json(400, envelope(400, "file required", null));
        return json(200, envelope(0, "ok", store(r, part)));
    }

    private Answer driverVerify(Request r) throws JSONException {
        String type = r.get("identity_type");
        String[] needed = type.equals("Passport")
                ? new String[]{"front_image", "back_image", "identity_image", "live_photo"}
                : new String[]{"front_image", "back_image", "identity_image", "identity_back_image", "live_photo"};
        JSONObject urls = new JSONObject();
        for (String name : needed) {
            Part part = r.parts.get(name);
            if (part == null) return json(200, envelope(1, name + " missing", null));
            urls.put(name, store(r, part));
        }
        return json(200, envelope(0, "ok", urls));
    }

    private Answer orderPicture(Request r) throws JSONException {
        if (r.get("serial_no").isEmpty()) return json(400, envelope(400, "serial_no required", null));
        Part part = r.parts.get("file");
        if (part == null) return json(200, envelope(1, "picture missing", null));
        return json(200, envelope(0, "ok", store(r, part)));
    }

    private synchronized String store(Request r, Part part) {
        String name = (files.size() + 1) + "-" + (part.fileName == null || part.fileName.isEmpty() ? "upload" : part.fileName)
                .replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, part.bytes);
        fileTypes.put(name, part.type == null ? "application/octet-stream" : part.type);
        String url = r.scheme + "://" + r.host + "/files/" + name;
        try {
            r.stored.put(part.name, url);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    private synchronized Answer file(String name) {
        byte[] bytes = files.get(name);
        if (bytes == null) return json(404, "{}");
        return new Answer(200, fileTypes.get(name), bytes);
    }

    private Answer storeLog(String kind, Request r) throws JSONException {
        JSONObject entry = new JSONObject(r.params);
        entry.put("kind", kind);
        String url;
        synchronized (this) {
            logs.add(entry);
            url = r.scheme + "://" + r.host + "/logger/log/" + logs.size();
            if (!r.host.startsWith("app-log.")) url = "https://app-log." + r.host.substring(r.host.indexOf("vendor.")) + "/logger/log/" + logs.size();
        }
        return json(200, envelope(0, "ok", new JSONObject().put("url", url)));
    }

    private synchronized Answer log(String number) {
        int index;
        try {
            index = Integer.parseInt(number) - 1;
        } catch (NumberFormatException e) {
            return json(404, "{}");
        }
        if (index < 0 || index >= logs.size()) return json(404, "{}");
        return json(200, logs.get(index).toString());
    }

    /** A plain image of the data file's size and colour for the screen-saver or ad page. */
    private Answer picture(Request r, String kind) throws Exception {
        JSONObject spec = data.getJSONObject("pictures").getJSONObject(kind);
        String name = kind + "-" + spec.getString("picture_id") + ".png";
        synchronized (this) {
            if (!files.containsKey(name)) {
                BufferedImage image = new BufferedImage(spec.getInt("width"), spec.getInt("height"), BufferedImage.TYPE_INT_RGB);
                int rgb = Color.decode(spec.getString("color")).getRGB();
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                files.put(name, png.toByteArray());
                fileTypes.put(name, "image/png");
            }
        }
        JSONObject out = new JSONObject()
                .put("picture_id", spec.getString("picture_id"))
                .put("picture_url", r.scheme + "://" + r.host + "/files/" + name);
        return json(200, envelope(0, "ok", out));
    }

    // ---------------------------------------------------------------- geometry

    /** Where to look: a circle (lat, lng, distance in metres, default 1000) and/or bounds "swLat,swLng;neLat,neLng". */
    private static final class Area {
        double[] centre;
        double radius;
        double[] sw, ne;

        static Area of(Request r) {
            Area area = new Area();
            area.centre = latLng(r.get("lat") + "," + r.get("lng"));
            area.radius = r.get("distance").isEmpty() ? 1000 : Double.parseDouble(r.get("distance"));
            String[] corners = r.get("bounds").split(";");
            if (corners.length == 2) {
                area.sw = latLng(corners[0]);
                area.ne = latLng(corners[1]);
            }
            if (area.centre == null && (area.sw == null || area.ne == null)) return null;
            return area;
        }

        boolean contains(double lat, double lng) {
            if (centre != null && distance(centre[0], centre[1], lat, lng) > radius) return false;
            if (sw != null && ne != null) {
                return lat >= sw[0] && lat <= ne[0] && lng >= sw[1] && lng <= ne[1];
            }
            return true;
        }
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Google's encoded polyline format. */
    static String encodePolyline(double[][] points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static String envelope(int errcode, String message, Object payload) {
        try {
            JSONObject out = new JSONObject().put("errcode", errcode).put("message", message);
            if (payload != null) out.put("data", payload);
            return out.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer json(int status, String body) {
        return new Answer(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.scheme = exchange instanceof HttpsExchange ? "https" : "http";
        String host = exchange.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        r.path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
        return r;
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, marker, 0);
        while (at >= 0) {
            int start = at + marker.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(body, marker, headerEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the marker
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                Part part = new Part();
                part.name = name;
                part.fileName = fileName;
                part.bytes = content;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) part.type = line.substring(13).trim();
                }
                r.parts.put(name, part);
            } else if (name != null) {
                r.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

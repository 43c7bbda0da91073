/*
 * Stand-in for the county's business service (search.htm, get_violations.htm, get_cities.htm,
 * get_businesses.htm) and its keys service (get_value.ws), which can't be had here. It serves both
 * on a loopback port from a data file (stubs/server/data.json by default) and does the work:
 * filters, great-circle distances, paging, violations by inspection, keys by name.
 */
package countyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class CountyServer {

    public static final int PAGE_SIZE = 10;
    private static final double EARTH_RADIUS_MILES = 3958.8;

    /** {"businesses": [record with inspections and their violations...], "keys": {K: value}} */
    public final JSONObject data;

    public CountyServer() throws IOException, JSONException {
        this("stubs/server/data.json");
    }

    public CountyServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
    }

    /** Starts on a free loopback port; returns the scheme and host to point the app at. */
    public String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.endsWith("/businesses/search.htm")) {
                body = search(form).toString();
            } else if (path.endsWith("/businesses/get_violations.htm")) {
                body = violations(query.get("business_id"), query.get("insp_date")).toString();
            } else if (path.endsWith("/businesses/get_cities.htm")) {
                body = cities().toString();
            } else if (path.endsWith("/businesses/get_businesses.htm")) {
                body = byIds(form).toString();
            } else if (path.endsWith("/keys/get_value.ws") && data.getJSONObject("keys").has(query.get("key"))) {
                body = data.getJSONObject("keys").getJSONObject(query.get("key")).toString();
            } else {
                status = 404;
                body = "{\"error\": \"not found\"}";
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"error\": \"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Records matching every given field, within miles of lat/lng when both are given, nearest first. */
    private JSONObject search(Map<String, String> form) throws JSONException {
        String name = form.getOrDefault("business_name", "").toLowerCase(Locale.US);
        String address = form.getOrDefault("address", "").toLowerCase(Locale.US);
        String city = form.getOrDefault("city", "");
        String status = form.getOrDefault("status", "").toLowerCase(Locale.US);
        String miles = form.getOrDefault("miles", "");
        int page = Integer.parseInt(form.getOrDefault("page_number", "1"));
        List<JSONObject> matches = new ArrayList<>();
        JSONArray all = data.getJSONArray("businesses");
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = answer(all.getJSONObject(i), form);
            boolean statusMatches = status.equals("food_safety_award")
                    ? record.optString("food_safety_award").equals("YES")
                    : record.getString("status").toLowerCase(Locale.US).startsWith(status);
            if (record.getString("name").toLowerCase(Locale.US).contains(name)
                    && record.getString("address").toLowerCase(Locale.US).contains(address)
                    && (city.isEmpty() || record.getString("city").equalsIgnoreCase(city))
                    && statusMatches
                    && (miles.isEmpty() || !form.containsKey("lat")
                        || record.optDouble("distance", Double.MAX_VALUE) <= Double.parseDouble(miles))) {
                matches.add(record);
            }
        }
        // Nearest first; records without a distance keep their order at the end.
        matches.sort(Comparator.comparingDouble(r -> r.optDouble("distance", Double.MAX_VALUE)));
        int from = Math.min((page - 1) * PAGE_SIZE, matches.size());
        int to = Math.min(from + PAGE_SIZE, matches.size());
        return new JSONObject()
                .put("result", new JSONArray(matches.subList(from, to)))
                .put("has_more", to < matches.size());
    }

    /** The records whose ids are given as business_ids[0], business_ids[1], ... */
    private JSONObject byIds(Map<String, String> form) throws JSONException {
        TreeSet<String> ids = new TreeSet<>();
        form.forEach((field, value) -> {
            if (field.startsWith("business_ids[")) {
                ids.add(value);
            }
        });
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("businesses");
        for (int i = 0; i < all.length(); i++) {
            if (ids.contains(all.getJSONObject(i).getString("business_id"))) {
                result.put(answer(all.getJSONObject(i), form));
            }
        }
        return new JSONObject().put("result", result);
    }

    /**
     * A record as the service sends it: inspections without their violations, each with the
     * business id, and the distance in miles from lat/lng when both are given and the record has
     * coordinates.
     */
    private static JSONObject answer(JSONObject stored, Map<String, String> form) throws JSONException {
        JSONObject record = new JSONObject(stored.toString());
        JSONArray inspections = record.getJSONArray("inspections");
        for (int i = 0; i < inspections.length(); i++) {
            inspections.getJSONObject(i).remove("violations");
            inspections.getJSONObject(i).put("business_id", record.getString("business_id"));
        }
        double lat = record.optDouble("lat");
        double lng = record.optDouble("long");
        if (form.containsKey("lat") && form.containsKey("lng") && !Double.isNaN(lat) && !Double.isNaN(lng)) {
            double distance = distanceMiles(Double.parseDouble(form.get("lat")), Double.parseDouble(form.get("lng")), lat, lng);
            record.put("distance", String.format(Locale.US, "%.2f", distance));
        }
        return record;
    }

    /** Great-circle distance by the haversine formula. */
    static double distanceMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }

    private JSONArray violations(String businessId, String inspectionDate) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("businesses");
        for (int i = 0; i < all.length(); i++) {
            if (!all.getJSONObject(i).getString("business_id").equals(businessId)) {
                continue;
            }
            JSONArray inspections = all.getJSONObject(i).getJSONArray("inspections");
            for (int j = 0; j < inspections.length(); j++) {
                if (inspections.getJSONObject(j).getString("insp_date").equals(inspectionDate)) {
                    JSONArray found = inspections.getJSONObject(j).getJSONArray("violations");
                    for (int k = 0; k < found.length(); k++) {
                        // A violation keeps its own insp_date, spelled as the records have it.
                        JSONObject violation = new JSONObject(found.getJSONObject(k).toString()).put("business_id", businessId);
                        result.put(violation.has("insp_date") ? violation : violation.put("insp_date", inspectionDate));
                    }
                }
            }
        }
        return result;
    }

    private JSONArray cities() throws JSONException {
        TreeSet<String> cities = new TreeSet<>();
        JSONArray all = data.getJSONArray("businesses");
        for (int i = 0; i < all.length(); i++) {
            cities.add(all.getJSONObject(i).getString("city"));
        }
        return new JSONArray(cities);
    }
}

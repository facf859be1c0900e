// Loopback web stand-in for the outside web services the app calls: Places nearby search and
// details (the Google Places web service), current weather and forecasts (the OpenWeatherMap
// service) and the push send call (Batch's transactional API). One JDK HttpServer on 127.0.0.1
// serves all three; every answer is computed from the request and the data files
// (stubs/places.json through PlacesData, stubs/weather.json or the file named by the system
// property layers.weather.data). The app reads the three hosts from the system properties
// layers.places.host, layers.weather.host and layers.push.host; pointAppAtMe() sets them.
package com.lorbefen.layers.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers Places, weather and push-send requests over HTTP on the loopback interface from fixed
 * data files rather than live services. Places come from PlacesData. Every weather figure is
 * computed from the nearest area in the weather file, the day and a hash-based noise, so the same
 * area, day and instant always give the same answer. Pushes are only kept in the list that
 * pushes() returns and are never delivered.
 */
public final class WebStandIn {

    /** One push received on the transactional send call. */
    public static final class Push {
        public final String apiKey, restKey, groupId, title, body, deeplink, json;
        public final List<String> customIds;
        public final String token;

        Push(String apiKey, String restKey, JSONObject o, String token) {
            this.apiKey = apiKey;
            this.restKey = restKey;
            this.json = o.toString();
            this.groupId = o.optString("group_id", null);
            JSONObject message = o.optJSONObject("message");
            this.title = message != null ? message.optString("title", null) : null;
            this.body = message != null ? message.optString("body", null) : null;
            this.deeplink = o.optString("deeplink", null);
            List<String> ids = new ArrayList<>();
            JSONObject recipients = o.optJSONObject("recipients");
            JSONArray a = recipients != null ? recipients.optJSONArray("custom_ids") : null;
            if (a != null) {
                for (int i = 0; i < a.length(); i++) ids.add(a.optString(i));
            }
            this.customIds = Collections.unmodifiableList(ids);
            this.token = token;
        }

        @Override
        public String toString() {
            return "Push{to=" + customIds + ", title=" + title + ", body=" + body + ", deeplink=" + deeplink + "}";
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static final List<Push> PUSHES = new ArrayList<>();
    private static JSONObject weather;

    private WebStandIn() {
    }

    /** Starts the server on a free port of 127.0.0.1 (once) and returns the port. */
    public static synchronized int start() {
        if (server != null) return server.getAddress().getPort();
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/maps/api/place/", new Handler() {
                @Override
                JSONObject answer(String path, Map<String, String> q, HttpExchange ex, int[] status) throws Exception {
                    if (path.equals("/maps/api/place/nearbysearch/json")) return nearbySearch(q);
                    if (path.equals("/maps/api/place/details/json")) return details(q);
                    return null;
                }
            });
            s.createContext("/data/2.5/", new Handler() {
                @Override
                JSONObject answer(String path, Map<String, String> q, HttpExchange ex, int[] status) throws Exception {
                    if (path.equals("/data/2.5/weather")) return currentWeather(q, status);
                    if (path.equals("/data/2.5/forecast/daily")) return dailyForecast(q, status);
                    if (path.equals("/data/2.5/forecast")) return threeHourForecast(q, status);
                    return null;
                }
            });
            s.createContext("/1.1/", new Handler() {
                @Override
                JSONObject answer(String path, Map<String, String> q, HttpExchange ex, int[] status) throws Exception {
                    String[] parts = path.split("/"); // "", "1.1", key, "transactional", "send"
                    if (parts.length == 5 && parts[3].equals("transactional") && parts[4].equals("send")) {
                        return pushSend(parts[2], ex, status);
                    }
                    return null;
                }
            });
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "web-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            // The server's dispatcher thread takes the daemon flag of the thread that starts it,
            // so a daemon thread starts it: the stand-in never keeps the JVM alive.
            Thread starter = new Thread(s::start, "web-stand-in-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            return s.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the web stand-in", e);
        }
    }

    /**
     * Starts the server and points the app at it: sets layers.places.host, layers.weather.host and
     * layers.push.host to http://127.0.0.1:port. Returns the port.
     */
    public static synchronized int pointAppAtMe() {
        String base = baseUrl();
        System.setProperty("layers.places.host", base);
        System.setProperty("layers.weather.host", base);
        System.setProperty("layers.push.host", base);
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port (starts the server if needed). */
    public static String baseUrl() {
        return "http://127.0.0.1:" + start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The pushes received so far, oldest first. */
    public static List<Push> pushes() {
        synchronized (PUSHES) {
            return new ArrayList<>(PUSHES);
        }
    }

    public static void clearPushes() {
        synchronized (PUSHES) {
            PUSHES.clear();
        }
    }

    // ---------------------------------------------------------------- Places

    private static final int MAX_RESULTS = 20;
    private static final double MAX_RADIUS = 50000;

    /**
     * location=lat,lng and either radius=metres (ranked by rating) or rankby=distance (ranked by
     * distance, within 50 km, needing keyword, name or type); type (or legacy types, '|'-separated)
     * must be one of a place's types; keyword (or name) must occur in its name, address, types or
     * keywords, letters and digits only, case and accents ignored. At most 20 results.
     */
    static JSONObject nearbySearch(Map<String, String> q) throws JSONException {
        // No key parameter is read, so a request without an API key is still answered, while the
        // real Places web service refuses it with REQUEST_DENIED.
        double[] at = latLng(q.get("location"));
        String type = q.containsKey("type") ? q.get("type") : q.get("types");
        String keyword = q.containsKey("keyword") ? q.get("keyword") : q.get("name");
        boolean byDistance = "distance".equals(q.get("rankby"));
        String radiusText = q.get("radius");
        if (at == null) return status("INVALID_REQUEST", "Invalid request. Missing the 'location' parameter.");
        if (byDistance && radiusText != null) {
            return status("INVALID_REQUEST", "Invalid request. rankby=distance cannot be used with radius.");
        }
        if (byDistance && isEmpty(type) && isEmpty(keyword)) {
            return status("INVALID_REQUEST", "Invalid request. rankby=distance needs keyword, name or type.");
        }
        if (!byDistance && radiusText == null) {
            return status("INVALID_REQUEST", "Invalid request. Missing the 'radius' parameter.");
        }
        double radius;
        try {
            radius = byDistance ? MAX_RADIUS : Math.min(MAX_RADIUS, Double.parseDouble(radiusText));
        } catch (NumberFormatException e) {
            return status("INVALID_REQUEST", "Invalid request. Invalid 'radius' parameter.");
        }
        final Map<PlacesData.Entry, Double> distances = new HashMap<>();
        List<PlacesData.Entry> found = new ArrayList<>();
        for (PlacesData.Entry e : PlacesData.all()) {
            double d = PlacesData.distance(at[0], at[1], e.lat, e.lng);
            if (d > radius) continue;
            if (!isEmpty(type) && !hasAnyType(e, type)) continue;
            if (!isEmpty(keyword) && !e.mentions(keyword)) continue;
            distances.put(e, d);
            found.add(e);
        }
        Comparator<PlacesData.Entry> order = byDistance
                ? Comparator.comparingDouble(distances::get)
                : Comparator.comparingDouble((PlacesData.Entry e) -> -e.rating).thenComparingDouble(distances::get);
        found.sort(order);
        ZonedDateTime now = ZonedDateTime.now();
        JSONArray results = new JSONArray();
        // This gives at most 20 results and never a next_page_token. The real nearby search
        // returns up to 20 per page and reaches further pages through that token.
        for (PlacesData.Entry e : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
            JSONObject r = new JSONObject();
            r.put("place_id", e.placeId);
            r.put("name", e.name);
            r.put("vicinity", e.vicinity);
            r.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", e.lat).put("lng", e.lng)));
            r.put("types", new JSONArray(e.types));
            if (e.rating > 0) r.put("rating", e.rating);
            if (e.hours != null) r.put("opening_hours", new JSONObject().put("open_now", e.isOpenAt(now)));
            // Every place is reported as operational here, while the real service can also report
            // places that are closed temporarily or for good.
            r.put("business_status", "OPERATIONAL");
            results.put(r);
        }
        JSONObject answer = new JSONObject();
        answer.put("html_attributions", new JSONArray());
        answer.put("results", results);
        answer.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
        return answer;
    }

    /** placeid (or place_id): the place's address, phones, web site, map url and open_now. */
    static JSONObject details(Map<String, String> q) throws JSONException {
        String id = q.containsKey("placeid") ? q.get("placeid") : q.get("place_id");
        if (isEmpty(id)) return status("INVALID_REQUEST", "Invalid request. Missing the 'place_id' parameter.");
        PlacesData.Entry e = PlacesData.byId(id);
        if (e == null) return status("NOT_FOUND", null);
        // The fields parameter is ignored, so the same set of fields comes back whatever the
        // request asks for. The real details call returns only the requested fields when fields is
        // given.
        JSONObject r = new JSONObject();
        r.put("place_id", e.placeId);
        r.put("name", e.name);
        r.put("formatted_address", e.address);
        r.put("vicinity", e.vicinity);
        r.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", e.lat).put("lng", e.lng)));
        r.put("types", new JSONArray(e.types));
        if (e.phone != null) {
            r.put("international_phone_number", e.phone);
            r.put("formatted_phone_number", e.phone.startsWith("+33 ") ? "0" + e.phone.substring(4) : e.phone);
        }
        if (e.website != null) r.put("website", e.website);
        if (e.rating > 0) r.put("rating", e.rating);
        r.put("url", "https://maps.google.com/?q=place_id:" + e.placeId);
        if (e.hours != null) {
            JSONObject hours = new JSONObject();
            hours.put("open_now", e.isOpenAt(ZonedDateTime.now()));
            hours.put("weekday_text", weekdayText(e.hours));
            r.put("opening_hours", hours);
        }
        JSONObject answer = new JSONObject();
        answer.put("html_attributions", new JSONArray());
        answer.put("result", r);
        answer.put("status", "OK");
        return answer;
    }

    private static JSONArray weekdayText(String hours) {
        JSONArray a = new JSONArray();
        String span = hours.replace("-", " – ");
        for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
            a.put(day + ": " + span);
        }
        return a;
    }

    private static boolean hasAnyType(PlacesData.Entry e, String types) {
        for (String t : types.split("\\|")) {
            if (e.types.contains(t.trim())) return true;
        }
        return false;
    }

    private static JSONObject status(String status, String message) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("html_attributions", new JSONArray());
        if (!status.equals("NOT_FOUND")) o.put("results", new JSONArray());
        o.put("status", status);
        if (message != null) o.put("error_message", message);
        return o;
    }

    // ---------------------------------------------------------------- Weather

    /** The weather data: the system property layers.weather.data, default stubs/weather.json. */
    public static File weatherFile() {
        return new File(System.getProperty("layers.weather.data", "stubs/weather.json"));
    }

    private static synchronized JSONObject weatherData() throws JSONException {
        if (weather == null) weather = new JSONObject(PlacesData.read(weatherFile()));
        return weather;
    }

    private static JSONObject nearestArea(double lat, double lon) throws JSONException {
        JSONArray areas = weatherData().getJSONArray("areas");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < areas.length(); i++) {
            JSONObject a = areas.getJSONObject(i);
            double d = PlacesData.distance(lat, lon, a.getDouble("lat"), a.getDouble("lng"));
            if (d < bestDistance) {
                bestDistance = d;
                best = a;
            }
        }
        return best;
    }

    private static ZoneId zone(JSONObject area) {
        return ZoneId.of(area.optString("zone", "UTC"));
    }

    /** The area's day at that instant, in its time zone. */
    private static LocalDate localDate(JSONObject area, Instant at) {
        return at.atZone(zone(area)).toLocalDate();
    }

    private static int offsetSeconds(JSONObject area, Instant at) {
        return zone(area).getRules().getOffset(at).getTotalSeconds();
    }

    /** Local solar time in hours (0-24) from the longitude. */
    private static double solarHour(JSONObject area, Instant at) throws JSONException {
        double utc = (at.getEpochSecond() % 86400) / 3600.0;
        return ((utc + area.getDouble("lng") / 15.0) % 24 + 24) % 24;
    }

    /** True while the sun is above the horizon at the area. */
    private static boolean isDaytime(JSONObject area, Instant at) throws JSONException {
        int dayOfYear = at.atZone(ZoneOffset.UTC).getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear) / 365.0);
        double lat = Math.toRadians(area.getDouble("lat"));
        double hourAngle = Math.toRadians(15 * (solarHour(area, at) - 12));
        double sinElevation = Math.sin(lat) * Math.sin(decl) + Math.cos(lat) * Math.cos(decl) * Math.cos(hourAngle);
        return sinElevation > Math.sin(Math.toRadians(-0.83));
    }

    /** A number in [0, 1) fixed by the area, the day and a salt. */
    private static double noise(JSONObject area, LocalDate day, String salt) throws JSONException {
        long h = (area.getString("name") + "|" + day + "|" + salt).hashCode();
        h = h * 6364136223846793005L + 1442695040888963407L;
        return ((h >>> 11) & ((1L << 40) - 1)) / (double) (1L << 40);
    }

    /** Mean temperature (Celsius) of the area on that day: yearly mean, season, day-to-day noise. */
    private static double dayMean(JSONObject area, LocalDate day) throws JSONException {
        double season = -Math.cos(2 * Math.PI * (day.getDayOfYear() - 20) / 365.25);
        if (area.getDouble("lat") < 0) season = -season;
        return area.getDouble("temp") + area.getDouble("swing") * season + (noise(area, day, "t") * 5 - 2.5);
    }

    /** Temperature (Celsius) at an instant: coolest near 3 h solar time, warmest near 15 h. */
    private static double tempAt(JSONObject area, Instant at) throws JSONException {
        return dayMean(area, localDate(area, at)) + 4.0 * Math.sin(2 * Math.PI * (solarHour(area, at) - 9) / 24.0);
    }

    private static double dayMin(JSONObject area, LocalDate day) throws JSONException {
        return dayMean(area, day) - 4.0 - noise(area, day, "min") * 1.5;
    }

    private static double dayMax(JSONObject area, LocalDate day) throws JSONException {
        return dayMean(area, day) + 4.0 + noise(area, day, "max") * 1.5;
    }

    /**
     * The sky of that area and day: its usual sky or one of the conditions (snow only on days
     * with a mean of 3 C or less, thunderstorms only from 12 C).
     */
    private static JSONObject sky(JSONObject area, LocalDate day, boolean daytime) throws JSONException {
        JSONArray conditions = weatherData().getJSONArray("conditions");
        int pick = (int) (noise(area, day, "sky") * (conditions.length() + 4));
        JSONObject c = pick < conditions.length() ? conditions.getJSONObject(pick) : area;
        double mean = dayMean(area, day);
        if ((c.getString("main").equals("Snow") && mean > 3) || (c.getString("main").equals("Thunderstorm") && mean < 12)) {
            c = area;
        }
        String icon = c.getString("icon");
        JSONObject w = new JSONObject();
        w.put("id", c.getInt("id"));
        w.put("main", c.getString("main"));
        w.put("description", c.getString("description"));
        w.put("icon", icon.substring(0, 2) + (daytime ? "d" : "n"));
        return w;
    }

    /** Celsius in the requested units: metric, imperial (Fahrenheit) or standard (Kelvin). */
    private static double inUnits(double celsius, String units) {
        double v;
        if ("metric".equals(units)) v = celsius;
        else if ("imperial".equals(units)) v = celsius * 9 / 5 + 32;
        else v = celsius + 273.15;
        return Math.round(v * 100) / 100.0;
    }

    /**
     * Only lat and lon are read. A request by city name (q) or city id, which the real
     * OpenWeatherMap API accepts, gets the 400 "Nothing to geocode" answer here.
     */
    private static double[] weatherPosition(Map<String, String> q) {
        try {
            return new double[]{Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JSONObject weatherError(int[] status, int code, String message) throws JSONException {
        status[0] = code;
        return new JSONObject().put("cod", String.valueOf(code)).put("message", message);
    }

    private static JSONObject city(JSONObject area) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("name", area.getString("name"));
        c.put("coord", new JSONObject().put("lat", area.getDouble("lat")).put("lon", area.getDouble("lng")));
        c.put("country", area.getString("country"));
        c.put("timezone", offsetSeconds(area, Instant.now()));
        return c;
    }

    /** GET /data/2.5/weather?lat=&lon=&units=: the weather now at the nearest area. */
    static JSONObject currentWeather(Map<String, String> q, int[] status) throws JSONException {
        // appid is never checked, so a missing or wrong API key still gets data, while the real
        // OpenWeatherMap service answers 401.
        double[] at = weatherPosition(q);
        if (at == null) return weatherError(status, 400, "Nothing to geocode");
        JSONObject area = nearestArea(at[0], at[1]);
        Instant now = Instant.now();
        LocalDate day = localDate(area, now);
        String units = q.get("units");
        JSONObject main = new JSONObject();
        double t = tempAt(area, now);
        main.put("temp", inUnits(t, units));
        main.put("feels_like", inUnits(t - 1.2, units));
        main.put("temp_min", inUnits(Math.min(t, dayMin(area, day)), units));
        main.put("temp_max", inUnits(Math.max(t, dayMax(area, day)), units));
        // Pressure is always 1013 here. The answer also has no wind, clouds, visibility, sunrise
        // or sunset, which the real current-weather answer carries.
        main.put("pressure", 1013);
        main.put("humidity", 55 + (int) (noise(area, day, "h") * 35));
        JSONObject o = new JSONObject();
        o.put("coord", new JSONObject().put("lon", at[1]).put("lat", at[0]));
        o.put("weather", new JSONArray().put(sky(area, day, isDaytime(area, now))));
        o.put("base", "stations");
        o.put("main", main);
        o.put("dt", now.getEpochSecond());
        o.put("sys", new JSONObject().put("country", area.getString("country")));
        o.put("timezone", offsetSeconds(area, now));
        o.put("name", area.getString("name"));
        o.put("cod", 200);
        return o;
    }

    /** GET /data/2.5/forecast/daily?lat=&lon=&cnt=&units=: cnt days (1-16, default 7) from today. */
    static JSONObject dailyForecast(Map<String, String> q, int[] status) throws JSONException {
        double[] at = weatherPosition(q);
        if (at == null) return weatherError(status, 400, "Nothing to geocode");
        int cnt = count(q.get("cnt"), 7, 16);
        JSONObject area = nearestArea(at[0], at[1]);
        String units = q.get("units");
        LocalDate today = localDate(area, Instant.now());
        JSONArray list = new JSONArray();
        for (int i = 0; i < cnt; i++) {
            LocalDate day = today.plusDays(i);
            long noon = day.atTime(12, 0).atZone(zone(area)).toEpochSecond();
            double mean = dayMean(area, day), min = dayMin(area, day), max = dayMax(area, day);
            JSONObject temp = new JSONObject();
            temp.put("day", inUnits(max - 1, units));
            temp.put("min", inUnits(min, units));
            temp.put("max", inUnits(max, units));
            temp.put("night", inUnits(min + 1, units));
            temp.put("eve", inUnits(mean + 1, units));
            temp.put("morn", inUnits(min + 2, units));
            JSONObject d = new JSONObject();
            d.put("dt", noon);
            d.put("temp", temp);
            // Pressure is fixed at 1013 for every day, unlike real forecasts.
            d.put("pressure", 1013);
            d.put("humidity", 55 + (int) (noise(area, day, "h") * 35));
            d.put("weather", new JSONArray().put(sky(area, day, true)));
            list.put(d);
        }
        JSONObject o = new JSONObject();
        o.put("city", city(area));
        o.put("cod", "200");
        o.put("cnt", cnt);
        o.put("list", list);
        return o;
    }

    /** GET /data/2.5/forecast?lat=&lon=&cnt=&units=: cnt 3-hour steps (default and most 40). */
    static JSONObject threeHourForecast(Map<String, String> q, int[] status) throws JSONException {
        double[] at = weatherPosition(q);
        if (at == null) return weatherError(status, 400, "Nothing to geocode");
        int cnt = count(q.get("cnt"), 40, 40);
        JSONObject area = nearestArea(at[0], at[1]);
        String units = q.get("units");
        long now = Instant.now().getEpochSecond();
        long first = (now / 10800 + 1) * 10800;
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        JSONArray list = new JSONArray();
        for (int i = 0; i < cnt; i++) {
            Instant step = Instant.ofEpochSecond(first + i * 10800L);
            LocalDate day = localDate(area, step);
            double t = tempAt(area, step);
            JSONObject main = new JSONObject();
            main.put("temp", inUnits(t, units));
            main.put("feels_like", inUnits(t - 1.2, units));
            main.put("temp_min", inUnits(t - 0.5, units));
            main.put("temp_max", inUnits(t + 0.5, units));
            main.put("humidity", 55 + (int) (noise(area, day, "h") * 35));
            JSONObject d = new JSONObject();
            d.put("dt", step.getEpochSecond());
            d.put("main", main);
            d.put("weather", new JSONArray().put(sky(area, day, isDaytime(area, step))));
            d.put("dt_txt", LocalDateTime.ofInstant(step, ZoneOffset.UTC).format(fmt));
            list.put(d);
        }
        JSONObject o = new JSONObject();
        o.put("cod", "200");
        o.put("cnt", cnt);
        o.put("list", list);
        o.put("city", city(area));
        return o;
    }

    private static int count(String text, int dflt, int max) {
        try {
            return text == null ? dflt : Math.max(1, Math.min(max, Integer.parseInt(text.trim())));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    // ---------------------------------------------------------------- Push

    /**
     * POST /1.1/{apikey}/transactional/send with {group_id, recipients:{custom_ids:[...]},
     * message:{title, body}, deeplink}: keeps the push and answers 201 {"token": ...}.
     */
    static JSONObject pushSend(String apiKey, HttpExchange ex, int[] status) throws JSONException, IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            status[0] = 405;
            return new JSONObject().put("error_code", "METHOD_NOT_ALLOWED").put("error_message", "Use POST");
        }
        JSONObject body;
        try {
            body = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            status[0] = 400;
            return new JSONObject().put("error_code", "INVALID_JSON").put("error_message", "The body is not a JSON object");
        }
        String missing = null;
        JSONObject recipients = body.optJSONObject("recipients");
        JSONObject message = body.optJSONObject("message");
        if (isEmpty(body.optString("group_id", null))) missing = "group_id";
        else if (recipients == null || (recipients.optJSONArray("custom_ids") == null
                && recipients.optJSONArray("tokens") == null && recipients.optJSONArray("install_ids") == null)) missing = "recipients";
        else if (message == null || isEmpty(message.optString("body", null))) missing = "message.body";
        if (missing != null) {
            status[0] = 400;
            return new JSONObject().put("error_code", "MISSING_PARAMETER").put("error_message", "Missing " + missing);
        }
        String token = UUID.randomUUID().toString();
        synchronized (PUSHES) {
            // Neither the X-Authorization header nor the API key in the path is checked; the
            // header is only stored, so any key gets 201. The real send call rejects a request
            // without a valid REST key.
            PUSHES.add(new Push(apiKey, ex.getRequestHeaders().getFirst("X-Authorization"), body, token));
        }
        status[0] = 201;
        return new JSONObject().put("token", token);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private abstract static class Handler implements HttpHandler {
        /** The answer, or null for 404; status[0] may change the 200. */
        abstract JSONObject answer(String path, Map<String, String> query, HttpExchange ex, int[] status) throws Exception;

        @Override
        public void handle(HttpExchange ex) throws IOException {
            int[] status = {200};
            String text;
            try {
                JSONObject o = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), ex, status);
                if (o == null) {
                    status[0] = 404;
                    text = "{\"error_message\":\"Not found\"}";
                } else {
                    text = asciiOnly(o.toString());
                }
            } catch (Exception e) {
                status[0] = 500;
                text = "{\"error_message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status[0], bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** Non-ASCII characters as \\uXXXX, so that a reader with any default charset gets them right. */
    private static String asciiOnly(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static double[] latLng(String text) {
        if (text == null) return null;
        String[] p = text.split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}

// Places data shared by the loopback web stand-in (Places nearby search and details) and the
// Places client stand-ins (autocomplete): the places in stubs/places.json, or the file that the
// system property layers.places.data names.
package com.lorbefen.layers.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PlacesData {

    /** One place of the data file. Missing text fields are null. */
    public static final class Entry {
        public final String placeId, name, vicinity, address, country, phone, website, hours;
        public final double lat, lng, rating;
        public final List<String> types, keywords;

        Entry(JSONObject o) throws JSONException {
            placeId = o.getString("place_id");
            name = o.getString("name");
            lat = o.getDouble("lat");
            lng = o.getDouble("lng");
            vicinity = o.optString("vicinity", null);
            address = o.optString("address", null);
            country = o.optString("country", null);
            phone = o.optString("phone", null);
            website = o.optString("website", null);
            hours = o.optString("hours", null);
            rating = o.optDouble("rating", 0);
            types = strings(o.optJSONArray("types"));
            keywords = strings(o.optJSONArray("keywords"));
        }

        /** Opening hours are local to Paris ("HH:MM-HH:MM", every day); no hours = always open. */
        public boolean isOpenAt(ZonedDateTime when) {
            if (hours == null || hours.isEmpty()) return true;
            String[] span = hours.split("-");
            LocalTime from = LocalTime.parse(span[0]);
            LocalTime to = LocalTime.parse(span[1]);
            LocalTime t = when.withZoneSameInstant(ZONE).toLocalTime();
            if (from.isBefore(to)) return !t.isBefore(from) && t.isBefore(to);
            return !t.isBefore(from) || t.isBefore(to); // past midnight
        }

        /** True if the normalised text (see normalise) occurs in the name, address, types or keywords. */
        public boolean mentions(String text) {
            String needle = normalise(text);
            if (needle.isEmpty()) return true;
            return haystack().contains(needle);
        }

        private String haystack() {
            StringBuilder sb = new StringBuilder();
            sb.append(normalise(name)).append('|').append(normalise(vicinity)).append('|').append(normalise(address));
            for (String t : types) sb.append('|').append(normalise(t));
            for (String k : keywords) sb.append('|').append(normalise(k));
            return sb.toString();
        }
    }

    static final ZoneId ZONE = ZoneId.of("Europe/Paris");
    private static List<Entry> places;

    private PlacesData() {
    }

    /** The data file: the system property layers.places.data, default stubs/places.json. */
    public static File file() {
        return new File(System.getProperty("layers.places.data", "stubs/places.json"));
    }

    /** All places, read once. */
    public static synchronized List<Entry> all() {
        if (places == null) {
            try {
                JSONArray array = new JSONObject(read(file())).getJSONArray("places");
                List<Entry> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(new Entry(array.getJSONObject(i)));
                places = Collections.unmodifiableList(list);
            } catch (JSONException e) {
                throw new IllegalStateException("bad places data in " + file().getAbsolutePath(), e);
            }
        }
        return places;
    }

    public static Entry byId(String placeId) {
        for (Entry e : all()) {
            if (e.placeId.equals(placeId)) return e;
        }
        return null;
    }

    /**
     * Places whose name, address or keywords hold every word of the query, in the given country
     * (ISO code; null or empty for any), names starting with the query first, then by rating.
     * An empty query matches nothing.
     */
    public static List<Entry> autocomplete(String query, String country, int max) {
        List<Entry> found = new ArrayList<>();
        String[] words = query == null ? new String[0] : query.trim().split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) return found;
        for (Entry e : all()) {
            if (country != null && !country.isEmpty() && !country.equalsIgnoreCase(e.country)) continue;
            boolean all = true;
            for (String w : words) {
                String n = normalise(w);
                if (!(normalise(e.name) + "|" + normalise(e.address) + "|" + normalise(String.join("|", e.keywords))).contains(n)) {
                    all = false;
                    break;
                }
            }
            if (all) found.add(e);
        }
        final String prefix = normalise(query);
        Collections.sort(found, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                boolean pa = normalise(a.name).startsWith(prefix), pb = normalise(b.name).startsWith(prefix);
                if (pa != pb) return pa ? -1 : 1;
                return Double.compare(b.rating, a.rating);
            }
        });
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Lower case, accents dropped, only letters and digits kept: "Thaï food" -> "thaifood". */
    public static String normalise(String s) {
        if (s == null) return "";
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath()
                    + " (run from the project folder or set the file's system property)", e);
        }
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        if (a != null) {
            for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        }
        return Collections.unmodifiableList(list);
    }
}

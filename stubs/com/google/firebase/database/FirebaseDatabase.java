// Stand-in for the Firebase Realtime Database client and server: one process-wide in-memory JSON tree.
// Writes change the tree at once; listeners get their first data when added and again after every
// change that alters what they see, always through the main looper (Robolectric runs them when the
// looper idles). Starting data comes from the JSON file named by the system property "layers.seed"
// (none: an empty tree). When a new Application object appears (a new Robolectric test), the tree is
// loaded again and old listeners are dropped, so tests do not see each other's data.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

public class FirebaseDatabase {
    static final String URL = "https://layers-stand-in.firebaseio.local";

    private static FirebaseDatabase instance;
    private static Object application;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
        root = loadSeed();
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object app = currentApplication();
        if (instance == null) {
            instance = new FirebaseDatabase();
        } else if (app != null && application != null && app != application) {
            instance.resetState();
        }
        if (app != null) application = app;
        return instance;
    }

    /** Drops all listeners and loads the seed again (tests call it after changing "layers.seed"). */
    public static synchronized void reset() {
        if (instance != null) instance.resetState();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    /** Everything lives in memory; accepted and ignored. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    // ---- the tree ----

    private synchronized void resetState() {
        for (Registration r : registrations) r.active = false;
        registrations.clear();
        root = loadSeed();
    }

    synchronized Object snapshotRoot() {
        return root;
    }

    /** Path "a/b/c" with no empty parts; keys are checked like the real client checks them. */
    static String normalize(String path) {
        if (path == null) throw new NullPointerException("path");
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            Values.checkKey(part);
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    static Object nodeAt(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String part : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] parts, int i, Object value) {
        if (i == parts.length) return value;
        SortedMap<String, Object> m = Values.newMap();
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = setAt(m.get(parts[i]), parts, i + 1, value);
        if (child == null) {
            m.remove(parts[i]);
        } else {
            m.put(parts[i], child);
        }
        return Values.freeze(m);
    }

    Task<Void> write(DatabaseReference ref, Map<String, Object> nodesByPath, DatabaseReference.CompletionListener listener) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            Object r = root;
            for (Map.Entry<String, Object> e : nodesByPath.entrySet()) {
                String p = e.getKey();
                r = p.isEmpty() ? e.getValue() : setAt(r, p.split("/"), 0, e.getValue());
            }
            root = r;
            for (Registration reg : registrations) reg.collectChanges(root, events);
        }
        for (Runnable ev : events) post(ev);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        // The task always succeeds and the completion listener always gets a null error, because
        // nothing here can refuse a write; the real client reports failures such as permission
        // denied through both.
        post(() -> {
            done.setResult(null);
            if (listener != null) listener.onComplete(null, ref);
        });
        return done.getTask();
    }

    // ---- listeners ----

    void addValueListener(Query q, ValueEventListener l) {
        Registration reg = new Registration(q, l, null);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            registrations.add(reg);
            reg.initial(root, events);
        }
        for (Runnable ev : events) post(ev);
    }

    void addChildListener(Query q, ChildEventListener l) {
        Registration reg = new Registration(q, null, l);
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            registrations.add(reg);
            reg.initial(root, events);
        }
        for (Runnable ev : events) post(ev);
    }

    void addSingleListener(Query q, ValueEventListener l) {
        post(() -> {
            Object view = q.view(nodeAt(snapshotRoot(), q.path));
            l.onDataChange(new DataSnapshot(q.getRef(), view, q.orderedKeys(view)));
        });
    }

    synchronized void removeListener(Query q, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.value == listener || r.child == listener) && r.query.path.equals(q.path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** One listener at one query; remembers what it last saw so that only real changes are reported. */
    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean active = true;
        Object lastView;
        LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }

        void initial(Object root, List<Runnable> out) {
            Object view = query.view(nodeAt(root, query.path));
            lastView = view;
            if (value != null) {
                DataSnapshot snap = new DataSnapshot(query.getRef(), view, query.orderedKeys(view));
                out.add(() -> {
                    if (active) value.onDataChange(snap);
                });
            } else {
                lastChildren = children(view);
                LinkedHashMap<String, Object> now = lastChildren;
                DatabaseReference ref = query.getRef();
                out.add(() -> {
                    String prev = null;
                    for (Map.Entry<String, Object> e : now.entrySet()) {
                        if (!active) return;
                        child.onChildAdded(new DataSnapshot(ref.child(e.getKey()), e.getValue(), null), prev);
                        prev = e.getKey();
                    }
                });
            }
        }

        void collectChanges(Object root, List<Runnable> out) {
            Object view = query.view(nodeAt(root, query.path));
            if (Objects.equals(view, lastView)) return;
            lastView = view;
            DatabaseReference ref = query.getRef();
            if (value != null) {
                DataSnapshot snap = new DataSnapshot(ref, view, query.orderedKeys(view));
                out.add(() -> {
                    if (active) value.onDataChange(snap);
                });
                return;
            }
            LinkedHashMap<String, Object> before = lastChildren, after = children(view);
            lastChildren = after;
            List<Runnable> steps = new ArrayList<>();
            for (Map.Entry<String, Object> e : before.entrySet()) {
                if (!after.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue(), null);
                    steps.add(() -> child.onChildRemoved(s));
                }
            }
            List<String> commonBefore = new ArrayList<>(), commonAfter = new ArrayList<>();
            for (String k : before.keySet()) if (after.containsKey(k)) commonBefore.add(k);
            for (String k : after.keySet()) if (before.containsKey(k)) commonAfter.add(k);
            String prev = null;
            List<Runnable> moves = new ArrayList<>();
            for (Map.Entry<String, Object> e : after.entrySet()) {
                String k = e.getKey(), p = prev;
                DataSnapshot s = new DataSnapshot(ref.child(k), e.getValue(), null);
                if (!before.containsKey(k)) {
                    steps.add(() -> child.onChildAdded(s, p));
                } else {
                    int ib = commonBefore.indexOf(k), ia = commonAfter.indexOf(k);
                    String pb = ib > 0 ? commonBefore.get(ib - 1) : null, pa = ia > 0 ? commonAfter.get(ia - 1) : null;
                    if (!Objects.equals(pb, pa)) moves.add(() -> child.onChildMoved(s, p));
                    if (!Objects.equals(before.get(k), e.getValue())) steps.add(() -> child.onChildChanged(s, p));
                }
                prev = k;
            }
            // Child events go out as removals, then additions and changes interleaved in the new
            // child order, then moves last; the real client sends all additions, then all moves,
            // then all changes.
            steps.addAll(moves);
            out.add(() -> {
                for (Runnable step : steps) {
                    if (!active) return;
                    step.run();
                }
            });
        }

        private LinkedHashMap<String, Object> children(Object view) {
            LinkedHashMap<String, Object> m = new LinkedHashMap<>();
            if (view instanceof Map) {
                for (String k : query.orderedKeys(view)) m.put(k, ((Map<?, ?>) view).get(k));
            }
            return m;
        }
    }

    // ---- main-looper delivery ----

    private static java.util.concurrent.ExecutorService plainJvmMain;

    /** Posts to the main looper; on a plain JVM with no main looper, to one daemon thread in order. */
    static void post(Runnable r) {
        Looper main = null;
        try {
            main = Looper.getMainLooper();
        } catch (Throwable ignored) {
            // no Android runtime
        }
        if (main != null) {
            new Handler(main).post(r);
            return;
        }
        synchronized (FirebaseDatabase.class) {
            if (plainJvmMain == null) {
                plainJvmMain = java.util.concurrent.Executors.newSingleThreadExecutor(task -> {
                    Thread t = new Thread(task, "database-events");
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        plainJvmMain.execute(r);
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            return null;
        }
    }

    // ---- seed ----

    private static Object loadSeed() {
        String file = System.getProperty("layers.seed");
        if (file == null || file.isEmpty()) return null;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return jsonToNode(new JsonParser().parse(in));
        } catch (Exception e) {
            throw new DatabaseException("Could not load seed data from " + file, e);
        }
    }

    private static Object jsonToNode(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            String n = p.getAsString();
            if (!n.contains(".") && !n.contains("e") && !n.contains("E")) {
                try {
                    return Long.parseLong(n);
                } catch (NumberFormatException ignored) {
                    // too big for a long
                }
            }
            return Values.toNode(Double.parseDouble(n));
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(jsonToNode(x));
            return Values.toNode(list);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.put(x.getKey(), jsonToNode(x.getValue()));
        return Values.toNode(m);
    }
}

// Stand-in for the Firebase Realtime Database client: a location in the in-memory tree, with writes
// (setValue, updateChildren, removeValue) that complete asynchronously on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        String rel = FirebaseDatabase.normalize(pathString);
        return new DatabaseReference(db, path.isEmpty() ? rel : rel.isEmpty() ? path : path + "/" + rel);
    }

    /** A new child location with a unique, time-ordered key; nothing is written. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        if (path.isEmpty()) return null;
        int i = path.lastIndexOf('/');
        return new DatabaseReference(db, i < 0 ? "" : path.substring(0, i));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, "");
    }

    public FirebaseDatabase getDatabase() {
        return db;
    }

    // ---- writes ----

    public Task<Void> setValue(Object value) {
        return db.write(this, single(value), null);
    }

    /** The priority is accepted and not kept (no caller orders by priority). */
    public Task<Void> setValue(Object value, Object priority) {
        return db.write(this, single(value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(this, single(value), listener);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        db.write(this, single(value), listener);
    }

    /**
     * Overlapping paths are not rejected here: they apply in the update map's order, so a later
     * entry overwrites an earlier one where they meet. The real client throws a DatabaseException
     * when one path in an update is an ancestor of another.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return db.write(this, paths(update), null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(this, paths(update), listener);
    }

    public Task<Void> removeValue() {
        return db.write(this, single(null), null);
    }

    public void removeValue(CompletionListener listener) {
        db.write(this, single(null), listener);
    }

    private Map<String, Object> single(Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(path, Values.toNode(value));
        return m;
    }

    private Map<String, Object> paths(Map<String, Object> update) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            m.put(child(e.getKey()).path, Values.toNode(e.getValue()));
        }
        return m;
    }

    // ---- push keys: 8 characters of milliseconds, then 12 random ones (incremented within a millisecond) ----

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    static synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i < 0) {
                now++;
            } else {
                lastRandom[i]++;
            }
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        }
        lastPushTime = now;
        char[] out = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) out[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(out);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).path.equals(path) && ((DatabaseReference) o).db == db;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        // The host is always this fixed one and keys are joined without URL encoding, whereas the
        // real client prints the database's own URL with each key percent-encoded.
        return FirebaseDatabase.URL + "/" + path;
    }
}

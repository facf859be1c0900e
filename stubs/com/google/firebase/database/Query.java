// Stand-in for the Firebase Realtime Database client: a location with an optional order, range and
// limit (orderByChild/Key/Value, startAt/endAt/equalTo, limitToFirst/Last) and its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class Query {
    static final int ORDER_DEFAULT = 0, ORDER_KEY = 1, ORDER_VALUE = 2, ORDER_CHILD = 3;

    final FirebaseDatabase db;
    final String path;
    final int orderBy;
    final String orderChild;
    final boolean hasStart, hasEnd;
    final Object startValue, endValue;
    final int limit;
    final boolean limitFirst;

    Query(FirebaseDatabase db, String path) {
        this(db, path, ORDER_DEFAULT, null, false, null, false, null, 0, true);
    }

    private Query(FirebaseDatabase db, String path, int orderBy, String orderChild,
                  boolean hasStart, Object startValue, boolean hasEnd, Object endValue, int limit, boolean limitFirst) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.hasStart = hasStart;
        this.startValue = startValue;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.limit = limit;
        this.limitFirst = limitFirst;
    }

    // ---- building queries ----

    public Query orderByChild(String childPath) {
        if (childPath == null) throw new NullPointerException("Key can't be null");
        // Calling an orderBy method a second time replaces the order here, while the real client
        // throws IllegalArgumentException when a query is ordered twice.
        return new Query(db, path, ORDER_CHILD, FirebaseDatabase.normalize(childPath),
                hasStart, startValue, hasEnd, endValue, limit, limitFirst);
    }

    public Query orderByKey() {
        return new Query(db, path, ORDER_KEY, null, hasStart, startValue, hasEnd, endValue, limit, limitFirst);
    }

    public Query orderByValue() {
        return new Query(db, path, ORDER_VALUE, null, hasStart, startValue, hasEnd, endValue, limit, limitFirst);
    }

    public Query startAt(String value) {
        return start(value);
    }

    public Query startAt(double value) {
        return start(value);
    }

    public Query startAt(boolean value) {
        return start(value);
    }

    public Query endAt(String value) {
        return end(value);
    }

    public Query endAt(double value) {
        return end(value);
    }

    public Query endAt(boolean value) {
        return end(value);
    }

    public Query equalTo(String value) {
        return start(value).end(value);
    }

    public Query equalTo(double value) {
        return start(value).end(value);
    }

    public Query equalTo(boolean value) {
        return start(value).end(value);
    }

    /**
     * A limit set earlier is silently replaced here, whereas the real client throws when a query
     * that already has a limit gets another one.
     */
    public Query limitToFirst(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(db, path, orderBy, orderChild, hasStart, startValue, hasEnd, endValue, n, true);
    }

    public Query limitToLast(int n) {
        if (n <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(db, path, orderBy, orderChild, hasStart, startValue, hasEnd, endValue, n, false);
    }

    /**
     * Setting a start or end bound again, for instance equalTo after startAt, replaces the earlier
     * bound here; the real client throws when startAt, endAt or equalTo would set a bound twice.
     */
    private Query start(Object v) {
        return new Query(db, path, orderBy, orderChild, true, Values.toNode(v), hasEnd, endValue, limit, limitFirst);
    }

    private Query end(Object v) {
        return new Query(db, path, orderBy, orderChild, hasStart, startValue, true, Values.toNode(v), limit, limitFirst);
    }

    // ---- listeners ----

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addValueListener(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addSingleListener(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.removeListener(this, listener);
    }

    /** Everything is in memory already; nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    // ---- evaluation over a tree ----

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && !hasStart && !hasEnd && limit == 0;
    }

    /** The data this query sees at its location: the node itself, or the matching children only. */
    @SuppressWarnings("unchecked")
    Object view(Object nodeAtPath) {
        if (isDefault()) return nodeAtPath;
        if (!(nodeAtPath instanceof Map)) return null;
        Map<String, Object> m = (Map<String, Object>) nodeAtPath;
        SortedMap<String, Object> out = Values.newMap();
        for (String k : orderedKeys(m)) out.put(k, m.get(k));
        return Values.freeze(out);
    }

    /** Keys of the matching children in this query's order. */
    @SuppressWarnings("unchecked")
    List<String> orderedKeys(Object node) {
        List<String> keys = new ArrayList<>();
        if (!(node instanceof Map)) return keys;
        Map<String, Object> m = (Map<String, Object>) node;
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (inRange(e.getKey(), orderValue(e.getValue()))) keys.add(e.getKey());
        }
        if (orderBy != ORDER_KEY) {
            keys.sort((a, b) -> compare(a, orderValue(m.get(a)), b, orderValue(m.get(b))));
        }
        if (limit > 0 && keys.size() > limit) {
            keys = limitFirst ? new ArrayList<>(keys.subList(0, limit))
                    : new ArrayList<>(keys.subList(keys.size() - limit, keys.size()));
        }
        return keys;
    }

    private Object orderValue(Object child) {
        switch (orderBy) {
            case ORDER_CHILD:
                return FirebaseDatabase.nodeAt(child, orderChild);
            case ORDER_VALUE:
                return child;
            default:
                return null; // no priorities are kept: all equal, so children fall back to key order
        }
    }

    private int compare(String k1, Object v1, String k2, Object v2) {
        if (orderBy != ORDER_KEY) {
            int c = Values.compareValues(v1, v2);
            if (c != 0) return c;
        }
        return Values.KEY_ORDER.compare(k1, k2);
    }

    private boolean inRange(String key, Object value) {
        if (hasStart && bound(key, value, startValue) < 0) return false;
        if (hasEnd && bound(key, value, endValue) > 0) return false;
        return true;
    }

    private int bound(String key, Object value, Object boundValue) {
        // Under key order a non-string bound is turned into text with String.valueOf and compared
        // as a key, so endAt(5.0) compares against "5.0"; the real client throws
        // IllegalArgumentException unless orderByKey is used with string bounds.
        if (orderBy == ORDER_KEY) return Values.KEY_ORDER.compare(key, String.valueOf(boundValue));
        return Values.compareValues(value, boundValue);
    }
}

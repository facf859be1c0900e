// Stand-in for the Firebase Realtime Database client: an unchangeable copy of the data at a location
// (or of the children a query matched, in the query's order).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final List<String> order; // null: key order

    DataSnapshot(DatabaseReference ref, Object node, List<String> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        String p = FirebaseDatabase.normalize(path);
        return new DataSnapshot(ref.child(p), FirebaseDatabase.nodeAt(node, p), null);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) node;
            Iterable<?> keys = order != null ? order : m.keySet();
            for (Object k : keys) {
                out.add(new DataSnapshot(ref.child((String) k), m.get(k), null));
            }
        }
        return out;
    }

    /** The data as String, Long, Double, Boolean, Map&lt;String, Object&gt; or List&lt;Object&gt;; null if none. */
    public Object getValue() {
        return Values.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(Values.toPlain(node), valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        Type sup = t.getClass().getGenericSuperclass();
        // Only checks that the superclass is parameterized, so a subclass of a generic subclass
        // passes and uses that parent's first type argument; the real client also requires the raw
        // superclass to be GenericTypeIndicator and throws DatabaseException otherwise.
        if (!(sup instanceof ParameterizedType)) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + sup);
        }
        Type type = ((ParameterizedType) sup).getActualTypeArguments()[0];
        return (T) Values.convert(Values.toPlain(node), type);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}

// Stand-in for the Firebase Realtime Database client: turns Java values into tree nodes and back.
// A node is null, String, Long, Double, Boolean or an unmodifiable sorted map (never empty).
// Numbers are kept as Long when whole and Double otherwise; lists are kept as maps keyed "0", "1", ...
// POJOs map through public fields and bean getters/setters, as the real client maps them.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** Firebase key order: keys that are 32-bit integers first (by value), then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static Integer intKey(String k) {
        if (k.isEmpty() || k.length() > 11) return null;
        if (k.length() > 1 && (k.charAt(0) == '0' || k.startsWith("-0"))) return null;
        try {
            return Integer.valueOf(k);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static SortedMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    static Object freeze(SortedMap<String, Object> m) {
        return m.isEmpty() ? null : Collections.unmodifiableSortedMap(m);
    }

    static void checkKey(String key) {
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    // ---- Java value -> node ----

    static Object toNode(Object v) {
        if (v == null) return null;
        if (v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= 9007199254740992.0
                    && !(d == 0 && 1 / d < 0)) {
                return (long) d;
            }
            return d;
        }
        if (v instanceof Number) return toNode(((Number) v).doubleValue());
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            SortedMap<String, Object> m = newMap();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                checkKey(key);
                Object child = toNode(e.getValue());
                if (child != null) m.put(key, child);
            }
            return freeze(m);
        }
        if (v instanceof Collection) {
            SortedMap<String, Object> m = newMap();
            int i = 0;
            for (Object o : (Collection<?>) v) {
                Object child = toNode(o);
                if (child != null) m.put(Integer.toString(i), child);
                i++;
            }
            return freeze(m);
        }
        if (v.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        return beanToNode(v);
    }

    private static Object beanToNode(Object bean) {
        SortedMap<String, Object> m = newMap();
        Class<?> c = bean.getClass();
        try {
            // Annotations are not read here, so a getter or field marked @Exclude is still written
            // and @PropertyName does not rename it; the real client honours both annotations.
            for (Method meth : c.getMethods()) {
                if (Modifier.isStatic(meth.getModifiers()) || meth.getParameterTypes().length != 0
                        || meth.getDeclaringClass() == Object.class || meth.getReturnType() == void.class) {
                    continue;
                }
                String name = meth.getName(), prop = null;
                if (name.startsWith("get") && name.length() > 3) {
                    prop = name.substring(3);
                } else if (name.startsWith("is") && name.length() > 2
                        && (meth.getReturnType() == boolean.class || meth.getReturnType() == Boolean.class)) {
                    prop = name.substring(2);
                }
                if (prop == null) continue;
                prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
                Object child = toNode(meth.invoke(bean));
                if (child != null) m.put(prop, child);
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || m.containsKey(f.getName())) continue;
                Object child = toNode(f.get(bean));
                if (child != null) m.put(f.getName(), child);
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of class " + c.getName(), e);
        }
        return freeze(m);
    }

    // ---- node -> plain Java (Map / List / leaf), as DataSnapshot.getValue() returns ----

    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        int max = -1;
        boolean allInts = true;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) {
                allInts = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (allInts && m.size() * 2 > max + 1) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : m.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    // ---- plain Java -> requested type ----

    static Object convert(Object o, Type type) {
        if (o == null) return null;
        if (type instanceof ParameterizedType) return convertParameterized(o, (ParameterizedType) type);
        if (type instanceof WildcardType) return convert(o, ((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return o;
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        return convertClass(o, (Class<?>) type);
    }

    private static Object convertParameterized(Object o, ParameterizedType p) {
        Class<?> raw = (Class<?>) p.getRawType();
        Type[] args = p.getActualTypeArguments();
        if (Map.class.isAssignableFrom(raw)) {
            if (!(o instanceof Map)) {
                throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
            }
            if (args[0] != String.class && args[0] != Object.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + args[0]);
            }
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put((String) e.getKey(), convert(e.getValue(), args[1]));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(o instanceof List)) {
                throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
            }
            List<Object> out = new ArrayList<>();
            for (Object e : (List<?>) o) out.add(convert(e, args[0]));
            return out;
        }
        return convertClass(o, raw);
    }

    private static Object convertClass(Object o, Class<?> c) {
        if (c == Object.class) return o;
        if (c.isPrimitive()) c = box(c);
        if (c == String.class) {
            if (o instanceof String) return o;
            throw failed(o, "String");
        }
        if (c == Boolean.class) {
            if (o instanceof Boolean) return o;
            throw failed(o, "boolean");
        }
        if (Number.class.isAssignableFrom(c)) {
            if (!(o instanceof Number)) throw failed(o, c.getSimpleName());
            Number n = (Number) o;
            if (c == Integer.class) {
                checkRange(n, Integer.MIN_VALUE, Integer.MAX_VALUE, "int");
                return n.intValue();
            }
            if (c == Long.class) {
                checkRange(n, Long.MIN_VALUE, Long.MAX_VALUE, "long");
                return n.longValue();
            }
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            if (c == Byte.class) return n.byteValue();
            if (c == Number.class) return n;
            throw failed(o, c.getSimpleName());
        }
        if (c.isEnum()) {
            if (!(o instanceof String)) throw failed(o, c.getSimpleName());
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(o)) return constant;
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + o + "\"");
        }
        if (Map.class.isAssignableFrom(c)) {
            if (o instanceof Map) return o;
            throw new DatabaseException("Expected a Map while deserializing, but got a " + o.getClass());
        }
        if (Collection.class.isAssignableFrom(c)) {
            if (o instanceof List) return o;
            throw new DatabaseException("Expected a List while deserializing, but got a " + o.getClass());
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (!(o instanceof Map)) throw failed(o, c.getName());
        return mapToBean((Map<?, ?>) o, c);
    }

    private static Object mapToBean(Map<?, ?> m, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + c.getName(), e);
        }
        for (Map.Entry<?, ?> e : m.entrySet()) {
            String prop = (String) e.getKey();
            try {
                Method setter = findSetter(c, prop);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field f = findField(c, prop);
                if (f != null) {
                    Object v = convert(e.getValue(), f.getGenericType());
                    if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
                    continue;
                }
                // Unknown properties are only logged, which is also the real client's default, but
                // this stub reads neither @IgnoreExtraProperties nor @ThrowOnExtraProperties.
                Log.w("No setter/field for " + prop + " found on class " + c.getName());
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set property " + prop + " on " + c.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> c, String prop) {
        String want = ("set" + prop).toLowerCase(Locale.US);
        for (Method m : c.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == 1
                    && m.getName().toLowerCase(Locale.US).equals(want)) {
                return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> c, String prop) {
        for (Field f : c.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && f.getName().equalsIgnoreCase(prop)) return f;
        }
        return null;
    }

    private static void checkRange(Number n, double min, double max, String type) {
        double d = n.doubleValue();
        if (d < min || d > max) {
            throw new DatabaseException("Numeric value out of 32-bit integer range: " + d
                    + ". Did you mean to use a long or double instead of an " + type + "?");
        }
    }

    private static DatabaseException failed(Object o, String target) {
        return new DatabaseException("Failed to convert value of type " + o.getClass().getName() + " to " + target);
    }

    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }

    /** Type ranks for value ordering: null, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Logs through android.util.Log when it is there, else to stderr. */
    static final class Log {
        static void w(String msg) {
            try {
                android.util.Log.w("FirebaseDatabase", msg);
            } catch (Throwable t) {
                System.err.println("FirebaseDatabase: " + msg);
            }
        }
    }
}

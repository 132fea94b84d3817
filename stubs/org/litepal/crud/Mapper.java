// Stand-in for LitePal (org.litepal), written for this project: the one database, class-to-table
// mapping and row <-> object conversion. Internal to the stand-in; the app uses LitePal / LitePalSupport.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.litepal.annotation.Column;

public final class Mapper {
    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();
    private static final Map<Class<?>, List<Field>> columnCache = new HashMap<>();

    private Mapper() {
    }

    /** Opens (or creates) the database; again for the same Application, or while open, nothing happens. */
    public static synchronized void open(Context context, String name, int version, List<Class<?>> mapped) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (database != null && database.isOpen() && app == appContext) return;
        if (helper != null) helper.close();
        tables.clear();
        appContext = app;
        helper = new SQLiteOpenHelper(app, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // A version change does nothing here, and a table only gains missing columns through
            // ensureTable on its first use. LitePal alters tables when the version rises, and it
            // also drops the columns of removed fields.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = helper.getWritableDatabase();
        for (Class<?> c : mapped) ensureTable(c);
    }

    /** The open database; opened from the current Application when LitePal.initialize was not called. */
    public static synchronized SQLiteDatabase db() {
        // Without LitePal.initialize this opens the database from the current Application, whereas
        // LitePal throws for the missing context.
        if (database == null || !database.isOpen()) {
            Context app = appContext;
            if (app == null) {
                try {
                    app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                } catch (ReflectiveOperationException ignored) {
                }
            }
            if (app == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
            org.litepal.LitePal.initialize(app);
        }
        return database;
    }

    public static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** Creates the class's table if missing (and adds missing columns); returns its name. */
    public static synchronized String ensureTable(Class<?> c) {
        String table = table(c);
        if (tables.contains(c)) return table;
        SQLiteDatabase db = db();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(c)) sql.append(", ").append(columnDef(f, true));
        db.execSQL(sql.append(')').toString());
        Set<String> existing = new HashSet<>();
        try (Cursor cur = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cur.moveToNext()) existing.add(cur.getString(1).toLowerCase(Locale.ROOT));
        }
        for (Field f : columns(c)) {
            if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnDef(f, false));
            }
        }
        tables.add(c);
        return table;
    }

    private static String columnDef(Field f, boolean withConstraints) {
        Class<?> t = f.getType();
        String type = t == String.class ? "TEXT" : (t == float.class || t == Float.class || t == double.class || t == Double.class) ? "REAL" : "INTEGER";
        StringBuilder def = new StringBuilder(f.getName()).append(' ').append(type);
        Column col = f.getAnnotation(Column.class);
        if (col != null) {
            if (withConstraints && col.unique()) def.append(" UNIQUE");
            if (withConstraints && !col.nullable()) def.append(" NOT NULL");
            if (!col.defaultValue().isEmpty()) {
                String v = col.defaultValue();
                boolean numeric = !type.equals("TEXT") && v.matches("-?\\d+(\\.\\d+)?");
                def.append(" DEFAULT ").append(numeric ? v : "'" + v.replace("'", "''") + "'");
            }
        }
        return def.toString();
    }

    /** Own non-static, non-transient fields of supported types, up to (not including) LitePalSupport. */
    static synchronized List<Field> columns(Class<?> c) {
        List<Field> cached = columnCache.get(c);
        if (cached != null) return cached;
        List<Field> out = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                Column col = f.getAnnotation(Column.class);
                // A field named id is neither stored nor filled here, whereas LitePal fills it
                // with the row id.
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || (col != null && col.ignore()) || !supported(f.getType())
                        || f.getName().equalsIgnoreCase("id")) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        columnCache.put(c, out);
        return out;
    }

    /**
     * Date, short and char fields get no column here and are never stored, whereas LitePal stores
     * them.
     */
    private static boolean supported(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class;
    }

    static ContentValues toValues(Object o) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : columns(o.getClass())) {
                Object v = f.get(o);
                String n = f.getName();
                if (v == null) cv.putNull(n);
                else if (v instanceof String) cv.put(n, (String) v);
                else if (v instanceof Boolean) cv.put(n, ((Boolean) v) ? 1 : 0);
                else if (v instanceof Integer) cv.put(n, (Integer) v);
                else if (v instanceof Long) cv.put(n, (Long) v);
                else if (v instanceof Float) cv.put(n, (Float) v);
                else cv.put(n, (Double) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    /** where-clause arguments: conditions[1..]. */
    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Runs a query on the class's table and turns every row into an object. */
    public static <T> List<T> find(Class<T> c, String where, String[] args, String order, String limit) {
        String table = ensureTable(c);
        List<T> out = new ArrayList<>();
        try (Cursor cur = db().query(table, null, where, args, null, null, order, limit)) {
            while (cur.moveToNext()) out.add(fromCursor(c, cur));
        }
        return out;
    }

    private static <T> T fromCursor(Class<T> c, Cursor cur) {
        try {
            T o = newInstance(c);
            for (Field f : columns(c)) {
                int i = cur.getColumnIndex(f.getName());
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (cur.isNull(i)) {
                    if (!t.isPrimitive()) f.set(o, null);
                } else if (t == String.class) f.set(o, cur.getString(i));
                else if (t == int.class || t == Integer.class) f.set(o, cur.getInt(i));
                else if (t == long.class || t == Long.class) f.set(o, cur.getLong(i));
                else if (t == boolean.class || t == Boolean.class) f.set(o, cur.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(o, cur.getFloat(i));
                else f.set(o, cur.getDouble(i));
            }
            if (o instanceof LitePalSupport) ((LitePalSupport) o).baseObjId = cur.getLong(cur.getColumnIndexOrThrow("id"));
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + c.getName() + " from a row", e);
        }
    }

    /** Through the declared constructor with the fewest parameters, given neutral values. */
    private static <T> T newInstance(Class<T> c) throws ReflectiveOperationException {
        Constructor<?>[] all = c.getDeclaredConstructors();
        Constructor<?> best = Arrays.stream(all).min(Comparator
                .comparing((Constructor<?> k) -> k.isSynthetic())
                .thenComparingInt(Constructor::getParameterCount)).orElseThrow(NoSuchMethodException::new);
        Class<?>[] types = best.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) values[i] = neutral(types[i]);
        best.setAccessible(true);
        return c.cast(best.newInstance(values));
    }

    private static Object neutral(Class<?> t) {
        if (t == String.class) return "";
        if (t == int.class || t == Integer.class) return 0;
        if (t == long.class || t == Long.class) return 0L;
        if (t == boolean.class || t == Boolean.class) return false;
        if (t == float.class || t == Float.class) return 0f;
        if (t == double.class || t == Double.class) return 0d;
        if (t == short.class || t == Short.class) return (short) 0;
        if (t == byte.class || t == Byte.class) return (byte) 0;
        if (t == char.class || t == Character.class) return (char) 0;
        return null;
    }
}

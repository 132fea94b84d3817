// Stand-in for LitePal (org.litepal), written for this project: entry point over Android's SQLite.
package org.litepal;

import android.content.Context;
import android.util.Xml;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.litepal.crud.Mapper;
import org.xmlpull.v1.XmlPullParser;

public final class LitePal {
    private LitePal() {
    }

    /**
     * Reads assets/litepal.xml (&lt;litepal&gt;&lt;dbname value=".."/&gt;&lt;version value=".."/&gt;
     * &lt;list&gt;&lt;mapping class=".."/&gt;...&lt;/list&gt;&lt;/litepal&gt;) and opens the database, one table
     * per mapped class. Calling it again is harmless.
     */
    public static void initialize(Context context) {
        String name = "litepal";
        int version = 1;
        List<Class<?>> mapped = new ArrayList<>();
        // A missing litepal.xml is accepted here and the defaults are used, while LitePal throws
        // when it finds no litepal.xml.
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String tag = p.getName();
                if (tag.equals("dbname")) name = p.getAttributeValue(null, "value").trim();
                else if (tag.equals("version")) version = Integer.parseInt(p.getAttributeValue(null, "value").trim());
                else if (tag.equals("mapping")) {
                    mapped.add(Class.forName(p.getAttributeValue(null, "class").trim(), false, context.getClassLoader()));
                }
            }
        } catch (FileNotFoundException missing) {
            // no litepal.xml: database "litepal.db", tables made on first use
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        Mapper.open(context, name.endsWith(".db") ? name : name + ".db", version, mapped);
    }

    /** conditions[0]: where-clause with ? placeholders; the rest: its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        String where = conditions == null || conditions.length == 0 ? null : conditions[0];
        return Mapper.db().delete(Mapper.ensureTable(modelClass), where, Mapper.args(conditions));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return new FluentQuery(conditions).count(modelClass) > 0;
    }
}

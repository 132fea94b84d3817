// Stand-in for LitePal (org.litepal), written for this project: base class of the stored entities.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class LitePalSupport {
    /** Row id ("id" column); 0 while unsaved. Transient so Gson never reads or writes it. */
    transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts when unsaved (remembering the new id), else updates the row by id; false when SQLite refuses. */
    public boolean save() {
        SQLiteDatabase db = Mapper.db();
        String table = Mapper.ensureTable(getClass());
        ContentValues values = Mapper.toValues(this);
        try {
            if (baseObjId > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            baseObjId = db.insertOrThrow(table, null, values);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Updates the rows matching the where-clause (conditions[0], rest bound as arguments), else inserts. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        SQLiteDatabase db = Mapper.db();
        String table = Mapper.ensureTable(getClass());
        String[] args = Mapper.args(conditions);
        long firstId = 0;
        try (Cursor c = db.query(table, new String[]{"id"}, conditions[0], args, null, null, "id", "1")) {
            if (c.moveToFirst()) firstId = c.getLong(0);
        }
        if (firstId == 0) {
            baseObjId = 0;
            return save();
        }
        try {
            db.update(table, Mapper.toValues(this), conditions[0], args);
        } catch (SQLException e) {
            return false;
        }
        baseObjId = firstId;
        return true;
    }

    /** Deletes this object's row (0 when unsaved) and marks the object unsaved. */
    public int delete() {
        if (baseObjId <= 0) return 0;
        int n = Mapper.db().delete(Mapper.ensureTable(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    /** Marks the object unsaved: the next save inserts. */
    public void clearSavedState() {
        baseObjId = 0;
    }
}

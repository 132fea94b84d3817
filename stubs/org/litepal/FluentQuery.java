// Stand-in for LitePal (org.litepal), written for this project: query built by LitePal.where(...).
package org.litepal;

import android.database.DatabaseUtils;
import java.util.List;
import org.litepal.crud.Mapper;

public class FluentQuery {
    private final String where;
    private final String[] args;
    private String order;
    private String limit;

    FluentQuery(String... conditions) {
        where = conditions == null || conditions.length == 0 ? null : conditions[0];
        args = Mapper.args(conditions);
    }

    public FluentQuery order(String column) {
        order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return Mapper.find(modelClass, where, args, order, limit);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = Mapper.find(modelClass, where, args, order, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        String table = Mapper.ensureTable(modelClass);
        return (int) DatabaseUtils.queryNumEntries(Mapper.db(), table, where, args);
    }
}

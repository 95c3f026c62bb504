/*
 * Stand-in for the platform's ORM: counts over the in-memory store (MemoryStore).
 */
package kd.bos.orm;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The number of distinct values of the field among the rows that match the filters. */
    public int count(String algoKey, String entityName, String field, QFilter[] filters, WithDistinctable distinct) {
        Set<String> values = new HashSet<>();
        for (DynamicObject row : MemoryStore.query(entityName, field, filters, null, 0)) {
            values.add(row.getString(field));
        }
        return values.size();
    }
}

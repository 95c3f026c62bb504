/*
 * Stand-in for the platform's data entity: a record of the in-memory store (kd.bos.orm.MemoryStore)
 * or a flat query row, read through typed getters.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.MemoryStore;

public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    /** A number, or the id of a reference; 0 when null. */
    public long getLong(String key) {
        Object value = MemoryStore.idOf(values.get(key));
        return value == null ? 0L : new BigDecimal(value.toString()).longValue();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(String.valueOf(values.get(key)));
    }

    public BigDecimal getBigDecimal(String key) {
        Object value = values.get(key);
        return value == null ? null : new BigDecimal(value.toString());
    }

    public Date getDate(String key) {
        return MemoryStore.toDate(values.get(key));
    }

    @SuppressWarnings("unchecked")
    public DynamicObject getDynamicObject(String key) {
        Object value = values.get(key);
        return value instanceof Map ? new DynamicObject((Map<String, Object>) value) : null;
    }

    @SuppressWarnings("unchecked")
    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (values.get(key) instanceof List) {
            for (Object row : (List<Object>) values.get(key)) {
                rows.add(new DynamicObject((Map<String, Object>) row));
            }
        }
        return rows;
    }
}

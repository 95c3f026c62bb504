/*
 * Stand-in for the platform's database: one in-memory store of the records of a JSON data file
 * (entity name -> array of records), which the data layer stand-ins query. A path through an entry
 * collection (an array of rows followed by a field, such as billentry.qty) makes one row per entry.
 */
package kd.bos.orm;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    private static Map<String, List<Map<String, Object>>> entities = Collections.emptyMap();

    private MemoryStore() {
    }

    /** Replaces the store with the records of a JSON object: entity name -> array of records. */
    public static void load(String json) throws IOException {
        entities = MAPPER.readValue(json, new TypeReference<Map<String, List<Map<String, Object>>>>() {
        });
    }

    /** The whole record of the entity with that id, or null. */
    public static Map<String, Object> find(String entity, Object id) {
        for (Map<String, Object> record : entities.getOrDefault(entity, Collections.emptyList())) {
            if (compare(record.get("id"), id) == 0) {
                return record;
            }
        }
        return null;
    }

    /**
     * Flat rows keyed by alias or path, of the records (or entries) that match every filter,
     * ordered by one field ascending when orderBy is given, at most top of them when top > 0.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String[]> selected = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : fields.split(",")) {
            String[] pathAndAlias = field.trim().split("\\s+");
            selected.add(pathAndAlias);
            paths.add(pathAndAlias[0]);
        }
        for (QFilter filter : filters) {
            paths.addAll(filter.properties());
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> record : entities.getOrDefault(entity, Collections.emptyList())) {
            String entryKey = entryKey(record, paths);
            List<?> entries = entryKey == null ? Collections.singletonList(null) : (List<?>) record.get(entryKey);
            for (Object entry : entries) {
                Function<String, Object> valueOf = path -> valueOf(record, entryKey, entry, path);
                boolean matches = true;
                for (QFilter filter : filters) {
                    matches &= filter.test(valueOf);
                }
                if (matches) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String[] field : selected) {
                        row.put(field[field.length - 1], idOf(valueOf.apply(field[0])));
                    }
                    rows.add(row);
                }
            }
        }
        if (orderBy != null) {
            rows.sort(Comparator.comparing(row -> row.get(orderBy), MemoryStore::compare));
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : rows.subList(0, top > 0 ? Math.min(top, rows.size()) : rows.size())) {
            result.add(new DynamicObject(row));
        }
        return result;
    }

    /** The entry collection that a path goes through: an array of the record followed by a field. */
    private static String entryKey(Map<String, Object> record, List<String> paths) {
        for (String path : paths) {
            int dot = path.indexOf('.');
            if (dot > 0 && record.get(path.substring(0, dot)) instanceof List) {
                return path.substring(0, dot);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object valueOf(Map<String, Object> record, String entryKey, Object entry, String path) {
        Object value = record;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length; i++) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = i == 0 && keys[0].equals(entryKey) ? entry : ((Map<String, Object>) value).get(keys[i]);
        }
        return value;
    }

    /** The id of a reference; any other value as it is. */
    public static Object idOf(Object value) {
        return value instanceof Map ? ((Map<?, ?>) value).get("id") : value;
    }

    /** A Date, or a stored "yyyy-MM-dd" string parsed. */
    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + value, e);
        }
    }

    /**
     * Compares a stored value with a given one: numbers by value, with a Date after parsing, else as
     * text; null sorts first.
     */
    public static int compare(Object stored, Object given) {
        stored = idOf(stored);
        if (stored == null || given == null) {
            return stored == null ? (given == null ? 0 : -1) : 1;
        }
        if (given instanceof Date) {
            return toDate(stored).compareTo((Date) given);
        }
        if (stored instanceof Number && given instanceof Number) {
            return new BigDecimal(stored.toString()).compareTo(new BigDecimal(given.toString()));
        }
        return stored.toString().compareTo(given.toString());
    }
}

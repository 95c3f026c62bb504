/*
 * Stand-in for the platform's query filter: property, compare operator (=, >=, <=, like, in) and
 * value, joined with and; the in-memory store (kd.bos.orm.MemoryStore) tests rows against it.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.orm.MemoryStore;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** The property paths of this filter and of those joined to it. */
    public List<String> properties() {
        List<String> properties = new ArrayList<>(List.of(property));
        for (QFilter filter : ands) {
            properties.addAll(filter.properties());
        }
        return properties;
    }

    /** Whether a row matches; valueOf gives the stored value of a property path. */
    public boolean test(Function<String, Object> valueOf) {
        Object stored = valueOf.apply(property);
        boolean matches = stored instanceof List
                ? ((List<?>) stored).stream().anyMatch(this::matches) : matches(stored);
        for (QFilter filter : ands) {
            matches &= filter.test(valueOf);
        }
        return matches;
    }

    private boolean matches(Object stored) {
        if (MemoryStore.idOf(stored) == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return MemoryStore.compare(stored, value) == 0;
            case ">=":
                return MemoryStore.compare(stored, value) >= 0;
            case "<=":
                return MemoryStore.compare(stored, value) <= 0;
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q");
                return Pattern.compile(regex, Pattern.DOTALL).matcher(stored.toString()).matches();
            case "in":
                return ((Collection<?>) value).stream().anyMatch(v -> MemoryStore.compare(stored, v) == 0);
            default:
                throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
    }
}

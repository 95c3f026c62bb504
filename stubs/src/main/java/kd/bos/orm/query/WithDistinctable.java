/*
 * Stand-in for the platform's marker that asks a count for distinct values.
 */
package kd.bos.orm.query;

public class WithDistinctable {

    private static final WithDistinctable INSTANCE = new WithDistinctable();

    public static WithDistinctable get() {
        return INSTANCE;
    }
}

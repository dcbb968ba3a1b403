/*
 * Holds one int, empty2, which a static initializer sets to 2131623936.
 */
package power.control;

public final class MiscIds {
    public static final int empty2;

    static {
        empty2 = 2131623936;
    }
}

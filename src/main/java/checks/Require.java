/*
 * Argument and state checks that throw at once instead of failing later.
 */
package checks;

public final class Require {
    /**
     * Returns its argument unchanged, so the check can wrap an expression.
     */
    public static <T> T notNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void state(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}

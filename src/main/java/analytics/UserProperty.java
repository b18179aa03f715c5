/*
 * Immutable pairing of a property name with a value of any type, read through value().
 */
package analytics;

public final class UserProperty {
    public final String name;
    private final Object value;

    public UserProperty(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object value() {
        return value;
    }
}

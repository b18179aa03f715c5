/*
 * The consent states; their ordinals are the digits in stored consent strings, so reordering them
 * would misread settings that are already saved.
 */
package analytics;

public enum ConsentValue {
    UNINITIALIZED, POLICY, DENIED, GRANTED;

    public static ConsentValue of(Boolean granted) {
        return granted == null ? UNINITIALIZED : granted ? GRANTED : DENIED;
    }

    /** A value as the consent bundles name it: "granted" or "denied". */
    public static ConsentValue of(String value) {
        return "granted".equals(value) ? GRANTED : "denied".equals(value) ? DENIED : UNINITIALIZED;
    }
}

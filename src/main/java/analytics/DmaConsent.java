/*
 * Holds the ad user data consent, the source that set it and, optionally, a DMA region flag and a
 * detail string. The constructor builds serialized from the source and the value, and parse()
 * splits it back. The region flag and the detail are not part of the stored form, so a parsed
 * setting always has them null.
 */
package analytics;

import android.os.Bundle;

import java.util.EnumMap;

/** The ad user data consent under the DMA, the source that set it, and its stored form. */
public final class DmaConsent {
    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;
    public final Boolean dmaRegion;
    public final String detail;
    /** source;ordinal of the ad user data value */
    public final String serialized;

    public DmaConsent(EnumMap<ConsentType, ConsentValue> map, int source, Boolean dmaRegion, String detail) {
        values.put(ConsentType.AD_USER_DATA, ConsentValue.UNINITIALIZED);
        if (map != null) {
            values.putAll(map);
        }
        this.source = source;
        this.dmaRegion = dmaRegion;
        this.detail = detail;
        // Example: source 30 with GRANTED gives "30;3".
        serialized = source + ";" + values.get(ConsentType.AD_USER_DATA).ordinal();
    }

    public DmaConsent(int source, Boolean adUserData, Boolean dmaRegion, String detail) {
        this(userData(ConsentValue.of(adUserData)), source, dmaRegion, detail);
    }

    /** The stored setting; nothing stored is an unset one at source 100, which any source outranks. */
    public static DmaConsent parse(String stored) {
        if (stored == null) {
            return new DmaConsent(100, null, null, null);
        }
        String[] parts = stored.split(";");
        // The source comes first and the value ordinal second, in the same order that serialized
        // writes them.
        return new DmaConsent(userData(ConsentValue.values()[Integer.parseInt(parts[1])]),
                Integer.parseInt(parts[0]), null, null);
    }

    public static DmaConsent fromBundle(int source, Bundle bundle) {
        return new DmaConsent(userData(ConsentValue.of(bundle.getString("ad_user_data"))), source, null, null);
    }

    public static Boolean adPersonalization(Bundle bundle) {
        ConsentValue value = ConsentValue.of(bundle.getString("ad_personalization"));
        // Returns null when the bundle does not name ad personalization; otherwise it returns
        // whether it is granted, so "denied" gives false.
        return value == ConsentValue.UNINITIALIZED ? null : value == ConsentValue.GRANTED;
    }

    @Override
    public String toString() {
        return serialized;
    }

    private static EnumMap<ConsentType, ConsentValue> userData(ConsentValue value) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        map.put(ConsentType.AD_USER_DATA, value);
        return map;
    }
}

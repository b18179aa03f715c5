/*
 * Holds the ad storage and analytics storage consent together with the source that set them. Every
 * instance starts with both stored types UNINITIALIZED and lays the given map over them, so
 * neither stored type is ever missing from values. The stored form has one digit per stored type,
 * the ordinal of its value; serialized() writes it and parse() reads it back. mergedOver() lays
 * the newer values that are set over the older ones and keeps the newer source.
 */
package analytics;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

/** The storage consents and the source that set them; a lower source number takes precedence. */
public final class ConsentSettings {
    /**
     * Fixes the order of the digits in the stored form; AD_USER_DATA is not one of them.
     */
    private static final ConsentType[] STORED = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};
    public final EnumMap<ConsentType, ConsentValue> values = new EnumMap<>(ConsentType.class);
    public final int source;

    public ConsentSettings(EnumMap<ConsentType, ConsentValue> map, int source) {
        for (ConsentType type : STORED) {
            values.put(type, ConsentValue.UNINITIALIZED);
        }
        if (map != null) {
            values.putAll(map);
        }
        this.source = source;
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage, int source) {
        this(storage(ConsentValue.of(adStorage), ConsentValue.of(analyticsStorage)), source);
    }

    public static ConsentSettings fromBundle(int source, Bundle bundle) {
        return new ConsentSettings(storage(ConsentValue.of(bundle.getString("ad_storage")),
                ConsentValue.of(bundle.getString("analytics_storage"))), source);
    }

    /** Reads the stored form: the ordinal of each stored type's value, in order. */
    public static ConsentSettings parse(String stored, int source) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        for (int i = 0; i < stored.length() && i < STORED.length; i++) {
            // Example: "32" gives ad storage GRANTED (3) and analytics storage DENIED (2); a
            // shorter string leaves the remaining types UNINITIALIZED.
            map.put(STORED[i], ConsentValue.values()[stored.charAt(i) - '0']);
        }
        return new ConsentSettings(map, source);
    }

    public String serialized() {
        StringBuilder stored = new StringBuilder();
        for (ConsentType type : STORED) {
            // The constructor puts every stored type in the map, so each type gives one digit and
            // the string's length equals the length of STORED.
            stored.append(values.get(type).ordinal());
        }
        return stored.toString();
    }

    /** These values over the older ones, wherever these leave a type unset. */
    public ConsentSettings mergedOver(ConsentSettings older) {
        // Example: older ad=DENIED and analytics=GRANTED, with this one ad=GRANTED and
        // analytics=UNINITIALIZED, gives ad=GRANTED and analytics=GRANTED under this source.
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(older.values);
        for (Map.Entry<ConsentType, ConsentValue> entry : values.entrySet()) {
            if (entry.getValue() != ConsentValue.UNINITIALIZED) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return new ConsentSettings(map, source);
    }

    public boolean hasAnySet() {
        return values.values().stream().anyMatch(value -> value != ConsentValue.UNINITIALIZED);
    }

    /** A type that nobody has set counts as granted. */
    public boolean isGranted(ConsentType type) {
        // POLICY also counts as granted here, because only DENIED is refused.
        return values.get(type) != ConsentValue.DENIED;
    }

    public static boolean hasPrecedence(int proposed, int stored) {
        // Lower numbers rank higher and ties pass: a proposed 20 over a stored 30 succeeds, and so
        // does 30 over 30, but 40 over 30 fails.
        return proposed <= stored;
    }

    private static EnumMap<ConsentType, ConsentValue> storage(ConsentValue adStorage, ConsentValue analyticsStorage) {
        EnumMap<ConsentType, ConsentValue> map = new EnumMap<>(ConsentType.class);
        map.put(ConsentType.AD_STORAGE, adStorage);
        map.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
        return map;
    }
}

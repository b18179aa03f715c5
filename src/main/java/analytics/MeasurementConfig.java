/*
 * Answers feature flags, consent defaults and boolean settings from the app's manifest meta-data,
 * which meta() fetches from the package manager on every call. A missing package and absent
 * meta-data both read as an empty Bundle, so every lookup then falls back to its default. The
 * debug app name is read once from the system property when the object is built.
 */
package analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

/** The app's manifest meta-data, read afresh on each call, and the debug app system property. */
public final class MeasurementConfig {
    public final Context context;
    public final String debugApp = SystemProperties.get("debug.firebase.analytics.app", "");

    public MeasurementConfig(Context context) {
        this.context = context;
    }

    public Bundle meta() {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? new Bundle() : meta;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /** The flag's meta-data value, or its default when the manifest sets none. */
    public boolean isEnabled(String appId, Flag flag) {
        Boolean value = booleanMeta(flag.key);
        // Example: a flag that defaults to true, with meta-data "false", gives false.
        return value == null ? flag.defaultValue : value;
    }

    /** A consent default: unset, granted or denied, or the EU consent policy where that is allowed. */
    public ConsentValue consentDefault(String key, boolean allowPolicy) {
        Object value = meta().get(key);
        if (value == null) {
            return ConsentValue.UNINITIALIZED;
        }
        // Checked before the boolean parse, because Boolean.valueOf would read "eu_consent_policy"
        // as false and so as DENIED.
        if (allowPolicy && "eu_consent_policy".equals(value)) {
            return ConsentValue.POLICY;
        }
        // Any text other than "true", ignoring case, parses as false and so gives DENIED.
        return ConsentValue.of(Boolean.valueOf(value.toString()));
    }

    public Boolean booleanMeta(String key) {
        Object value = meta().get(key);
        return value == null ? null : Boolean.valueOf(value.toString());
    }

    public boolean skipReceiverCheck() {
        // Only a meta-data value of "true", in any case, skips the check; an unset key or any
        // other value keeps it.
        return Boolean.TRUE.equals(booleanMeta("measurement.skip_receiver_check"));
    }
}

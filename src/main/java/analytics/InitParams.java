/*
 * Pairs a configuration version with an initialization parameters object, both held in final
 * fields.
 */
package analytics;

import com.google.android.gms.internal.measurement.InitializationParams;

public final class InitParams {
    public final long configVersion;
    public final InitializationParams initData;

    public InitParams(long configVersion, InitializationParams initData) {
        this.configVersion = configVersion;
        this.initData = initData;
    }
}

package analytics;

import com.google.android.gms.internal.measurement.g0_2;

public final class InitParams {
    public final long configVersion;
    public final g0_2 initData;

    public InitParams(long configVersion, g0_2 initData) {
        this.configVersion = configVersion;
        this.initData = initData;
    }
}

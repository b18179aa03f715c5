// Stand-in for the measurement library's remote-module service: it only holds the core it serves.
package com.google.android.gms.measurement.internal;

import analytics.AnalyticsCore;

public final class AppMeasurementDynamiteService {
    public AnalyticsCore core;
}

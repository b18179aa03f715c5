// Stand-in for a measurement library feature check that the code calls for no result.
package com.google.android.gms.internal.measurement;

public final class z3_2 {
    public static void a() {
    }
}

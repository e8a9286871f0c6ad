/*
 * A single static conversion from dp to whole pixels at the screen's density.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.util.TypedValue;

/** Conversions between density-independent pixels and pixels. */
public final class DimensionUtil {

    private DimensionUtil() {
    }

    public static int dpToPx(float dp, Context context) {
        // The cast truncates: 10 dp at density 1.5 gives 15, and 3 dp gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

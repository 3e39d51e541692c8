/*
 * Converts density-independent pixels to rounded device pixels; for example, 10 dp at density 1.5
 * gives 15.
 */
package com.welvato.helpers;

import android.content.Context;

public class MeasureHelper {

    public static int convertDpToPixels(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}

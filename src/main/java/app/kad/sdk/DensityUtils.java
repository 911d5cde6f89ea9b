/*
 * Converts dp to pixels using the system display density, adding 0.5 before truncating so the
 * result rounds.
 */
package app.kad.sdk;

import android.content.res.Resources;

public abstract class DensityUtils
{
    public static int dpToPx(final float dps) {
        return (int)(dps * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

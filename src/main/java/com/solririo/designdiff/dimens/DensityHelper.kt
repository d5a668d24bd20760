/*
 * dpToPx multiplies by the display density and rounds to whole pixels, while pxToDp divides by the
 * density and keeps the fraction.
 */
package com.solririo.designdiff.dimens

import android.content.Context

/**
 * Converts between dp and px using the display density.
 */
class DensityHelper {

    companion object {

        fun dpToPx(c: Context, dp: Float): Int {
            return applyDensity(getDensity(c), dp)
        }

        fun pxToDp(c: Context, px: Float): Float {
            return px / getDensity(c)
        }

        private fun getDensity(c: Context): Float {
            return c.resources.displayMetrics.density
        }

        private fun applyDensity(density: Float, dimension: Float): Int {
            // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 1 dp
            // at density 2.625 gives 3.125, so 3; at density 1.5 it gives 2.0, so 2.
            return (dimension * density + 0.5f).toInt()
        }
    }
}

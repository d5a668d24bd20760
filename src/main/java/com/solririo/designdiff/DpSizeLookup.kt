/*
 * Returns one dp converted to whole pixels at the context's current display density.
 */
package com.solririo.designdiff

import android.content.Context
import com.solririo.designdiff.dimens.DensityHelper

internal class DpSizeLookup(private val context: Context) : () -> Int {

    override fun invoke(): Int = DensityHelper.dpToPx(context, 1f)
}

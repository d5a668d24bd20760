/*
 * Supplies the pixel size of one dp for context, computed by DensityHelper on each invocation.
 */
package com.solririo.designdiff

import android.content.Context
import com.solririo.designdiff.dimens.DensityHelper

internal class OneDpProvider(private val context: Context) : () -> Int {

    override fun invoke() = getOneDpPx()

    fun getOneDpPx(): Int {
        return DensityHelper.dpToPx(context, 1f)
    }
}

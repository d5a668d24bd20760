package com.solririo.designdiff

import android.content.Context
import com.solririo.designdiff.utils.DisplayUtils

internal class OneDpProvider(private val context: Context) : () -> Int {

    /**
     * Pixel size of 1 dp, suitable as a lazy initializer.
     */
    override fun invoke() = getOneDpPx()

    fun getOneDpPx(): Int {
        return DisplayUtils.dpToPx(context, 1f)
    }
}

/*
 * Looks up the second horizontal guide view in group afresh on every invocation.
 */
package com.solririo.designdiff

import android.view.View
import android.view.ViewGroup

internal class HorizontalSecondGuideProvider(private val group: ViewGroup) : () -> View {

    override fun invoke(): View {
        return group.findViewById<View>(R.id.horizontalGuideSecond)
    }
}

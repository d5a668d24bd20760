/*
 * Returns the first vertical guide view inside the given group, found by id on each call.
 */
package com.solririo.designdiff

import android.view.View
import android.view.ViewGroup

internal class VerticalGuideLookup(
    private val group: ViewGroup
) : () -> View {
    override fun invoke(): View = group.findViewById(R.id.verticalGuideFirst)
}

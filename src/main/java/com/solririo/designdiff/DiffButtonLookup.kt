/*
 * Returns the overlay's diff button view, found by id on each call.
 */
package com.solririo.designdiff

import android.view.View

internal class DiffButtonLookup(
    private val owner: DesignDiffOverlay
) : () -> View {
    override fun invoke(): View = owner.findViewById(R.id.diffButton)
}

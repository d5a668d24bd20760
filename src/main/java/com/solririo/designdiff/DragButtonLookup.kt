/*
 * Returns the overlay's drag button view, found by id on each call.
 */
package com.solririo.designdiff

import android.view.View

internal class DragButtonLookup(
    private val owner: DesignDiffOverlay
) : () -> View {
    override fun invoke(): View = owner.findViewById(R.id.dragButton)
}

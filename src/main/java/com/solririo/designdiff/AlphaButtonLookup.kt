/*
 * Returns the overlay's alpha button view, found by id on every call.
 */
package com.solririo.designdiff

import android.view.View

internal class AlphaButtonLookup(
    private val owner: DesignDiffOverlay
) : () -> View {
    override fun invoke(): View = owner.findViewById(R.id.alphaButton)
}

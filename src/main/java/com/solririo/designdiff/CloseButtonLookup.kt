/*
 * Returns the overlay's close button image view, found by id on each call.
 */
package com.solririo.designdiff

import android.widget.ImageView

internal class CloseButtonLookup(
    private val owner: DesignDiffOverlay
) : () -> ImageView {
    override fun invoke(): ImageView = owner.findViewById(R.id.closeButton)
}

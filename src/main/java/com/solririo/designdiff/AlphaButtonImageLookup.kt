/*
 * Looks up the overlay's alpha button image view by its id each time it is invoked.
 */
package com.solririo.designdiff

import android.widget.ImageView

internal class AlphaButtonImageLookup(
    private val owner: DesignDiffOverlay
) : () -> ImageView {
    override fun invoke(): ImageView = owner.findViewById(R.id.alphaButtonImage)
}

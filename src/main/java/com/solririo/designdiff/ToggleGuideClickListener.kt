/*
 * Clicking flips the overlay's isGuideVisible flag; any side effects belong to that property.
 */
package com.solririo.designdiff

import android.view.View

internal class ToggleGuideClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(view: View) {
        owner.isGuideVisible = !owner.isGuideVisible
    }
}

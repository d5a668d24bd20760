/*
 * Clicking flips the overlay's isInfoVisible flag; any side effects belong to that property.
 */
package com.solririo.designdiff

import android.view.View

internal class ToggleInfoClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.isInfoVisible = !owner.isInfoVisible
    }
}

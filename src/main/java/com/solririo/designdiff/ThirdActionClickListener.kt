/*
 * Clicking toggles the overlay's visibility through its toggleVisibility method.
 */
package com.solririo.designdiff

import android.view.View

internal class ThirdActionClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.toggleVisibility()
    }
}

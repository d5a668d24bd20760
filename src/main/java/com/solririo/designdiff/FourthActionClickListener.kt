/*
 * Clicking shows or hides the alpha slider through the overlay's toggleAlphaSlider.
 */
package com.solririo.designdiff

import android.view.View

internal class FourthActionClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.toggleAlphaSlider()
    }
}

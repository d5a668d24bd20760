/*
 * Clicking switches the overlay's mode through toggleMode, with no handling of its own.
 */
package com.solririo.designdiff

import android.view.View

internal class ToggleModeClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.toggleMode()
    }
}

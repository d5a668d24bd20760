/*
 * Clicking closes the overlay by delegating straight to its close method.
 */
package com.solririo.designdiff

import android.view.View

internal class OverlayCloseClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.close()
    }
}

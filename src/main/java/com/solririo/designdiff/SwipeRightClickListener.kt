/*
 * Clicking moves one step right, using move's default amount rather than an explicit distance.
 */
package com.solririo.designdiff

import android.view.View

internal class SwipeRightClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.listener.move(DesignDiffOverlay.SwipeDirection.RIGHT)
    }
}

package com.solririo.designdiff

import android.view.View

/**
 * Each click moves once; nothing here schedules a repeat.
 */
internal class DirectionClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {
    override fun onClick(v: View) {
        // Moves left by the listener's default step.
        owner.listener.move(DesignDiffOverlay.SwipeDirection.LEFT)
    }
}

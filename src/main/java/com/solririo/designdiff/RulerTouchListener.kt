/*
 * Sends each touch on its view to the overlay's onOverlayTouch, the same handling
 * OverlayTouchListener uses.
 */
package com.solririo.designdiff

import android.view.MotionEvent
import android.view.View

internal class RulerTouchListener(private val owner: DesignDiffOverlay) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return owner.onOverlayTouch(event)
    }
}

/*
 * Passes every touch on the attached view to the overlay's onOverlayTouch, whose result decides
 * whether it is consumed.
 */
package com.solririo.designdiff

import android.view.MotionEvent
import android.view.View

internal class GuideTouchListener(private val owner: DesignDiffOverlay) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {

        return owner.onOverlayTouch(event)
    }
}

/*
 * On long press, installs a new HandleRepeatRunnable as the overlay's repeat runnable and runs it
 * once.
 */
package com.solririo.designdiff

import android.view.View

internal class HandleLongClickListener(val owner: DesignDiffOverlay) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        owner.repeatRunnable = HandleRepeatRunnable(this)
        owner.repeatRunnable!!.run()
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}

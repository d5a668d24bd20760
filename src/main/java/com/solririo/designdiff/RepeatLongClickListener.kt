/*
 * On long press, installs and runs a RepeatMoveRunnable, which moves left by 10 and reposts the
 * owner's runnable every 200 ms.
 */
package com.solririo.designdiff

import android.view.View

internal class RepeatLongClickListener(val owner: DesignDiffOverlay) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        owner.repeatRunnable = RepeatMoveRunnable(this)
        owner.repeatRunnable!!.run()
        return true
    }
}

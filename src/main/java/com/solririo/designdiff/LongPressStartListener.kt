/*
 * A long press starts continuous rightward movement by storing and running a self-reposting
 * runnable; returning true consumes the press.
 */
package com.solririo.designdiff

import android.view.View

internal class LongPressStartListener(val owner: DesignDiffOverlay) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        owner.repeatRunnable = ScrollRightRunnable(this)
        owner.repeatRunnable!!.run()

        return true
    }
}

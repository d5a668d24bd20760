/*
 * Clicking calls end() on the overlay's listener, with no other handling.
 */
package com.solririo.designdiff

import android.view.View

internal class ListenerEndClickListener(private val owner: DesignDiffOverlay) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.listener.end()
    }
}

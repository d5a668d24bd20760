/*
 * Hides the host's info view, reaching the host through the owning listener.
 */
package com.solririo.designdiff

import android.view.View

internal class HideViewRunnable(private val parent: PostAnimationEndListener) : Runnable {

    override fun run() {
        parent.host.infoView.visibility = View.GONE
    }
}

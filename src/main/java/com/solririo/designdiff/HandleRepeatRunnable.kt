/*
 * Drives the held-button repeat. It reposts the owner's repeatRunnable field rather than itself,
 * so removing that field's callbacks ends the loop.
 */
package com.solririo.designdiff

/**
 * Each run moves up by 10, then runs again every 200 ms.
 */
internal class HandleRepeatRunnable(private val parent: HandleLongClickListener) : Runnable {
    override fun run() {
        parent.owner.listener.move(DesignDiffOverlay.SwipeDirection.UP, 10)
        parent.owner.handler.postDelayed(parent.owner.repeatRunnable, 200L)
    }
}

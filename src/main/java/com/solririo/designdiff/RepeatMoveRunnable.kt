package com.solririo.designdiff

/**
 * Each run moves left by 10, then runs again every 200 ms.
 */
internal class RepeatMoveRunnable(private val parent: RepeatLongClickListener) : Runnable {
    override fun run() {
        parent.owner.listener.move(DesignDiffOverlay.SwipeDirection.LEFT, 10)
        // Re-posts the current repeat runnable so the move keeps going.
        parent.owner.handler.postDelayed(parent.owner.repeatRunnable, 200L)
    }
}

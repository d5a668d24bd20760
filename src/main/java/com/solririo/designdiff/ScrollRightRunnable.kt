/*
 * Moves right by 10, then reposts whatever owner.repeatRunnable holds after 200 ms, so movement
 * repeats while that chain stays posted.
 */
package com.solririo.designdiff

internal class ScrollRightRunnable(private val parent: LongPressStartListener) : Runnable {

    override fun run() {
        parent.run {
            owner.listener.move(DesignDiffOverlay.SwipeDirection.RIGHT, 10)
            owner.handler.postDelayed(owner.repeatRunnable, 200)
        }
    }
}

/*
 * When the animation ends, hides the host's info view half a second later, posted on that view's
 * animation timeline.
 */
package com.solririo.designdiff

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.support.v4.view.ViewCompat

class PostAnimationEndListener internal constructor(internal val host: OverlayHost, private val distance: Float) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator?) {
        ViewCompat.postOnAnimationDelayed(host.infoView, HideViewRunnable(this), 500)
    }
}

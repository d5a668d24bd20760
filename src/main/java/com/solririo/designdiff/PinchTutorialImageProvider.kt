/*
 * Looks up the pinch tutorial image in host on each invocation; the result may be null.
 */
package com.solririo.designdiff

import android.widget.ImageView

internal class PinchTutorialImageProvider(private val host: OverlayHost) : () -> ImageView? {

    override fun invoke(): ImageView? {
        return host.findViewById<ImageView>(R.id.pinchTutorialImage)
    }
}

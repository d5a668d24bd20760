/*
 * Keeps the detail transform as a uniform scale plus an x and y offset, and rebuilds diffImage's
 * matrix from them after every change. zoom keeps a focus point fixed, the fits and restore reset
 * the offsets, and move shifts them in steps. OverlayHost reads scale and offsets before and after
 * each change to move the guides the same way.
 */
package com.solririo.designdiff

import android.graphics.Matrix
import android.view.ViewGroup
import com.solririo.designdiff.DesignDiffOverlay.SwipeDirection

/**
 * The detail transform of the content image: a scale and an offset in content pixels, applied as
 * the image matrix of diffImage, so the split mask and separator stay in screen pixels.
 */
class FullContentView(private val content: ViewGroup) {

    private val image: DesignImageView = content.findViewById(R.id.diffImage)
    private val stepPx = DpSizeLookup(content.context)()

    var scale = 1f
        private set
    var offsetX = 0f
        private set
    var offsetY = 0f
        private set

    val info: String
        get() = "%.2fx  %.0f, %.0f".format(scale, offsetX, offsetY)

    /**
     * Keeps the focus point where it is on the content while scaling by factor.
     */
    fun zoom(factor: Float, focusX: Float = content.width / 2f, focusY: Float = content.height / 2f) {
        // Solves for the offset that keeps the focus fixed. At scale 1 and offset 0 on 320 x 470
        // content, zoomIn's 1.25 about the centre gives offsetX 160 − 160 × 1.25 = −40 and offsetY
        // 235 − 235 × 1.25 = −58.75.
        offsetX = focusX - (focusX - offsetX) * factor
        offsetY = focusY - (focusY - offsetY) * factor
        scale *= factor
        apply()
    }

    fun zoomIn() = zoom(ZOOM_STEP)

    fun zoomOut() = zoom(1 / ZOOM_STEP)

    fun fitVertical() {
        // Scales so the image's height fills the content: a 940 px tall image on 470 px content
        // gives 0.5. With no drawable, nothing changes.
        image.drawable?.let { fit(content.height / it.intrinsicHeight.toFloat()) }
    }

    fun fitHorizontal() {
        image.drawable?.let { fit(content.width / it.intrinsicWidth.toFloat()) }
    }

    /**
     * Moves by step dp.
     */
    fun move(direction: SwipeDirection, step: Int) {
        when (direction) {
            SwipeDirection.LEFT -> offsetX -= step * stepPx
            SwipeDirection.RIGHT -> offsetX += step * stepPx
            SwipeDirection.UP -> offsetY -= step * stepPx
            SwipeDirection.DOWN -> offsetY += step * stepPx
        }
        apply()
    }

    fun restore() = fit(1f)

    private fun fit(newScale: Float) {
        scale = newScale
        offsetX = 0f
        offsetY = 0f
        apply()
    }

    private fun apply() {
        // Scales first and translates second, so the offsets are not multiplied by the scale:
        // content pixel x lands at scale × x + offsetX.
        image.imageMatrix = Matrix().apply {
            setScale(scale, scale)
            postTranslate(offsetX, offsetY)
        }
    }

    private companion object {
        const val ZOOM_STEP = 1.25f
    }
}

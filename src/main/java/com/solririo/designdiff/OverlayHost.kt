/*
 * Hosts the full-screen content window and implements the overlay's Listener by applying each
 * detail-transform change to the image, then moving the guides by the same mapping. The transform
 * and the guide holder are created on first use. transform is the single path for all changes,
 * including move and end, so the guides and the info text always follow. showGuides both updates
 * the holder and switches the window's touchability.
 */
package com.solririo.designdiff

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.solririo.designdiff.DesignDiffOverlay.SwipeDirection

/**
 * The full-screen content window: the design image, the split separator and the guides. It lets
 * touches through to the app beneath unless a guide pair is on.
 */
@SuppressLint("ViewConstructor")
class OverlayHost(private val service: MainService) : FrameLayout(service), DesignDiffOverlay.Listener {

    init {
        LayoutInflater.from(context).inflate(R.layout.overlay_content, this, true)
    }

    val fullContent: ViewGroup
        get() = ContentLookup(this)()

    val infoView: TextView
        get() = findViewById(R.id.infoView)

    val diffImage: DesignImageView
        get() = DiffImageLookup(this)()

    val separator: View
        get() = DragSeparatorLookup(this)()

    private val contentView by lazy(FullContentLookup(this))

    val holder by lazy(FullContentProvider(this))

    override fun move(direction: SwipeDirection, step: Int) = transform { move(direction, step) }

    override fun end() = transform { restore() }

    /**
     * Applies a change of the transform to the image and the guides alike, then shows the info.
     */
    fun transform(change: FullContentView.() -> Unit) {
        // Old values are snapshotted before the change so follow can work out the mapping for each
        // axis.
        val view = contentView
        val scale = view.scale
        val x = view.offsetX
        val y = view.offsetY
        view.change()
        // The horizontal pair sits along x, so it follows the x offset; the vertical pair follows
        // y.
        follow(holder.horizontal, view.scale, scale, view.offsetX, x)
        follow(holder.vertical, view.scale, scale, view.offsetY, y)
        if (service.overlay.isInfoVisible) {
            showInfo(view.info)
        }
    }

    // The change maps p to newOffset + (p - oldOffset) * ratio: a move where the ratio is 1, else
    // a scaling about its fixed point.
    private fun follow(pair: GuidePairController, newScale: Float, oldScale: Float, newOffset: Float, oldOffset: Float) {
        // For example, zoomIn from scale 1, offset 0 to scale 1.25, offset −40 gives ratio 1.25
        // and a fixed point of (−40 − 0) / (1 − 1.25) = 160, the focus.
        val ratio = newScale / oldScale
        if (ratio == 1f) {
            pair.moveGuides(newOffset - oldOffset)
        } else {
            pair.scaleGuides(newScale, (newOffset - oldOffset * ratio) / (1 - ratio))
        }
    }

    private fun showInfo(text: String) {
        // The text starts 16 dp above its place and slides down to it.
        val distance = 16f * DpSizeLookup(context)()
        infoView.text = text
        infoView.visibility = View.VISIBLE
        infoView.translationY = -distance
        infoView.animate().translationY(0f).setListener(PostAnimationEndListener(this, distance))
    }

    fun showGuides(horizontal: Boolean, vertical: Boolean) {
        holder.setGuides(horizontal, vertical)
        val shown = holder.anyEnabled
        PinchTutorialImageProvider(this)()?.visibility = if (shown) View.VISIBLE else View.GONE
        val params = layoutParams as WindowManager.LayoutParams
        // The window takes touches only while a pair is on; otherwise FLAG_NOT_TOUCHABLE lets them
        // through to the app.
        params.flags = if (shown) {
            params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE.inv()
        } else {
            params.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        service.windowManager.updateViewLayout(this, params)
    }
}

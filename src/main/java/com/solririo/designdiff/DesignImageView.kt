/*
 * Shows a decoded image with adjustable alpha, drawing only the part left of visibleX. Each onDraw
 * renders the image into an offscreen bitmap and erases the region right of visibleX with a cached
 * mask. It then draws the result using bitmapPaint's alpha. The mask is rebuilt only when none
 * exists or visibleX differs from the value it was built for.
 */
package com.solririo.designdiff

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import java.io.IOException

class DesignImageView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatImageView(context, attrs) {

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Used only to stamp the mask onto the offscreen image; CLEAR erases destination pixels
     * instead of painting over them.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }

    private val visibleMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /**
     * Mask plus the visibleX it was built for; the starting 0 of lastVisibleX never matters
     * because a null cachedMask forces the first build.
     */
    private var cachedMask: Bitmap? = null
    private var lastVisibleX: Int? = 0

    /**
     * Null means the full width, which onDraw writes back in; every assignment triggers a redraw.
     */
    var visibleX: Int? = null
        set(value) {
            field = value

            invalidate()
        }

    init {
        // Makes sure onDraw runs, so the masking step is never skipped.
        setWillNotDraw(false)
    }

    /**
     * The slider's raw value, 0 to 255, as the alpha the image is drawn with.
     */
    fun updateAlpha(value: Int) {
        bitmapPaint.alpha = value
        invalidate()
    }

    /**
     * Decodes the image through the content resolver; throws when nothing decodes.
     */
    fun loadImage(uri: Uri) {
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("No image decodes from $uri")
        setImageBitmap(bitmap)
    }

    // The mask is opaque right of visibleX, so only the part left of it stays visible.
    private fun createMask(width: Int, height: Int): Bitmap {
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8)
        val maskCanvas = Canvas(mask)

        // Fills the whole mask, then clears the strip from 0 to visibleX: with width 1000 and
        // visibleX 400, only 400 to 1000 stays opaque. visibleX is non-null here because onDraw
        // sets it first.
        maskCanvas.drawRect(
            0f, 0f,
            width.toFloat(), height.toFloat(),
            maskPaint
        )
        maskCanvas.drawRect(
            0f, 0f,
            visibleX!!.toFloat(), height.toFloat(),
            visibleMaskPaint
        )

        return mask
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)

        // ImageView draws the image with its usual scaling into the offscreen bitmap rather than
        // onto the screen.
        super.onDraw(bitmapCanvas)

        if (cachedMask == null || visibleX != lastVisibleX) {
            if (visibleX == null) {
                visibleX = width
            }

            lastVisibleX = visibleX
            // The mask takes the view's size at build time.
            cachedMask = createMask(width, height)
        }

        bitmapCanvas.drawBitmap(cachedMask!!, 0f, 0f, clearPaint)
        // The alpha from updateAlpha applies to the composited result in one pass.
        canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint)
    }
}

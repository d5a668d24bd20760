/*
 * A floating handle, hosted as its own overlay window, that the user drags sideways. Each move
 * rebuilds the window params so the handle's centre follows the finger. Once the window reaches a
 * screen edge, the leftover shift goes into translationX. The centre minus one dp in pixels is
 * then reported to the callback. The display width is read again from the real display size on
 * every move.
 */
package com.solririo.designdiff

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.FrameLayout

@SuppressLint("ViewConstructor")
class DragButtonView(
    context: Context,
    private val callback: (Int) -> Unit
) : FrameLayout(context) {

    /**
     * Resolved on first use.
     */
    private val windowManager by lazy(WindowManagerProvider(context))

    /**
     * Pixel size of one dp, subtracted from the handle centre before it is reported.
     */
    private val halfSeparatorWidthPx by lazy(OneDpProvider(context))

    init {

        // Inflates the handle layout as this view's child.
        LayoutInflater.from(context)
            .inflate(R.layout.diff_drag_button, this, true)
    }

    private val displayWidth: Int
        get() {
            val displaySize = Point()

            // Real size includes system bars and follows rotation, so x is the width in every
            // orientation.
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(displaySize)

            return displaySize.x
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val halfWidth = this.width / 2

                // Left edge that puts the handle's centre under the finger; rawX is screen-based,
                // so it stays correct while the window itself moves.
                val x = event.rawX.toInt() - halfWidth
                // The vertical offset stays at the view's current y.
                val y = this.y.toInt()

                // A fresh params object each move: from O on, overlay windows use
                // TYPE_APPLICATION_OVERLAY, and earlier versions use TYPE_SYSTEM_ERROR. The flags
                // pass touches outside the handle to windows behind it and keep key focus
                // elsewhere.
                val params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    WindowManager.LayoutParams (
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        x, y,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                } else {
                    @Suppress("DEPRECATION")
                    WindowManager.LayoutParams (
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        x, y,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                    )
                }

                // START gravity counts x from the left edge; CENTER_VERTICAL makes y an offset
                // from the vertical centre.
                params.gravity = Gravity.START or Gravity.CENTER_VERTICAL

                windowManager.updateViewLayout(this, params)

                val leftBoundary = 0
                // Largest x that keeps the whole handle on screen. Example: display 1080 and width
                // 100 give 980, so x 1000 sets translationX to 20, x -30 sets -30, and anything
                // between resets it to 0.
                val rightBoundary = displayWidth - (halfWidth * 2)

                if (x < leftBoundary) {
                    translationX = x.toFloat()
                } else if (x > rightBoundary) {
                    translationX = x - rightBoundary.toFloat()
                } else if (translationX != 0f) {
                    translationX = 0f
                }

                val centerX = x + halfWidth
                // Example: rawX 540, halfWidth 50 and one dp of 3 px give x 490, centerX 540 and
                // position 537.
                val position = centerX - halfSeparatorWidthPx

                callback(position)
            }
        }

        // Consumes every event, including ACTION_DOWN, which is what keeps later ACTION_MOVE
        // events arriving.
        return true
    }
}

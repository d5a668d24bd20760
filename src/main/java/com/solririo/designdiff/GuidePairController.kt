/*
 * Manages two draggable guide lines along one axis of parent, plus a label showing the gap between
 * them. Guide positions are centres in parent coordinates, stored as translation minus half the
 * guide size and clamped by placeGuide, and every mover then calls updateLabels. onGuideTouch
 * picks a guide on ACTION_DOWN and drags it on ACTION_MOVE. scaleGuides and moveGuides carry both
 * guides along with zoom and pan. scale is shared state: it divides the label value and serves as
 * the old factor for the next scaleGuides call.
 */
package com.solririo.designdiff

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solririo.designdiff.GuidePairController.Orientation.HORIZONTAL
import com.solririo.designdiff.GuidePairController.Orientation.VERTICAL
import com.solririo.designdiff.dimens.DensityHelper
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

abstract class GuidePairController(private val parent: ViewGroup, private val mode: Orientation) {

    enum class Orientation { HORIZONTAL, VERTICAL }
    /**
     * Subclasses supply the label and both guide views, which are read on each use.
     */
    abstract val label: TextView
    abstract val firstGuide: View
    abstract val secondGuide: View

    /**
     * While false, touches never start a drag, though the move and scale methods still reposition
     * the guides.
     */
    private var guidesEnabled: Boolean = true
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL; if both are set, moves go to
     * the first guide.
     */
    private var draggingFirst = false
    private var draggingSecond = false
    /**
     * Current zoom factor, starting at 1.
     */
    private var scale = 1f

    fun setGuidesEnabled(enabled: Boolean) {
        guidesEnabled = enabled

        // Recomputes the label text and position as the guides become visible.
        if (enabled) {
            firstGuide.visibility = View.VISIBLE
            secondGuide.visibility = View.VISIBLE
            label.visibility = View.VISIBLE

            updateLabels()
        } else {
            firstGuide.visibility = View.GONE
            secondGuide.visibility = View.GONE
            label.visibility = View.GONE
        }
    }

    fun isEnabled() = guidesEnabled

    fun moveFirstGuide(position: Float) {
        placeGuide(firstGuide, position)
        updateLabels()
    }

    fun moveSecondGuide(position: Float) {
        placeGuide(secondGuide, position)
        updateLabels()
    }

    /**
     * Keeps center fixed while zooming; oldScale must be non-zero, and scale starts at 1.
     * Example: a guide centre at 300 with center 200 going from scale 1 to 2 moves from 100 away
     * to 200 away, ending at 400. In VERTICAL mode center is a y coordinate.
     */
    fun scaleGuides(newScale: Float, center: Float) {
        val oldScale = scale
        scale = newScale

        when (mode) {
            HORIZONTAL -> {
                // Both guides use the first guide's half width, so the maths holds for guides of
                // equal size.
                val xOffset = firstGuide.width / 2

                val firstPos = firstGuide.translationX + xOffset
                val secondPos = secondGuide.translationX + xOffset

                val firstDistance = firstPos - center
                val secondDistance = secondPos - center

                val newFirstDistance = firstDistance * newScale / oldScale
                val newSecondDistance = secondDistance * newScale / oldScale

                val firstMove = newFirstDistance - firstDistance
                val secondMove = newSecondDistance - secondDistance

                // Translation plus move plus offset gives placeGuide a new centre, which it
                // clamps; a guide pinned at an edge then scales from that edge.
                placeGuide(firstGuide, firstGuide.translationX + firstMove + xOffset)
                placeGuide(secondGuide, secondGuide.translationX + secondMove + xOffset)

                updateLabels()
            }

            VERTICAL -> {
                val yOffset = firstGuide.height / 2

                val firstPos = firstGuide.translationY + firstGuide.height / 2
                val secondPos = secondGuide.translationY + secondGuide.height / 2

                val firstDistance = firstPos - center
                val secondDistance = secondPos - center

                val newFirstDistance = firstDistance * newScale / oldScale
                val newSecondDistance = secondDistance * newScale / oldScale

                val firstMove = newFirstDistance - firstDistance
                val secondMove = newSecondDistance - secondDistance

                placeGuide(firstGuide, firstGuide.translationY + firstMove + yOffset)
                placeGuide(secondGuide, secondGuide.translationY + secondMove + yOffset)

                updateLabels()
            }
        }
    }

    /**
     * Shifts both centres by move pixels, where negative means left or up. Each guide is clamped
     * on its own, so the gap shrinks at an edge: in a parent 1000 wide, centres 900 and 980 moved
     * by 50 end at 950 and 1000.
     */
    fun moveGuides(move: Float) {
        val firstPosition = when (mode) {
            HORIZONTAL -> firstGuide.translationX
            VERTICAL -> firstGuide.translationY
        }
        val secondPosition = when (mode) {
            HORIZONTAL -> secondGuide.translationX
            VERTICAL -> secondGuide.translationY
        }
        val offset = when (mode) {
            HORIZONTAL -> firstGuide.width / 2
            VERTICAL -> firstGuide.height / 2
        }

        placeGuide(firstGuide, firstPosition + offset + move)
        placeGuide(secondGuide, secondPosition + offset + move)

        updateLabels()
    }

    /**
     * Clamps the centre to 0 through the parent size and converts it to translation. Example:
     * parent width 1000 and guide width 20 turn position 1200 into translationX 990, and position
     * -5 into -10. Odd sizes lose half a pixel to integer division.
     */
    private fun placeGuide(guide: View, position: Float) {
        when (mode) {
            HORIZONTAL -> {
                val boundedX = min(
                    parent.width.toFloat(),
                    max(0f, position)
                )

                guide.translationX = boundedX - guide.width / 2
            }

            VERTICAL -> {
                val boundedY = min(
                    parent.height.toFloat(),
                    max(0f, position)
                )

                guide.translationY = boundedY - guide.height / 2
            }
        }
    }

    fun onGuideTouch(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // With guides disabled the flags keep their last values, which are false after any
                // finished drag.
                if (guidesEnabled) {
                    draggingFirst = isTouchInside(firstGuide, event)
                    draggingSecond = isTouchInside(secondGuide, event)
                }

                // Claims the gesture only when a guide was hit, leaving other touches to other
                // handlers.
                return draggingFirst || draggingSecond
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (draggingFirst || draggingSecond) {
                    draggingFirst = false
                    draggingSecond = false

                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // The event coordinate becomes the new centre, so events must be in parent's
                // coordinate space, the same space getHitRect uses.
                val xOrY = when (mode) {
                    HORIZONTAL -> event.x
                    VERTICAL -> event.y
                }

                when {
                    draggingFirst -> {
                        moveFirstGuide(xOrY)
                        return true
                    }

                    draggingSecond -> {
                        moveSecondGuide(xOrY)
                        return true
                    }
                }
            }
        }

        // Other actions, and moves without an active drag, return false.
        return false
    }

    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        if (!guidesEnabled) return false

        val rect = Rect()
        // The hit rect is in parent coordinates and includes translation, so it tracks where the
        // guide is drawn.
        view.getHitRect(rect)

        return rect.contains(event.x.toInt(), event.y.toInt())
    }

    // Shows the distance between the guides in dp, centered between them.
    private fun updateLabels() {
        if (mode == HORIZONTAL) {
            val dist = abs(firstGuide.translationX - secondGuide.translationX)
            val distDp = DensityHelper.pxToDp(firstGuide.context, dist)

            // Dividing by scale reports the gap at zoom 1: if pxToDp gives 100 at scale 2, the
            // label reads 50.0. format uses the default locale, so the decimal separator may be a
            // comma.
            label.text = "%.1f".format(distDp / scale)
            // Measuring with unspecified specs gives the new text width at once, before the next
            // layout pass.
            label.measure(0, 0)

            val textWidth = label.measuredWidth
            val middle = min(firstGuide.translationX, secondGuide.translationX) + dist / 2

            // middle lies between left edges; adding half the guide width moves it to the midpoint
            // of the centres, and subtracting half the text width centres the label there.
            label.translationX = middle - textWidth / 2 + firstGuide.width / 2
        } else {
            val dist = abs(firstGuide.translationY - secondGuide.translationY)
            val distDp = DensityHelper.pxToDp(firstGuide.context, dist)

            label.text = "%.1f".format(distDp / scale)

            val middle = min(firstGuide.translationY, secondGuide.translationY) + dist / 2

            // Uses the label's last laid-out height, since this branch does not remeasure it.
            label.translationY = middle - label.height / 2 + firstGuide.height / 2
        }
    }
}

/*
 * Robolectric tests for the detail transform and the guides, all on an image the size of the
 * display. Each test presses overlay buttons and checks the image matrix, guide positions, guide
 * labels and window flags, with worked numbers from the 320 x 470 px display. Guides are compared
 * by their centres, which are the translation plus half the width.
 */
package com.solririo.designdiff

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DetailTest {

    // The default display: 320 x 470 px at density 1, so px and dp agree.
    private val service = startOverlay().get()
    private val overlay = service.overlay
    private val host = service.overlayHost
    private val horizontal = host.holder.horizontal
    private val vertical = host.holder.vertical

    init {
        // The image matrix applies only where there is an image.
        service.diffImage.setImageBitmap(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
    }

    /**
     * Reads the image matrix's nine values: scale on the diagonal, offsets in the third column.
     */
    private fun matrix(): FloatArray = FloatArray(9).also { service.diffImage.imageMatrix.getValues(it) }

    private fun assertTransform(scale: Float, x: Float, y: Float) = assertArrayEquals(
        floatArrayOf(scale, 0f, x, 0f, scale, y, 0f, 0f, 1f), matrix(), 0.01f
    )

    /**
     * A horizontal guide's centre in content px, since these guides are positioned by
     * translationX.
     */
    private fun center(guide: View) = guide.translationX + guide.width / 2f

    @Test
    fun guidesShowAtThirdsMeasureInDpAndFollowADrag() {
        overlay.guidesButton.performClick()
        val params = host.layoutParams as WindowManager.LayoutParams
        // With guides on, FLAG_NOT_TOUCHABLE is cleared so the content window receives touches,
        // and the pinch tutorial shows.
        assertEquals(0, params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.pinchTutorialImage).visibility)
        // Thirds of 320 are 106.7 and 213.3. The horizontal label reads their gap, and the
        // vertical label reads 470 / 3 = 156.7.
        assertEquals(320 / 3f, center(horizontal.firstGuide), 0.01f)
        assertEquals(640 / 3f, center(horizontal.secondGuide), 0.01f)
        assertEquals("106.7", horizontal.label.text.toString())
        assertEquals("156.7", vertical.label.text.toString())

        // A drag from 107, on the first guide, to 53 moves that guide there, so the gap becomes
        // 213.3 − 53 = 160.3.
        touch(host.fullContent, MotionEvent.ACTION_DOWN, 107f, 300f)
        touch(host.fullContent, MotionEvent.ACTION_MOVE, 53f, 300f)
        touch(host.fullContent, MotionEvent.ACTION_UP, 53f, 300f)
        assertEquals(53f, center(horizontal.firstGuide), 0.01f)
        assertEquals("160.3", horizontal.label.text.toString())

        // Turning off one pair leaves the other on. Turning off the last pair makes the window
        // untouchable again and hides the tutorial.
        overlay.horizontalGuidesButton.performClick()
        assertEquals(View.GONE, horizontal.firstGuide.visibility)
        assertEquals(View.VISIBLE, vertical.firstGuide.visibility)
        overlay.verticalGuidesButton.performClick()
        assertEquals(View.GONE, vertical.secondGuide.visibility)
        assertNotEquals(0, params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(View.GONE, host.findViewById<View>(R.id.pinchTutorialImage).visibility)
    }

    @Test
    fun detailScaleZoomsAndFitsWithTheGuidesInStep() {
        overlay.guidesButton.performClick()
        overlay.detailScaleButton.performClick()
        assertEquals(View.VISIBLE, overlay.detailScaleFitHorizontalButton.visibility)

        // A zoom of 1.25 about the centre (160, 235) gives offsets −40 and −58.75. The first guide
        // moves to 160 − 53.3 × 1.25 = 93.3, while its label still reads 106.7.
        overlay.detailScaleIncreaseButton.performClick()
        assertTransform(1.25f, -40f, -58.75f)
        assertEquals(160 - 160 / 3f * 1.25f, center(horizontal.firstGuide), 0.01f)
        assertEquals("106.7", horizontal.label.text.toString())
        overlay.detailScaleDecreaseButton.performClick()
        assertTransform(1f, 0f, 0f)

        // With a 160 x 940 image, fit vertical gives 470 / 940 = 0.5 and fit horizontal gives 320
        // / 160 = 2, both with zero offsets; the vertical label stays 156.7.
        service.diffImage.setImageBitmap(Bitmap.createBitmap(160, 940, Bitmap.Config.ARGB_8888))
        overlay.detailScaleFitVerticalButton.performClick()
        assertTransform(0.5f, 0f, 0f)
        assertEquals("156.7", vertical.label.text.toString())
        overlay.detailScaleFitHorizontalButton.performClick()
        assertTransform(2f, 0f, 0f)

        overlay.detailScaleButton.performClick()
        assertEquals(View.GONE, overlay.detailScaleIncreaseButton.visibility)
    }

    @Test
    fun pinchZoomsAboutItsFocus() {
        overlay.guidesButton.performClick()
        val start = SystemClock.uptimeMillis()
        // Both pointers sit symmetrically about x 160 at y 200, span apart, so the focus stays at
        // (160, 200).
        fun pinch(action: Int, span: Float) {
            val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
            val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 160f + (it - 0.5f) * span; y = 200f } }
            val count = if (action == MotionEvent.ACTION_DOWN) 1 else 2
            val event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
            host.fullContent.dispatchTouchEvent(event)
        }
        // Android starts a pinch past a minimum span of 27 mm, here 170 px.
        pinch(MotionEvent.ACTION_DOWN, 200f)
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200f)
        // The move to 250 starts the gesture and the move to 500 doubles the span. That gives
        // scale 2 about the focus: offsets 160 − 160 × 2 = −160 and 200 − 200 × 2 = −200.
        pinch(MotionEvent.ACTION_MOVE, 250f)
        pinch(MotionEvent.ACTION_MOVE, 500f)

        assertTransform(2f, -160f, -200f)
        assertEquals("106.7", horizontal.label.text.toString())
    }

    @Test
    fun detailMoveStepsAndRepeatsWhileHeld() {
        overlay.guidesButton.performClick()
        overlay.detailMoveButton.performClick()
        assertEquals(View.VISIBLE, overlay.detailMoveDownButton.visibility)
        // Single presses move by one step, 1 px at this density, and the guides move with the
        // image.
        val first = center(horizontal.firstGuide)

        overlay.detailMoveLeftButton.performClick()
        assertTransform(1f, -1f, 0f)
        assertEquals(first - 1, center(horizontal.firstGuide), 0.01f)
        overlay.detailMoveRightButton.performClick()
        overlay.detailMoveUpButton.performClick()
        assertTransform(1f, 0f, -1f)
        overlay.detailMoveDownButton.performClick()
        assertTransform(1f, 0f, 0f)

        for ((button, step) in listOf(
            overlay.detailMoveLeftButton to floatArrayOf(-10f, 0f),
            overlay.detailMoveRightButton to floatArrayOf(10f, 0f),
            overlay.detailMoveUpButton to floatArrayOf(0f, -10f)
        )) {
            // After a long press and 200 ms, the content has moved two 10 px steps. Releasing
            // stops the repeat, so a further second changes nothing.
            button.performLongClick()
            idle(200)
            assertTransform(1f, 2 * step[0], 2 * step[1])
            touch(button, MotionEvent.ACTION_UP, 1f, 1f)
            idle(1000)
            assertTransform(1f, 2 * step[0], 2 * step[1])
            // Restores between buttons so each check starts from zero.
            overlay.restoreButton.performClick()
        }
    }

    @Test
    fun restoreBringsScaleOffsetAndGuidesBack() {
        overlay.guidesButton.performClick()
        val first = center(horizontal.firstGuide)
        overlay.detailScaleIncreaseButton.performClick()
        overlay.detailMoveLeftButton.performClick()

        // After a zoom and a move, restore sets the matrix back to identity and puts the first
        // guide back where it started.
        overlay.restoreButton.performClick()
        assertTransform(1f, 0f, 0f)
        assertEquals(first, center(horizontal.firstGuide), 0.01f)
        assertEquals("106.7", horizontal.label.text.toString())
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun zoomingInAndOutPutsGuidesOfAnOddWidthBack() {
        // At density 0.75 the 4 dp guides are 3 px thick.
        overlay.guidesButton.performClick()
        val x = horizontal.firstGuide.translationX
        val y = vertical.firstGuide.translationY
        // Zooming in by 1.25 and out by 1 / 1.25 must leave each guide's translation where it was.
        overlay.detailScaleIncreaseButton.performClick()
        overlay.detailScaleDecreaseButton.performClick()
        assertEquals(x, horizontal.firstGuide.translationX, 0.01f)
        assertEquals(y, vertical.firstGuide.translationY, 0.01f)
    }

    @Test
    fun transformInfoShowsWhileOnThenHides() {
        val info = host.infoView
        // With the transform button on, a move shows the info text (scale, x offset, y offset),
        // which is gone after a second. With the button off, moves show nothing.
        overlay.transformButton.performClick()
        overlay.detailMoveLeftButton.performClick()
        assertEquals(View.VISIBLE, info.visibility)
        assertEquals("1.00x  -1, 0", info.text.toString())
        idle(1000)
        assertEquals(View.GONE, info.visibility)

        overlay.transformButton.performClick()
        overlay.detailMoveLeftButton.performClick()
        assertEquals(View.GONE, info.visibility)
    }

    @Test
    fun guidesClampToTheContentEachOnItsOwn() {
        overlay.guidesButton.performClick()
        // Each guide's centre is clamped to the content on its own. Moving the first guide to 1000
        // stops it at 318 + 2 = 320. Moving both by −300 pins the second at −2 + 2 = 0, while the
        // first goes to 18, leaving a gap of 20.
        horizontal.moveFirstGuide(1000f)
        assertEquals(318f, horizontal.firstGuide.translationX)
        horizontal.moveGuides(-300f)
        assertEquals(-2f, horizontal.secondGuide.translationX)
        assertEquals("20.0", horizontal.label.text.toString())
        vertical.moveFirstGuide(-50f)
        assertEquals(-2f, vertical.firstGuide.translationY)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun labelShowsDpAtTheDisplaysDensity() {
        overlay.guidesButton.performClick()
        // At density 2, the label is the px gap halved, that is, the gap in dp.
        val gap = horizontal.secondGuide.translationX - horizontal.firstGuide.translationX
        assertEquals("%.1f".format(gap / 2), horizontal.label.text.toString())
    }
}

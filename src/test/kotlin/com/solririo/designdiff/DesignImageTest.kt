/*
 * Robolectric tests for the design image: loading a file, hiding it, its alpha and the split
 * handle. They drive the service through its buttons and, with native graphics, render diffImage
 * into a bitmap to check real pixels.
 */
package com.solririo.designdiff

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DesignImageTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Draws the view into a fresh ARGB bitmap of its size, so assertions can read pixel colours
     * and alpha.
     */
    private fun drawn(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun showRed(service: MainService) {
        service.diffImage.setImageBitmap(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) })
    }

    /**
     * Clicking the split button adds a window. Idling the main looper lets that settle before the
     * single DragButtonView among the windows is returned.
     */
    private fun openHandle(service: MainService): DragButtonView {
        service.overlay.dragDiffButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return windows(service).filterIsInstance<DragButtonView>().single()
    }

    /**
     * Launches the FileActivity the service last started, answers its chooser request with the
     * given uri and result code, then idles so the result broadcast is delivered.
     */
    private fun pick(uri: Uri?, result: Int = Activity.RESULT_OK) {
        val activity = Robolectric.buildActivity(FileActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(2054, chooser.requestCode)
        shadowOf(activity).receiveResult(chooser.intent, result, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filePicksAnImageAndAFailedOneKeepsTheEarlier() {
        val service = startOverlay().get()
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val design = Uri.parse("content://designs/design.png")
        shadowOf(app.contentResolver).registerInputStream(design, ByteArrayInputStream(png.toByteArray()))
        // A zoom before the pick, so the test can check that the new image starts untransformed.
        service.overlayHost.transform { zoomIn() }

        service.overlay.fileButton.performClick()
        assertTrue(service.imageReceiverRegistered)
        pick(design)
        // A completed pick leaves the receiver unregistered.
        assertFalse(service.imageReceiverRegistered)
        val loaded = service.diffImage.drawable
        assertEquals(30, loaded.intrinsicWidth)
        assertTrue(service.diffImage.imageMatrix.isIdentity)

        service.overlay.fileButton.performClick()
        // A cancelled pick keeps the receiver registered for the next result.
        pick(null, Activity.RESULT_CANCELED)
        assertTrue(service.imageReceiverRegistered)

        val broken = Uri.parse("content://designs/broken.png")
        shadowOf(app.contentResolver).registerInputStream(broken, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        // Three bytes don't decode, so there is an error toast, the earlier drawable is kept and
        // the receiver is unregistered.
        pick(broken)
        assertEquals("Get image error", ShadowToast.getTextOfLatestToast())
        assertSame(loaded, service.diffImage.drawable)
        assertFalse(service.imageReceiverRegistered)
    }

    @Test
    fun visibilityHidesAndShowsTheImage() {
        val service = startOverlay().get()
        service.overlay.visibilityButton.performClick()
        assertEquals(View.GONE, service.diffImage.visibility)
        service.overlay.visibilityButton.performClick()
        assertEquals(View.VISIBLE, service.diffImage.visibility)
    }

    @Test
    fun alphaSliderSetsTheImagesAlpha() {
        val service = startOverlay().get()
        showRed(service)
        val slider = service.overlay.findViewById<SeekBar>(R.id.alphaSlider)

        service.overlay.alphaButton.performClick()
        assertEquals(View.VISIBLE, slider.visibility)
        assertEquals(255, slider.max)
        slider.progress = 100
        // Slider progress 100 of 255 shows as pixel alpha 100 on the red image and as the button
        // icon's alpha.
        assertEquals(100, Color.alpha(drawn(service.diffImage).getPixel(10, 10)))
        assertEquals(100, service.overlay.alphaButtonImage.imageAlpha)
        service.overlay.alphaButton.performClick()
        assertEquals(View.GONE, slider.visibility)
    }

    @Test
    fun dragSplitShowsTheDesignLeftOfTheSeparator() {
        val service = startOverlay().get()
        showRed(service)

        val handle = openHandle(service)
        assertEquals(View.VISIBLE, service.overlayHost.separator.visibility)

        // A drag to x 200 sets the split at 199: pixels left of it are drawn red, and from 199 on
        // they are transparent.
        touch(handle, MotionEvent.ACTION_MOVE, 200f, 5f)
        assertEquals(199, service.diffImage.visibleX)
        assertEquals(199f, service.overlayHost.separator.translationX)
        val image = drawn(service.diffImage)
        assertEquals(Color.RED, image.getPixel(198, 10))
        assertEquals(Color.TRANSPARENT, image.getPixel(199, 10))

        service.overlay.dragDiffButton.performClick()
        assertFalse(windows(service).contains(handle))
        assertEquals(View.GONE, service.overlayHost.separator.visibility)
        assertNull(service.diffImage.visibleX)
    }

    @Test
    @Config(qualifiers = "land")
    fun dragSplitReachesTheRightEdgeInLandscape() {
        val service = startOverlay().get()
        val handle = openHandle(service)

        // The landscape screen is 470 px wide and the handle 40 px.
        touch(handle, MotionEvent.ACTION_MOVE, 400f, 5f)
        // Well inside the screen, the handle's own translation stays zero; near the right edge, at
        // 460, it shifts by 10 px.
        assertEquals(0f, handle.translationX)
        touch(handle, MotionEvent.ACTION_MOVE, 460f, 5f)
        assertEquals(10f, handle.translationX)
    }
}

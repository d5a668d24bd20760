/*
 * Robolectric tests for capturing the screen into the diff image, run with native graphics so
 * canvases and bitmaps hold real pixels. FakeProjection takes the place of the capture token
 * carried in the grant intent and records whether it was stopped. The draw and frame helpers post
 * solid green frames with a white right margin into an ImageReader, which the tests hand to the
 * capturer's onImageAvailable. The tests walk the diff control through hiding both windows, asking
 * permission, capturing, restoring the windows and toggling the design back. They also cover a
 * stored grant that holds no token, and a landscape capture whose rows carry padding.
 */
package com.solririo.designdiff

import android.app.Activity
import android.app.ActivityOptions
import android.compat.Compatibility
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.media.ImageReader
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.os.Bundle
import android.view.View
import com.solririo.designdiff.utils.screenshots.RequestScreenshotPermissionActivity
import com.solririo.designdiff.utils.screenshots.ScreenshotCapturer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** The system's screen-capture token, which Android hands in with the user's grant. */
class FakeProjection : IMediaProjection.Stub() {
    /**
     * Set only by stop. The diff test reads it to show that capturing a frame ended the
     * projection.
     */
    var stopped = false
    override fun start(callback: IMediaProjectionCallback?) = Unit
    override fun stop() { stopped = true }
    override fun canProjectAudio() = false
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    /**
     * Passes virtual display flags through unchanged.
     */
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback?) = Unit
    override fun unregisterCallback(callback: IMediaProjectionCallback?) = Unit
    override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) = Unit
    override fun setTaskId(id: Int) = Unit
    override fun isValid() = true
    override fun notifyVirtualDisplayCreated(id: Int) = Unit
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RulerTest {

    private val app = RuntimeEnvironment.getApplication() as DesignDiffApplication
    private val projection = FakeProjection()

    /**
     * ChangeConfig takes the changes to enable and then those to disable, so the listed change is
     * turned off before each test.
     */
    @Before
    fun targetSdk28() {
        // MediaProjection's rule that a callback be registered first binds apps that target 34 and
        // up; Robolectric applies it to every app.
        Compatibility.setOverrides(Compatibility.ChangeConfig(emptySet(), setOf(269849258L)))
    }

    /**
     * Removes the override after each test so it does not carry into later ones.
     */
    @After
    fun clear() = Compatibility.clearOverrides()

    /**
     * The result data a grant would carry: the fake token as a binder under the projection extra
     * key.
     */
    private fun grant() = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection) })

    /** A frame as the mirrored screen would give it: green, and white past the given width. */
    private fun draw(reader: ImageReader, greenWidth: Int): ImageReader {
        // The drawing is posted through the reader's input surface, so it becomes the reader's
        // next image. The rectangle covers all 470 rows, from the given x to the reader's right
        // edge.
        val canvas = reader.surface.lockHardwareCanvas()
        canvas.drawColor(Color.GREEN)
        canvas.drawRect(greenWidth.toFloat(), 0f, reader.width.toFloat(), 470f, Paint().apply { color = Color.WHITE })
        reader.surface.unlockCanvasAndPost(canvas)
        return reader
    }

    /**
     * Holds at most one image. For example, frame(336, 320) leaves a white strip on columns 320 to
     * 335.
     */
    private fun frame(width: Int, greenWidth: Int) = draw(ImageReader.newInstance(width, 470, PixelFormat.RGBA_8888, 1), greenWidth)

    /**
     * Casts without a check, so a drawable that is not a BitmapDrawable fails the test with an
     * exception.
     */
    private fun captured(service: MainService) = (service.diffImage.drawable as BitmapDrawable).bitmap

    @Test
    fun diffCapturesTheScreenAsTheImageAndGivesTheDesignBack() {
        val service = startOverlay().get()
        service.diffImage.setImageBitmap(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        // The design is kept so the second diff click can be checked to give this same drawable
        // back.
        val design = service.diffImage.drawable
        // Zooming first lets the identity-matrix check after capture show that capturing reset the
        // image's zoom.
        service.overlayHost.transform { zoomIn() }

        service.overlay.diffButton.performClick()
        // idle(0) runs only tasks already due, so both windows are hidden before the 200 ms wait
        // that precedes the permission activity's start.
        idle(0)
        assertEquals(View.INVISIBLE, service.overlayHost.visibility)
        assertEquals(View.INVISIBLE, service.overlay.visibility)
        idle(200)
        // Robolectric records started activities without launching them, so the activity is built
        // from the recorded intent.
        val activity = Robolectric.buildActivity(RequestScreenshotPermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals(42, prompt.requestCode)
        // Returning OK with the grant stores the result on the application, and the capture then
        // uses it.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, grant())
        assertEquals(Activity.RESULT_OK, app.resultCode)
        idle(200)
        // No toast means the capture started without error.
        assertEquals(0, ShadowToast.shownToastCount())

        // The frame lands on the capturer's own reader, which the virtual display mirrors into.
        val reader = ScreenshotCapturer::class.java.getDeclaredField("imageReader").apply { isAccessible = true }.get(service.screenshotCapturer) as ImageReader
        // Green across all 320 columns, so pixel (300, 400) reads green in the captured bitmap.
        service.screenshotCapturer.onImageAvailable(draw(reader, 320))
        assertEquals(320, captured(service).width)
        assertEquals(Color.GREEN, captured(service).getPixel(300, 400))
        assertEquals(View.VISIBLE, service.overlayHost.visibility)
        assertEquals(View.VISIBLE, service.overlay.visibility)
        assertTrue(service.diffImage.imageMatrix.isIdentity)
        assertTrue(projection.stopped)
        // An invalid surface shows that the reader was closed along with the projection.
        assertFalse(reader.surface.isValid)

        service.overlay.diffButton.performClick()
        assertSame(design, service.diffImage.drawable)
    }

    @Test
    fun storedGrantWithoutAProjectionShowsTheWindowsAgain() {
        val service = startOverlay().get()
        // A stored OK result whose Intent holds no projection binder. No permission prompt starts,
        // the projection cannot be built, and an error toast shows.
        app.resultCode = Activity.RESULT_OK
        app.resultData = Intent()

        service.sendBroadcast(MainService.createBroadcast())
        // The first idle hides the windows, and the second passes the 200 ms delay so the capture
        // attempt runs.
        idle(0)
        idle(200)
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(ShadowToast.showedToast("Screenshot error"))
        assertEquals(View.VISIBLE, service.overlayHost.visibility)
    }

    @Test
    @Config(qualifiers = "land")
    fun captureTakesTheShortSideAsWidthAndCropsRowPadding() {
        val service = startOverlay().get()
        // Starting the capturer directly with the grant skips the diff click and the permission
        // activity.
        service.screenshotCapturer.start(service, Activity.RESULT_OK, grant())

        // Rows 336 pixels long for a 320-pixel-wide capture: 16 pixels of padding each.
        service.screenshotCapturer.onImageAvailable(frame(336, 320))
        val capture = captured(service)
        assertEquals(320, capture.width)
        assertEquals(470, capture.height)
        // Column 319 is the last one kept. A white pixel here would mean the padding columns had
        // shifted into the image.
        assertEquals(Color.GREEN, capture.getPixel(319, 0))
    }
}

/*
 * Captures a single screen frame into a Bitmap through MediaProjection. start mirrors the display
 * onto an ImageReader surface. onImageAvailable copies the first frame, tears down the display,
 * projection and reader, and hands the result to the ScreenshotListener. A missing projection, a
 * setup exception or a missing image is reported through onScreenshotFailed rather than thrown.
 * The captured flag makes callbacks after the first frame return early; start resets it, and it
 * needs a consent result code and Intent from the screen-capture permission flow.
 */
package com.solririo.designdiff.utils.screenshots

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager

class ScreenshotCapturer(private val listener: ScreenshotListener,
                         private val width: Int,
                         private val height: Int) : ImageReader.OnImageAvailableListener {

    private var imageReader: ImageReader? = null
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    /**
     * Set once a frame has been delivered, so later image callbacks do nothing.
     */
    private var captured: Boolean = false

    fun start(context: Context, resultCode: Int, data: Intent) {
        captured = false
        // The reader's size matches the virtual display. One buffered image is enough for a single
        // capture.
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, PREFERRED_IMAGES_COUNT)

        val mediaProjectionManager = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // Turns the stored consent result into a projection; a null result is handled just below.
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data)

        // If there is no projection, the reader is closed, the failure is reported and no display
        // or listener is set up.
        if (mediaProjection == null) {
            imageReader!!.close()
            listener.onScreenshotFailed()
            return
        }

        try {
            virtualDisplay = mediaProjection!!.createVirtualDisplay(VIRTUAL_DISPLAY_NAME, width,
                    height, 50, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    imageReader!!.surface, null, null)
            // A null handler delivers callbacks on the calling thread's Looper, so start must run
            // on a thread that has one.
            imageReader!!.setOnImageAvailableListener(this, null)

        } catch (e: Exception) {
            // If display creation or listener registration throws, the projection and reader are
            // both shut down before the failure is reported.
            mediaProjection!!.stop()
            imageReader!!.close()
            listener.onScreenshotFailed()
        }
    }

    /**
     * Runs once per available frame. It returns early after the first frame has been taken, so
     * queued callbacks cannot capture again.
     */
    override fun onImageAvailable(reader: ImageReader) {
        if (captured) {
            return
        }

        // acquireLatestImage skips to the newest frame. A null image is reported as a failure and
        // leaves the captured flag false.
        val image: Image? = reader.acquireLatestImage()
        if (image == null) {
            listener.onScreenshotFailed()
            return
        }

        val planes = image.planes
        val buffer = planes[0].buffer.rewind()
        val pixelStride = planes[0].pixelStride
        val rowStride = planes[0].rowStride
        // This is the row stride minus the bytes of real pixels. For example, width 1080,
        // pixelStride 4 and rowStride 4352 give a padding of 32 bytes.
        val rowPadding = rowStride - pixelStride * width
        // Rows may be padded, so the bitmap is widened to hold the whole row.
        val bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
        // The buffer is copied row by row, so the bitmap width 1080 + 32/4 = 1088 matches each
        // padded row of 4352 bytes.
        bitmap.copyPixelsFromBuffer(buffer)
        // The pixels are already in the bitmap, so the display, projection and reader are torn
        // down right after the copy.
        release()
        image.close()

        // Set before delivery, so any further callback is ignored.
        captured = true
        // A padded bitmap is cropped back to the requested size; for example, 1088 wide is cut to
        // 1080.
        if (bitmap.width != width || bitmap.height != height) {
            try {
                val croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                listener.onScreenshotCaptured(croppedBitmap)
                // The crop is a new, smaller bitmap, so the wide source can be recycled after
                // delivery.
                bitmap.recycle()
            } catch (e: Exception) {
                // If cropping fails, the uncropped, wider bitmap is delivered instead.
                listener.onScreenshotCaptured(bitmap)
            }
        } else {
            listener.onScreenshotCaptured(bitmap)
        }
    }

    /**
     * Expects start to have created the virtual display and reader. It releases both, stops the
     * projection and clears the fields.
     */
    private fun release() {
        virtualDisplay!!.release()
        if (mediaProjection != null) {
            mediaProjection!!.stop()
        }

        mediaProjection = null
        imageReader!!.close()
        imageReader = null
    }

    companion object {

        private const val VIRTUAL_DISPLAY_NAME = "DesignDiff Ruler Mode"
        private const val PREFERRED_IMAGES_COUNT = 1
    }
}

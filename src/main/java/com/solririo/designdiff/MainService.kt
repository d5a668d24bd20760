/*
 * Runs the overlay as a service. onCreate builds the content window (OverlayHost) first and the
 * controls window second, since the controls' init reads the host, and adds both to the
 * WindowManager; onDestroy removes them along with the split handle. The capture receiver stays
 * registered for the service's whole life, while the image receiver is registered only while a
 * pick is pending, tracked by imageReceiverRegistered. A capture is a round trip:
 * prepareForCapture hides every window, and either screenshot callback shows them again.
 */
package com.solririo.designdiff

import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.solririo.designdiff.utils.screenshots.RequestScreenshotPermissionActivity
import com.solririo.designdiff.utils.screenshots.ScreenshotListener

/**
 * Holds the overlay's two windows, the content window and the controls window, while it runs.
 */
class MainService : Service(), ScreenshotListener {

    companion object {
        private const val ACTION_IMAGE = "com.solririo.designdiff.action.IMAGE"
        private const val ACTION_CAPTURE = "com.solririo.designdiff.action.CAPTURE"

        /**
         * Result of a pick, carrying the image as a string under imageUri, which may be null. It
         * is sent with the action imageReceiver listens for.
         */
        fun createResultIntent(imageUri: String?): Intent = Intent(ACTION_IMAGE).putExtra("imageUri", imageUri)

        fun createBroadcast(): Intent = Intent(ACTION_CAPTURE)

        /**
         * Uses the overlay window type from Android O on and the older system type before it, with
         * a translucent format so transparent areas show the screen beneath.
         */
        fun windowParams(width: Int, height: Int, flags: Int): WindowManager.LayoutParams {
            @Suppress("DEPRECATION")
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
            }
            return WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT)
        }
    }

    val windowManager by lazy(WindowManagerProvider(this))
    val screenshotCapturer by lazy(ScreenshotSettingsFactory(this))
    lateinit var overlayHost: OverlayHost
    lateinit var overlay: DesignDiffOverlay
    /**
     * Tracks whether imageReceiver is registered, so it is registered at most once and
     * unregistered only when registered, since unregistering an unregistered receiver throws. It
     * is false again after a completed pick.
     */
    var imageReceiverRegistered = false

    val diffImage: DesignImageView
        get() = overlayHost.diffImage

    private val captureReceiver = CaptureReceiver(this)
    private val imageReceiver = ImageUriReceiver(this)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        overlayHost = OverlayHost(this)
        overlay = DesignDiffOverlay(this, overlayHost)
        // Full screen, not focusable and not touchable, so by default all touches fall through to
        // the app beneath. OverlayHost.showGuides clears the touch flag while guides are on.
        windowManager.addView(
            overlayHost,
            windowParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        )
        // Added second, so it stacks above the content window. Gravity TOP|START makes its x and y
        // count from the top-left corner, as moveWindow expects.
        windowManager.addView(
            overlay,
            windowParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            ).apply { gravity = Gravity.TOP or Gravity.START }
        )
        registerReceiver(captureReceiver, IntentFilter(ACTION_CAPTURE))
        (application as DesignDiffApplication).overlayShown = true
    }

    override fun onDestroy() {
        // The handle window is removed first, while overlay still tells whether one is shown.
        overlay.dragView?.let(windowManager::removeView)
        windowManager.removeView(overlay)
        windowManager.removeView(overlayHost)
        unregisterReceiver(captureReceiver)
        if (imageReceiverRegistered) {
            unregisterReceiver(imageReceiver)
            imageReceiverRegistered = false
        }
        (application as DesignDiffApplication).overlayShown = false
        super.onDestroy()
    }

    /**
     * FileActivity lets the user pick an image and broadcasts it to the ImageUriReceiver.
     */
    fun pickImage() {
        // Registered on first need and only once, however often the file button is pressed.
        if (!imageReceiverRegistered) {
            registerReceiver(imageReceiver, IntentFilter(ACTION_IMAGE))
            imageReceiverRegistered = true
        }
        // NEW_TASK is required to start an activity from a service context.
        startActivity(Intent(this, FileActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun prepareForCapture() = setWindowsVisible(false)

    fun requestCapturePermission() {
        startActivity(Intent(this, RequestScreenshotPermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The screenshot becomes the content image, and end resets the transform so it lines up pixel
     * for pixel with the screen.
     */
    override fun onScreenshotCaptured(bitmap: Bitmap) {
        diffImage.setImageBitmap(bitmap)
        setWindowsVisible(true)
        overlayHost.end()
    }

    override fun onScreenshotFailed() {
        setWindowsVisible(true)
        Toast.makeText(this, "Screenshot error", Toast.LENGTH_SHORT).show()
    }

    private fun setWindowsVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the windows' layout, and listOfNotNull skips the handle
        // when the split is off.
        for (window in listOfNotNull(overlayHost, overlay, overlay.dragView)) {
            window.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }
}

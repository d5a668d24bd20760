/*
 * Robolectric tests for the overlay service's two windows. Shared helpers start MainService and
 * run its main-looper work, read back the views held by the shadow window manager, and feed
 * synthetic touches to a view. The first test checks that the windows appear in order with one
 * distinct button per control action. It then checks that the close control stops the service, so
 * destroying it removes both windows and clears the app's shown flag. The second test checks that
 * a drag moves the controls window by the distance the finger travels.
 */
package com.solririo.designdiff

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.solririo.designdiff.DesignDiffOverlay.ControlAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

/** Starts MainService as Android would, with its windows laid out. */
fun startOverlay(): ServiceController<MainService> {
    val controller = Robolectric.buildService(MainService::class.java).create()
    // Idling runs the tasks queued on Robolectric's paused main looper before the controller is
    // returned.
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun windows(service: MainService): List<View> = Shadow.extract<ShadowWindowManagerImpl>(service.windowManager).views

fun touch(view: View, action: Int, x: Float, y: Float): Boolean {
    // Down time and meta state are 0. The event is recycled once dispatched, and the result says
    // whether the view consumed it.
    val event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0)
    return view.dispatchTouchEvent(event).also { event.recycle() }
}

@RunWith(RobolectricTestRunner::class)
class OverlayTest {

    @Test
    fun serviceShowsBothWindowsAndCloseRemovesThem() {
        val controller = startOverlay()
        val service = controller.get()
        val app = RuntimeEnvironment.getApplication() as DesignDiffApplication
        val windows = windows(service)

        // The host window is added first and the controls window second, and the list keeps that
        // order.
        assertEquals(listOf(service.overlayHost, service.overlay), windows)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, service.overlayHost.layoutParams.width)
        // Every control action must map to its own button: the count of distinct buttons equals
        // the count of actions.
        assertEquals(ControlAction.values().size, ControlMapFactory(service.overlay)().values.map { it.button }.toSet().size)
        assertTrue(app.overlayShown)

        service.overlay.closeButton.performClick()
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertTrue(windows(service).isEmpty())
        assertFalse(app.overlayShown)
    }

    @Test
    fun draggingTheDragControlMovesTheControlsWindow() {
        val service = startOverlay().get()
        val params = service.overlay.layoutParams as WindowManager.LayoutParams
        val dragButton = service.overlay.dragButton

        touch(dragButton, MotionEvent.ACTION_DOWN, 10f, 20f)
        touch(dragButton, MotionEvent.ACTION_MOVE, 60f, 50f)

        // The finger travels 60-10=50 across and 50-20=30 down, so a window that starts at the
        // origin ends at (50, 30).
        assertEquals(50, params.x)
        assertEquals(30, params.y)
    }
}

/*
 * Robolectric tests for how the app starts. When the overlay permission is held, MainActivity
 * starts MainService and finishes; otherwise it asks for the permission in Settings and starts the
 * service only on a granted result. The quick-settings tile mirrors the application's overlayShown
 * flag and launches MainActivity when clicked while inactive. The application under test is
 * checked to be DesignDiffApplication.
 */
package com.solririo.designdiff

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.service.quicksettings.Tile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * A getter, so each use reads the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as DesignDiffApplication

    @Test
    fun launchWithPermissionStartsServiceAndFinishes() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Robolectric records started services without running them, so the test reads the
        // component of the next recorded start.
        assertEquals(MainService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launchWithoutPermissionAsksForItAndStartsServiceOnlyWhenGranted() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult

        // The request uses code 3041 and the settings action, aimed at this package's own entry.
        assertEquals(3041, request.requestCode)
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.intent.action)
        assertEquals(Uri.parse("package:com.solririo.designdiff"), request.intent.data)

        // A cancelled result gives a toast and no service, and the activity still finishes.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("No overdraw permission granted :(", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(activity.isFinishing)

        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The permission is switched on before the OK result arrives, so the second activity sees
        // it granted when it handles the result.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals(MainService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun tileFollowsOverlayShownAndStartsTheAppWhenInactive() {
        val tile = Robolectric.setupService(TileService::class.java)
        app.overlayShown = true
        // onStartListening reads overlayShown into the tile state. With the overlay shown, a click
        // starts nothing.
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        tile.onClick()
        assertNull(shadowOf(app).nextStartedActivity)

        app.overlayShown = false
        tile.onTileAdded()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // An inactive tile turns itself active on click and starts MainActivity.
        tile.onClick()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        // FLAG_ACTIVITY_NEW_TASK is set because a service, not an activity, does the starting.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun appStartsThroughDesignDiffApplication() {
        // Robolectric creates the manifest's application, whose onCreate starts crash reporting.
        assertTrue(RuntimeEnvironment.getApplication() is DesignDiffApplication)
    }
}

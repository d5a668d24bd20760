/*
 * On any broadcast, readies the service for capture and then, 200 ms later, runs a capture task
 * that gets the projection result stored on the application.
 */
package com.solririo.designdiff

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

class CaptureReceiver(
    internal val service: MainService
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val resultCode = (service.application as DesignDiffApplication).resultCode
        val resultData = (service.application as DesignDiffApplication).resultData
        // This runs before the task is posted, so preparation always comes before the capture
        // attempt.
        service.prepareForCapture()
        Handler().postDelayed(
            PendingCaptureRunner(this, resultCode, resultData),
            200L
        )
    }
}

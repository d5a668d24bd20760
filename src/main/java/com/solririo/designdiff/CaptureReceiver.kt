package com.solririo.designdiff

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler

class CaptureReceiver(
    internal val service: MainService
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val requestCode = (service.application as DesignDiffApplication).requestCode
        val pendingIntent = (service.application as DesignDiffApplication).pendingIntent
        service.prepareForCapture()
        // Runs 200 ms after prepareForCapture(), on the looper of the thread that received the
        // broadcast.
        Handler().postDelayed(
            PendingCaptureRunner(this, requestCode, pendingIntent),
            200L
        )
    }
}

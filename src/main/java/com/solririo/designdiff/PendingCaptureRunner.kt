/*
 * Starts screenshot capture with the stored result code and data when both are non-null. Otherwise
 * it asks the service to request capture permission.
 */
package com.solririo.designdiff

import android.content.Intent

internal class PendingCaptureRunner(
    private val receiver: CaptureReceiver,
    private val resultCode: Int?,
    private val data: Intent?
) : Runnable {
    override fun run() {
        if (resultCode != null && data != null) {
            receiver.service.screenshotCapturer.start(receiver.service, resultCode, data)
        } else {
            receiver.service.requestCapturePermission()
        }
    }
}

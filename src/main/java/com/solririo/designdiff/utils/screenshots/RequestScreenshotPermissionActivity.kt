/*
 * Asks the user for screen-capture consent and stores a granted result in the application object.
 * It then notifies MainService by broadcast whether or not consent was given, and finishes.
 */
package com.solririo.designdiff.utils.screenshots

import android.app.Activity
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Bundle
import com.solririo.designdiff.DesignDiffApplication
import com.solririo.designdiff.MainService

/**
 * Activity that requests permission for capturing screenshots.
 */
class RequestScreenshotPermissionActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val mediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The request code 42 is not checked again in onActivityResult.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 42)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a granted result is stored; on refusal, any previously stored values stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            (application as DesignDiffApplication).resultCode = resultCode
            (application as DesignDiffApplication).resultData = data
        }

        // The broadcast is sent for both outcomes, and then the activity closes itself.
        sendBroadcast(MainService.createBroadcast())
        finish()
    }
}

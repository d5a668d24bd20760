/*
 * Callbacks through which ScreenshotCapturer returns a captured Bitmap or signals failure.
 */
package com.solririo.designdiff.utils.screenshots

import android.graphics.Bitmap

interface ScreenshotListener {

    fun onScreenshotCaptured(bitmap: Bitmap)

    fun onScreenshotFailed()
}

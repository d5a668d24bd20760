/*
 * Application class that starts Crashlytics through Fabric on creation and keeps process-wide
 * overlay state plus a stored result code and intent.
 */
package com.solririo.designdiff

import android.app.Application
import android.content.Intent
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric

class DesignDiffApplication : Application() {

    var overlayShown: Boolean = false
    var resultCode: Int? = null
    var resultData: Intent? = null

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
    }
}

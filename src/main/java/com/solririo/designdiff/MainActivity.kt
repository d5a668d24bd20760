/*
 * Entry point that starts MainService once drawing over other apps is allowed, then finishes.
 * Before Android M the permission needs no runtime grant, so the service starts at once. Otherwise
 * the user is sent to the system overlay-permission screen for this package, and the result is
 * handled under request 3041.
 */
package com.solririo.designdiff

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

class MainActivity : Activity() {

    private fun startOverlayService() {
        startService(Intent(this, MainService::class.java))

        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result code is ignored; canDrawOverlays is checked again instead, and on denial a
        // toast is shown and the activity finishes without starting the service.
        if (requestCode == 3041) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this)) {
                startOverlayService()
            } else {
                Toast.makeText(
                    this,
                    "No overdraw permission granted :(",
                    Toast.LENGTH_SHORT
                ).show()

                finish()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
            startOverlayService()
        } else {
            startActivityForResult(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                ), 3041
            )
        }
    }
}

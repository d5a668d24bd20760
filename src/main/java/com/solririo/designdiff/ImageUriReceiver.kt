/*
 * Handles one image broadcast. It first unregisters itself and clears the service's registration
 * flag. It then loads the image from the imageUri string extra into the diff image and notifies
 * the overlay.
 */
package com.solririo.designdiff

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class ImageUriReceiver(
    private val service: MainService
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Unregistering comes before loading, so the receiver is off even when the load fails.
        service.unregisterReceiver(this)
        service.imageReceiverRegistered = false
        try {
            service.diffImage.loadImage(Uri.parse(intent.getStringExtra("imageUri")))
            service.overlay.onImageLoaded()
        } catch (e: Exception) {
            Toast.makeText(service, "Get image error", Toast.LENGTH_SHORT).show()
        }
    }
}

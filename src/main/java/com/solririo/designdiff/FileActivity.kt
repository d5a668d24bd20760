/*
 * Sets no content view: it opens a chooser for any image and broadcasts the picked item's URI
 * string through MainService.createResultIntent, then finishes.
 */
package com.solririo.designdiff

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class FileActivity : Activity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or other results broadcast nothing, and the activity finishes in every case;
        // dataString may be null.
        if (requestCode == 2054 && resultCode == RESULT_OK) {
            sendBroadcast(MainService.createResultIntent(data?.dataString))
        }

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent().apply {
            type = "image/*"
            action = Intent.ACTION_GET_CONTENT
        }

        // 2054 ties this request to the check in onActivityResult.
        startActivityForResult(
            Intent.createChooser(intent, "Complete action using"),
            2054
        )
    }
}

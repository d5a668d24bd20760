/*
 * Quick settings tile that shows the application's overlayShown flag whenever it starts listening
 * or is added. A tap launches the main activity in a new task.
 */
package com.solririo.designdiff

import android.content.Intent
import android.service.quicksettings.Tile

class TileService : android.service.quicksettings.TileService() {

    private fun updateTileState() {
        qsTile.state = if ((application as DesignDiffApplication).overlayShown) {
            Tile.STATE_ACTIVE
        } else {
            Tile.STATE_INACTIVE
        }

        // The state change reaches the system UI only after updateTile is called.
        qsTile.updateTile()
    }

    override fun onStartListening() {
        super.onStartListening()
        updateTileState()
    }

    override fun onTileAdded() {
        super.onTileAdded()
        updateTileState()
    }

    override fun onClick() {
        // Taps on an active tile do nothing. The tile is set active before launching, and the next
        // listen resets it from the flag.
        if (qsTile.state == Tile.STATE_INACTIVE) {
            qsTile.state = Tile.STATE_ACTIVE
            qsTile.updateTile()

            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            startActivityAndCollapse(intent)
        }
    }
}

/*
 * Tapping the tile marks it active with a working subtitle, runs the action on an IO coroutine,
 * then returns to Main to set it inactive again.
 */
package life.komin.app

import android.graphics.drawable.Icon
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Quick-settings tile that runs the "all_off" widget action and shows the result.
 */
class AllOffTile : TileService() {

    override fun onStartListening() {
        val tile = qsTile ?: return
        // Arabic strings are picked only when the first configured locale's language is ar; every
        // other language gets the default set.
        val s = Str(resources.configuration.locales[0].language == "ar")
        tile.label = s.app
        tile.subtitle = s.allOff
        tile.state = Tile.STATE_INACTIVE
        tile.icon = Icon.createWithResource(this, R.drawable.ic_tile_power)
        tile.updateTile()
    }

    override fun onClick() {
        val tile = qsTile ?: return
        val s = Str(resources.configuration.locales[0].language == "ar")
        tile.state = Tile.STATE_ACTIVE
        tile.subtitle = s.working
        tile.updateTile()
        val app = applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val err = Widgets.act(app, "all_off", "")
            withContext(Dispatchers.Main) {
                // The tile is read again because it may have stopped listening during the call, in
                // which case nothing is updated.
                qsTile?.let {
                    it.state = Tile.STATE_INACTIVE
                    // A non-null result from Widgets.act is shown as the subtitle; null counts as
                    // success.
                    it.subtitle = err ?: s.done
                    it.updateTile()
                }
            }
        }
    }

}

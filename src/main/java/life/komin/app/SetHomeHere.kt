/*
 * Stores a location's latitude and longitude as the home position.
 */
package life.komin.app

import android.location.Location

internal suspend fun setHomeHere(loc: Location) {
    Store.saveHomeLocation(loc.latitude, loc.longitude)
}

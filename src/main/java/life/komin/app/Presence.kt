/*
 * Saves a home point and radius in the private "komin" shared preferences and uses Play services
 * to register a circular enter/exit geofence around it. saveHome writes the point. start reads it
 * back, checks location permissions and adds the geofence, which targets a broadcast to
 * GeofenceReceiver. Only that add's success callback sets the geofence_on flag that armed reads.
 * stop and clearHome clear the flag first, then remove the registration through the same
 * PendingIntent. current is a separate one-shot high-accuracy location read that reports null on
 * any failure.
 */
package life.komin.app

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

/**
 * Presence — keeps the saved home location and registers a geofence around it, so the app
 * is woken when the phone crosses the home boundary.
 */
object Presence {
    /**
     * Comma-separated radius choices in metres; home_radius defaults to 300, the middle entry.
     */
    const val RADII = "150,300,500"

    /**
     * Goes through the application context, so every caller shares one "komin" preferences file
     * whatever Context it holds.
     */
    private fun prefs(c: Context) = c.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)

    data class Home(val lat: Double, val lng: Double, val radius: Int)

    /** The saved home, or null if none has been saved. */
    fun home(c: Context): Home? {
        val p = prefs(c)
        // Only home_lat marks a saved home; if lng or radius is missing, they fall back to 0 and
        // 300.
        if (!p.contains("home_lat")) return null
        return Home(
            p.getFloat("home_lat", 0f).toDouble(),
            p.getFloat("home_lng", 0f).toDouble(),
            p.getInt("home_radius", 300),
        )
    }

    /**
     * Coordinates are stored as Float, so they keep only about seven significant digits. This does
     * not re-register the geofence; call start afterwards for a new home to take effect.
     */
    fun saveHome(c: Context, lat: Double, lng: Double, radius: Int) {
        prefs(c).edit()
            .putFloat("home_lat", lat.toFloat())
            .putFloat("home_lng", lng.toFloat())
            .putInt("home_radius", radius)
            .apply()
    }

    fun clearHome(c: Context) {
        // Clears the flag in the same edit as the keys, then stop removes the registration.
        prefs(c).edit().remove("home_lat").remove("home_lng").remove("home_radius").putBoolean("geofence_on", false).apply()
        stop(c)
    }

    /** Whether the geofence is currently registered. */
    fun armed(c: Context) = prefs(c).getBoolean("geofence_on", false)

    fun hasPermissions(c: Context): Boolean {
        val fine = c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Background location is a separate runtime permission only from Android 10 (Q); below
        // that, fine location alone is enough.
        val bg = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            c.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
        return fine && bg
    }

    /**
     * The same request code and Intent make start and stop build equal PendingIntents, which
     * removeGeofences needs to match the registration.
     */
    private fun geofenceIntent(c: Context) = PendingIntent.getBroadcast(
        c.applicationContext, 41,
        Intent(c.applicationContext, GeofenceReceiver::class.java),
        PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0),
    )

    /** Registers the home geofence (re-adding the same ID replaces it).
     *  [onResult] reports whether the geofence was actually added. */
    fun start(c: Context, onResult: (Boolean) -> Unit = {}) {
        val h = home(c)
        // Reports false without changing the geofence_on flag.
        if (h == null || !hasPermissions(c)) { onResult(false); return }
        try {
            val g = Geofence.Builder()
                .setRequestId("komin-home")
                .setCircularRegion(h.lat, h.lng, h.radius.toFloat())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .setNotificationResponsiveness(60_000)
                .build()
            val req = GeofencingRequest.Builder()
                .setInitialTrigger(0)                  // no event for the state at registration time
                .addGeofence(g)
                .build()
            // The listeners run after start returns; the flag is set only on success, so armed
            // stays false if the add fails.
            LocationServices.getGeofencingClient(c).addGeofences(req, geofenceIntent(c))
                .addOnSuccessListener { prefs(c).edit().putBoolean("geofence_on", true).apply(); onResult(true) }
                .addOnFailureListener { onResult(false) }
        } catch (_: Throwable) { onResult(false) }
    }

    fun stop(c: Context) {
        // The flag is cleared before removal, whether or not removeGeofences succeeds.
        prefs(c).edit().putBoolean("geofence_on", false).apply()
        try { LocationServices.getGeofencingClient(c).removeGeofences(geofenceIntent(c)) } catch (_: Throwable) {}
    }

    /** One fresh high-accuracy location read. Null without permission or on any failure. */
    fun current(c: Context, onResult: (Location?) -> Unit) {
        // Background permission is not required for this one-shot read.
        if (c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            onResult(null); return
        }
        try {
            LocationServices.getFusedLocationProviderClient(c)
                .getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                .addOnSuccessListener { onResult(it) }
                .addOnFailureListener { onResult(null) }
        } catch (_: Throwable) { onResult(null) }
    }
}

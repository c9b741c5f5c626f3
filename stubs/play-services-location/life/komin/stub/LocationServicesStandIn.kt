// Stand-in for Play services' location under Robolectric, which has no Play services app: a shadow of LocationServices
// (registered in src/test/resources/robolectric.properties, which instruments com.google.android.gms.location so that it
// can be shadowed). Its fused location client answers getCurrentLocation with the phone's location as Robolectric's
// LocationManager holds it (null when it holds none); its geofencing client keeps the geofences that are added until
// they are removed. Only the members that Presence.kt calls.
package life.komin.stub

import android.app.PendingIntent
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(LocationServices::class)
class LocationServicesStandIn {
    companion object {
        private val added = mutableMapOf<String, Pair<Geofence, PendingIntent>>()

        /** The geofences registered now. */
        val geofences: List<Geofence> get() = added.values.map { it.first }

        /** A client of interface [type] whose calls [answer] takes: the members it doesn't know are refused. */
        private inline fun <reified T> client(crossinline answer: (Method, Array<Any?>) -> Any?): T =
            Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, args ->
                answer(m, args ?: emptyArray()) ?: throw UnsupportedOperationException(m.name)
            } as T

        @JvmStatic @Implementation
        fun getFusedLocationProviderClient(c: Context): FusedLocationProviderClient = client { m, _ ->
            if (m.name != "getCurrentLocation") null
            else (c.getSystemService(Context.LOCATION_SERVICE) as LocationManager).let { lm ->
                Tasks.forResult(lm.allProviders.mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time })
            }
        }

        @JvmStatic @Implementation
        fun getGeofencingClient(c: Context): GeofencingClient = client { m, args ->
            when {
                m.name == "addGeofences" -> {
                    // Adding a request id again replaces its geofence.
                    (args[0] as GeofencingRequest).geofences.forEach { added[it.requestId] = it to args[1] as PendingIntent }
                    Tasks.forResult<Void?>(null)
                }
                m.name == "removeGeofences" && args[0] is PendingIntent -> {
                    added.values.removeAll { it.second == args[0] }
                    Tasks.forResult<Void?>(null)
                }
                else -> null
            }
        }

        @JvmStatic @Resetter
        fun reset() = added.clear()
    }
}

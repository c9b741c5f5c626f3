/*
 * Turns a geofence crossing into a presence report: entering maps to "home", exiting to "away",
 * and errors or other transitions are dropped. The report runs on an IO coroutine, and goAsync
 * keeps the broadcast open until it finishes.
 */
package life.komin.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Delivered by Location Services when the user crosses a geofence. Reports the resulting
 * presence ("home" or "away") and notifies the user when something ran.
 */
class GeofenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // If the intent cannot be parsed, or parses to null, the receiver quietly does nothing.
        val event = runCatching { GeofencingEvent.fromIntent(intent) }.getOrNull() ?: return
        if (event.hasError()) return
        val trigger = when (event.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "home"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "away"
            else -> return
        }
        // This must be called before launching, so the broadcast stays pending after onReceive
        // returns.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                Cloud.init(context)
                Store.init(context)
                // Signed-out users report nothing, and no notification is shown.
                if (!Cloud.signedIn) return@launch
                val label = Store.reportPresence(trigger)
                val s = Str(context.resources.configuration.locales.get(0).language == "ar")
                // A null label means nothing ran, so there is nothing to announce.
                if (label != null) {
                    Notifier.show(
                        context,
                        if (trigger == "away") s.leftHome else s.cameHome,
                        if (label == "restore") s.presenceRestored else s.presenceRan(label),
                        4100,
                        s,
                    )
                }
            } catch (_: Exception) {
                // best-effort
            } finally {
                // Called in finally, so the broadcast is released after success, an early return
                // or an exception.
                pending.finish()
            }
        }
    }
}

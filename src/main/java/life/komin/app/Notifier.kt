package life.komin.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/** Phone notifications: alerts from a poll, push messages and presence runs, all on one channel. */
object Notifier {
    private const val CHANNEL = "alerts"

    /** Posts [title] and [body] under [id]; a later post with the same id replaces it. Tapping opens the app. */
    fun show(context: Context, title: String, body: String, id: Int, s: Str) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL, s.alerts, NotificationManager.IMPORTANCE_HIGH))
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        nm.notify(id, NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_tile_power)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setContentIntent(open)
            .setAutoCancel(true)
            .build())
    }

    /**
     * One alert, worded as the alerts screen words it: where it happened (the device on the
     * outlet, else the strip, else the home hub), then what. The id is the alert id's hash, the
     * same as a push for that alert, so the two replace each other.
     */
    fun alert(context: Context, a: AlertItem, home: HomeModel, r: Remote, s: Str) {
        val strip = home.strip(a.stripId)
        val onThat = strip?.let { a.outlet?.let { o -> home.devicesOn(it.id).firstOrNull { d -> d.outlet == o } } }
        val where = onThat?.title(s.ar) ?: strip?.let { Store.stripLabel(it, s) }
            ?: if (a.gatewayId.isNotBlank()) s.homeHub else null
        show(context, s.alertTitle(a.kind), listOfNotNull(where, s.alertBody(a)).joinToString(" · "), a.id.hashCode(), s)
    }
}

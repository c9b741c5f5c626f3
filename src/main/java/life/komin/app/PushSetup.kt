package life.komin.app

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

// Requests the FCM token when Firebase is configured and hands it to Store.
object PushSetup {
    fun start(context: Context) {
        try {
            // Without an initialized Firebase app there is no token to request, so this returns
            // without calling getInstance.
            if (FirebaseApp.getApps(context).isEmpty()) return
            // A failed or null token is dropped, and nothing here retries.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { t ->
                if (t.isSuccessful) t.result?.let { Store.onPushToken(it) }
            }
        } catch (_: Throwable) {}
    }
}

package life.komin.app

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Handles Firebase push tokens and incoming notifications. */
class KominMessagingService : FirebaseMessagingService() {

    /**
     * This can run before any screen has started, so Cloud and Store are initialised here before
     * the token is passed on.
     */
    override fun onNewToken(token: String) {
        Cloud.init(this)
        Store.init(this)
        Store.onPushToken(token)
    }

    /**
     * Shows the notification part of a message; messages without a
     * `notification` block are ignored.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val n = message.notification ?: return
        Notifier.show(
            context = this,
            title = n.title.orEmpty(),
            body = n.body.orEmpty(),
            id = message.data["alert_id"]?.hashCode() ?: n.title.orEmpty().hashCode(),
            s = Str(resources.configuration.locales[0].language == "ar"),
        )
    }
}

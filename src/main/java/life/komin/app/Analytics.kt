/*
 * Screen views and sign-ins reach Firebase Analytics only after start finds an initialized
 * Firebase app; before that, or if setup threw, every call does nothing. All events pass through
 * log, which swallows any exception.
 */
package life.komin.app

import android.content.Context
import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun start(context: Context) {
        try {
            // With no Firebase app set up, the instance stays unset and logging stays off.
            if (FirebaseApp.getApps(context).isEmpty()) return
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.applicationContext)
        } catch (e: Throwable) {
            firebaseAnalytics = null
        }
    }

    fun screen(route: Any) {
        // The route's simple class name becomes the screen name, so an object named Home logs
        // Home; routes without one are skipped.
        val name = route::class.simpleName ?: return
        log(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            FirebaseAnalytics.Param.SCREEN_NAME to name,
            FirebaseAnalytics.Param.SCREEN_CLASS to "MainActivity",
        )
    }

    fun signedIn(newAccount: Boolean, method: String) {
        log(if (newAccount) FirebaseAnalytics.Event.SIGN_UP else FirebaseAnalytics.Event.LOGIN, FirebaseAnalytics.Param.METHOD to method)
    }

    private fun log(event: String, vararg params: Pair<String, String>) {
        val analytics = firebaseAnalytics ?: return
        try {
            analytics.logEvent(event, Bundle().apply { params.forEach { (key, value) -> putString(key, value) } })
        } catch (e: Throwable) {
        }
    }
}

package life.komin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.TimeZone

/**
 * The app's one state holder.
 *
 * Most values here are Compose mutable states, so a screen that reads [home]
 * or [error] inside a composable recomposes the moment a value changes.
 */
object Store {

    /** An entry of [pendingMap]. */
    private class Pending(
        val on: Boolean,
        val since: Long,
        val label: String,
        val onError: (String) -> Unit
    )

    const val CONFIRM_MS = 15000L

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private var pushToken: String? = null
    private val scope = MainScope()

    var remote by mutableStateOf<Remote?>(null)
        private set

    /** Home screen data; the empty default exists only before first sync. */
    val home: HomeModel
        get() = remote?.home ?: HomeModel()

    /** Last sync problem, or null. */
    var error by mutableStateOf<String?>(null)
        private set

    /** Consecutive refresh failures. */
    var failures by mutableIntStateOf(0)
        private set

    var userName by mutableStateOf("")
        private set

    var city by mutableStateOf("")
        private set

    /** Phone switches left. */
    var phoneChangesLeft by mutableIntStateOf(3)
        private set

    var pushEnabled by mutableStateOf(true)
        private set

    /** Whether outage notifications are on — default ON. */
    var notifyOutage by mutableStateOf(true)
        private set

    /** True once the server has a push token for this user. */
    var hasPushToken by mutableStateOf(false)
        private set

    /** Whether push is configured on the server. */
    var pushConfigured by mutableStateOf(false)
        private set

    /**
     * A message to show on the login screen explaining why the session
     * ended, or null. Signing out resets it.
     */
    var signedOutReason by mutableStateOf<String?>(null)

    var tariff by mutableStateOf(Tariff())
        private set

    /** Plan-answer sheet state. */
    var planPrompt by mutableStateOf(false)

    /** Active language strings. */
    var ui: Str = Str(false)

    /** Switches the server accepted that the client still waits to see confirmed. */
    private val pendingMap = mutableStateMapOf<String, Pending>()

    /** Chart samples per range. */
    val samples = mutableStateMapOf<String, List<Float>>()

    private var usage = JSONObject()

    /** Newest alert already shown as a phone notification (-1 = not seeded yet). */
    private var lastAlertSeen: Long = -1L

    fun init(context: Context) {
        // The application context is kept so this object never holds on to an Activity.
        appContext = context.applicationContext
        val sp = context.applicationContext.getSharedPreferences("komin", Context.MODE_PRIVATE)
        prefs = sp

        userName = sp.getString("user_name", "") ?: ""
        city = sp.getString("city", "") ?: ""
        tariff = Tariff.fromJson(sp.getString("tariff", null))
        pushToken = sp.getString("push_token", null)
        lastAlertSeen = sp.getLong("last_alert_seen", -1L)
        // A stored usage value that is not valid JSON resets to an empty object instead of failing
        // init.
        usage = try {
            JSONObject(sp.getString("usage", "{}") ?: "{}")
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Result of an auth attempt. OtherPhone → a switch was needed;
     * Failed → show the message as-is.
     */
    sealed interface SignIn {
        data object Ok : SignIn
        data class OtherPhone(val deviceName: String, val switchesLeft: Int) : SignIn
        data class Failed(val message: String) : SignIn
    }

    /** Sign in. [login] is a phone number or an email; [force] claims this phone. */
    suspend fun login(login: String, password: String, force: Boolean = false): SignIn =
        auth("auth/login", JSONObject()
            .put("login", login.trim()).put("password", password).put("force", force))

    /** Create an account and sign in. Email or phone — a "@" means email. */
    suspend fun register(name: String, login: String, password: String): SignIn {
        // Trimmed once so the '@' check and the value sent always agree.
        val l = login.trim()
        return auth("auth/register", JSONObject()
            .put("name", name.trim()).put("password", password)
            .put("locale", if (ui.ar) "ar" else "en")
            .put(if (l.contains('@')) "email" else "phone", l)
            .put("accept_terms", true).put("accept_data_abroad", true))
    }

    private suspend fun auth(path: String, body: JSONObject): SignIn = try {
        body.put("device_id", Cloud.deviceId)
            .put("device_name", Cloud.deviceName)
            .put("timezone", TimeZone.getDefault().id)
        // The token is saved before refresh and the push-token upload, which both run after it.
        // Any CloudException thrown on the way is turned into a SignIn result.
        val j = JSONObject(CloudApi.call("POST", path, body))
        Cloud.saveToken(j.getString("token"))
        onUser(j.optJSONObject("user"))
        signedOutReason = null
        refresh()
        pushToken?.let { sendPushToken(it) }
        // Register bodies have no "login" key, only "email" or "phone", so this checks login, then
        // email, then phone, and an '@' in the value marks email.
        Analytics.signedIn(path == "auth/register",
            body.optString("login", body.optString("email", body.optString("phone")))
                .let { if (it.contains('@')) "email" else "phone" })
        SignIn.Ok
    } catch (e: CloudException) {
        // A "device_in_use" error becomes OtherPhone; if the error has no body, the device name is
        // "" and switches left is 0. A status of 0 means no reply was received, so it shows the
        // can't-reach message instead of the server's.
        when (e.code) {
            "device_in_use" -> SignIn.OtherPhone(
                e.body?.optString("device_name") ?: "",
                e.body?.optInt("switches_left") ?: 0
            )
            "too_many_phone_changes" -> SignIn.Failed(ui.tooManyPhones)
            else -> SignIn.Failed(
                if (e.status == 0) ui.cantReachServer else e.message ?: ui.somethingWrong
            )
        }
    }

    private fun onUser(u: JSONObject?) {
        u ?: return
        userName = u.optString("name")
        // Each flag falls back to its current value when the field is missing, but a missing name
        // becomes "".
        phoneChangesLeft = u.optInt("phone_changes_left", phoneChangesLeft)
        pushEnabled = u.optBoolean("push_enabled", pushEnabled)
        notifyOutage = u.optBoolean("notify_outage", notifyOutage)
        hasPushToken = u.optBoolean("has_push_token", hasPushToken)
        pushConfigured = u.optBoolean("push_configured", pushConfigured)
        prefs?.edit()?.putString("user_name", userName)?.apply()
    }

    fun signOut() {
        if (Cloud.token.isNotBlank()) {
            // Logout is sent only when a token exists. Its result is ignored, and the local
            // session ends right away without waiting for it.
            scope.launch { runCatching { CloudApi.call("POST", "auth/logout") } }
        }
        endSession(null)
    }

    /** Ends the session locally and records why, or null for a plain sign-out. */
    internal fun endSession(reason: String?) {
        Cloud.saveToken("")
        remote = null
        // Pending switches are dropped so none carry over into the next session.
        pendingMap.clear()
        signedOutReason = reason
    }
}

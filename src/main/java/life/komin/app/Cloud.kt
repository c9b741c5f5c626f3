package life.komin.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID

/**
 * Outbound server credentials, kept in the `komin` preferences file.
 */
object Cloud {
    private var prefs: SharedPreferences? = null

    /** Server base URL. Empty until configured. */
    var base by mutableStateOf("")
        private set

    /** The device bearer token; empty until paired. */
    var token by mutableStateOf("")
        private set

    /** Identifies this installation to the server. Prefers the OS-provided
        android_id; a random uuid is persisted in prefs as the fallback for
        when the provider returns nothing. */
    var deviceId: String = "test-device"
        private set

    /** A human label for this device: manufacturer + model (falling back
        to a generic label). */
    var deviceName: String = "phone"
        private set

    /**
     * The `X-Komin-Client` value sent on every request, e.g.
     * `android/0.3.0 (42)`. Computed once at init.
     */
    var client: String = "android/dev"
        private set

    fun init(context: Context) {
        val p = context.applicationContext.getSharedPreferences(
            "komin",
            Context.MODE_PRIVATE
        )
        prefs = p
        base = p.getString("cloud_base", null) ?: "https://cloud.example"
        token = p.getString("cloud_token", "") ?: ""

        // Prefer ANDROID_ID; fall back to a persisted random uuid if the
        // provider returns nothing. Never blank.
        deviceId = Settings.Secure.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: p.getString("device_id", null) ?: run {
            val fallback = UUID.randomUUID().toString()
            p.edit().putString("device_id", fallback).apply()
            fallback
        }

        deviceName = listOf(Build.MANUFACTURER, Build.MODEL)
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
            .ifBlank { "phone" }

        client = clientVersion(context, "android")
    }

    /**
     * `<kind>/<versionName> (<versionCode>)`, e.g. `android/0.3.0 (42)`;
     * `<kind>/dev` when the package info can't be read.
     */
    fun clientVersion(context: Context, kind: String): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
            "$kind/${info.versionName} ($code)"
        } catch (e: Exception) {
            "$kind/dev"
        }
    }

    val configured: Boolean get() = base.isNotBlank()
    val signedIn: Boolean get() = token.isNotBlank()

    fun saveBase(url: String) {
        base = url.trim().trimEnd('/')
        prefs?.edit()?.putString("cloud_base", base)?.apply()
    }

    fun saveToken(t: String) {
        token = t
        prefs?.edit()?.putString("cloud_token", t)?.apply()
    }

    /** Test-only: sets base, token and device id directly. */
    internal fun forTest(base: String, token: String, deviceId: String = "test-device") {
        this.base = base
        this.token = token
        this.deviceId = deviceId
    }
}

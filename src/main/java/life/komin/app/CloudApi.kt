package life.komin.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Outbound HTTP to the configured server, authenticated with the device
 * bearer token.
 */
object CloudApi {
    /** GET path relative to the server's `/api/`. Throws [CloudException]
        on HTTP errors. */
    suspend fun get(path: String): String = call(GET, path, null)

    suspend fun post(path: String, body: JSONObject? = null): String =
        call(POST, path, body ?: JSONObject())

    suspend fun patch(path: String, body: JSONObject?): String = call(PATCH, path, body)

    suspend fun delete(path: String): String = call(DELETE, path, null)

    private const val GET = "GET"
    private const val POST = "POST"
    private const val PATCH = "PATCH"
    private const val DELETE = "DELETE"

    suspend fun call(method: String, path: String, body: JSONObject?): String {
        // Base and token are read once, at call time.
        val base = Cloud.base
        val token = Cloud.token
        return try {
            withContext(Dispatchers.IO) { request(base, token, method, path, body?.toString()) }
        } catch (e: CloudException) {
            // A 401 to the session still in use ends it, whichever call met it.
            if (e.status == 401 && token.isNotBlank() && token == Cloud.token) Store.endSession(Store.ui.signedOutElsewhere)
            throw e
        }
    }

    // PATCH, and DELETE with a body, are sent as POST with an
    // X-HTTP-Method-Override header; a DELETE without a body stays a
    // real DELETE.
    internal fun request(
        base: String,
        token: String,
        method: String,
        path: String,
        body: String?
    ): String {
        if (base.isBlank()) throw CloudException(0, "no server", null)
        val url = base.trimEnd('/') + "/api/" + path.trimStart('/')
        if (!Transport.allowed(url)) {
            throw CloudException(0, Store.ui.insecureServer, null)
        }
        val connection = URL(url).openConnection() as HttpURLConnection
        // Never follow redirects; a 30x comes back to the caller as an error.
        connection.instanceFollowRedirects = false
        try {
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            val override = method == PATCH || (method == DELETE && body != null)
            connection.requestMethod = if (override) POST else method
            if (override) connection.setRequestProperty("X-HTTP-Method-Override", method)
            connection.setRequestProperty("Accept", "application/json")
            // Identifies the client build to the server.
            connection.setRequestProperty("X-Komin-Client", Cloud.client)
            if (token.isNotBlank()) {
                connection.setRequestProperty("Authorization", "Bearer $token")
            }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.use { it.bufferedReader(Charsets.UTF_8).readText() } ?: ""
            if (code !in 200..299) {
                // Parse the body as JSON when possible and pull a message
                // from it; otherwise fall back to the status code.
                val json = try {
                    JSONObject(text)
                } catch (e: Exception) {
                    null
                }
                throw CloudException(code, messageOf(json, code), json)
            }
            return text
        } catch (e: CloudException) {
            throw e
        } catch (e: Exception) {
            throw CloudException(0, e.message ?: "connection failed", null)
        } finally {
            connection.disconnect()
        }
    }

    /** First validation message under `errors`, else `message`, else
        `error`, else the status line. */
    internal fun messageOf(json: JSONObject?, status: Int): String {
        val errors = json?.optJSONObject("errors")
        if (errors != null) {
            val field = errors.keys().asSequence().firstOrNull()
            val first = field?.let { errors.optJSONArray(it) }?.optString(0)
            if (!first.isNullOrBlank()) return first
        }
        json?.optString("message")?.takeIf { it.isNotBlank() }?.let { return it }
        json?.optString("error")?.takeIf { it.isNotBlank() }?.let { return it }
        return "HTTP $status"
    }
}

package life.komin.app

import org.json.JSONObject

/**
 * @property status the HTTP status, or 0 when no response was received.
 */
class CloudException(
    val status: Int,
    message: String,
    val body: JSONObject?
) : Exception(message) {
    /** The `error` field of the response body, when present and not blank. */
    val code: String? get() = body?.optString("error")?.takeIf { it.isNotBlank() }
}

/*
 * Decides whether a URL may be contacted: HTTPS passes for any host, while plain HTTP passes only
 * when local() classifies the host as loopback, private or link-local IPv4, a .local name, or a
 * local IPv6 form.
 */
package life.komin.app

import java.net.URI

object Transport {
    /** Remote hosts must be HTTPS; plain HTTP only to a private/loopback network or local name. */
    fun allowed(url: String): Boolean {
        // An unparseable URL returns false instead of throwing.
        val uri = try { URI(url) } catch (_: Exception) { return false }
        val scheme = uri.scheme?.lowercase()
        if (scheme == "https") return true
        if (scheme != "http") return false
        return local(uri.host ?: "")
    }

    fun local(hostIn: String): Boolean {
        // Strips IPv6 brackets and edge dots, so "[::1]" and "localhost." match.
        val host = hostIn.trim('[', ']', '.').lowercase()
        if (host == "localhost" || host.endsWith(".local")) return true
        val octets = host.split('.').mapNotNull { it.toIntOrNull() }
        if (octets.size == 4 && host.count { it == '.' } == 3 && octets.all { it in 0..255 }) {
            val (a, b) = octets
            return a == 10 || a == 127 ||
                (a == 172 && b in 16..31) ||
                (a == 192 && b == 168) ||
                (a == 169 && b == 254)
        }
        if (host.contains(':')) {
            return host == "::1" || host.startsWith("fc") || host.startsWith("fd") || host.startsWith("fe80:")
        }
        return false
    }
}

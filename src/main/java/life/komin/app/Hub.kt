package life.komin.app

/** A home hub (gateway) linked to the account; lastSeen is an ISO offset time, "" when never seen. */
data class Hub(val id: String, val name: String, val version: String, val platform: String, val lastSeen: String)

package life.komin.app

/** A strip's short printed id from its MAC, as the alerts name it: "MTTL" and the MAC's last 7 characters. */
fun stripId(mac: String) = "MTTL ${mac.takeLast(7)}"

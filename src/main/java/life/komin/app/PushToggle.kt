package life.komin.app

// Each call sets one push option and leaves the other at its default
suspend fun savePushEnabled(v: Boolean) {
    // The positional argument, so v sets the first parameter of savePush.
    Store.savePush(v)
}

suspend fun saveOutageAlerts(v: Boolean) {
    Store.savePush(outage = v)
}

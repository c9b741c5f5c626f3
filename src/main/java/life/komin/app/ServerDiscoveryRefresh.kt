package life.komin.app

import androidx.compose.runtime.MutableState

suspend fun discoverServerAndRefresh(
    str: Str,
    status: MutableState<String>,
    base: MutableState<String>
) {
    val server = Discovery.find()
    // This is saved before the cloud check, so the local server is kept even when no cloud address
    // turns up.
    if (server != null) Server.save(server.host, server.port, Server.tokenFor(server.host, server.port))

    // Fall back to cloud discovery when the local server has no cloud address
    val found = server?.cloud ?: Discovery.findCloud()
    if (found == null) {
        status.value = str.serverNotFound
    } else {
        base.value = found
        Cloud.saveBase(found)
        status.value = str.foundServer(found)
        Store.refresh()
    }
}

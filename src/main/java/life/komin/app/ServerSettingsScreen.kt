package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * The server (Route.ServerSettings): the cloud's address (Cloud.base) and the home server's host, port
 * and token (Server), saved together; Test polls the saved server, Find looks for it on the Wi‑Fi.
 */
@Composable
fun ServerSettingsScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val scope = rememberCoroutineScope()
    val base = remember { mutableStateOf(Cloud.base) }
    // Keyed on the saved values, so a server that discovery saves shows up here.
    var host by remember(Server.host) { mutableStateOf(Server.host) }
    var port by remember(Server.port) { mutableStateOf(Server.port.toString()) }
    var token by remember(Server.token) { mutableStateOf(Server.token) }
    val status = remember { mutableStateOf("") }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.server, s.serverBody, onBack = { nav.back() }) }
        item {
            Card2 {
                Field2(base.value, { base.value = it }, s.serverAddress, keyboardType = KeyboardType.Uri)
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Field2(host, { host = it }, s.host, Modifier.weight(2f), keyboardType = KeyboardType.Uri)
                    Field2(port, { port = it }, s.port, Modifier.weight(1f), keyboardType = KeyboardType.Number)
                }
                Field2(token, { token = it }, s.token)
            }
        }
        item {
            InkButton(s.save, {
                Server.save(host, port.toIntOrNull() ?: Server.port, token)
                Cloud.saveBase(base.value)
                say(s.saved)
            })
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                LineButton(s.test, {
                    scope.launch { refreshStoreOnly(); status.value = Store.error ?: s.foundServer(Cloud.base) }
                }, Modifier.weight(1f))
                LineButton(s.findServer, {
                    status.value = s.searchingServer
                    scope.launch { discoverServerAndRefresh(s, status, base) }
                }, Modifier.weight(1f), icon = Ic.Server)
            }
        }
        if (status.value.isNotBlank()) item { Txt(status.value, 14.sp, color = T.dim, lineHeight = 20.sp) }
    }
}

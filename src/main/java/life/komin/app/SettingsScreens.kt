package life.komin.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The language setting's codes, in the order of its choices: the phone's, English, Arabic. */
private val LANGS = listOf("", "en", "ar")

/** A settings group: its heading, then its rows in one card. */
@Composable
private fun SettingsGroup(title: String, rows: @Composable () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Txt(title, 13.sp, FontWeight.Medium, T.dim)
        ListCard { rows() }
    }
}

/** The Settings tab: language, then home, notifications, account, privacy and advanced. */
@Composable
fun SettingsScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val context = LocalContext.current
    val hub = Store.remote?.hubs?.firstOrNull()
    var deleting by remember { mutableStateOf(false) }
    val password = remember { mutableStateOf("") }
    // The account's push and outage switches, as the cloud holds them (a saved session has no sign-in reply).
    LaunchedEffect(Unit) { Store.act(say) { Store.loadMe() } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { RootHead(s.settings, Store.userName.ifBlank { null }) }
        item {
            SettingsGroup(s.language) {
                Column(Modifier.padding(12.dp)) { Seg2(listOf(s.langSystem, s.speechEnglish, s.speechArabic), LANGS.indexOf(Store.lang), { Store.saveLang(LANGS[it]) }) }
            }
        }
        item {
            SettingsGroup(s.gHome) {
                LinkRow2(s.homeHub, if (hub == null) s.linkHubTitle else if (Store.hubOnline) s.hubOnlineNow else s.hubOfflineNow, Ic.Server, T.ground, V2.body) { nav.go(Route.Hub) }
                Sep(); LinkRow2(s.tariffShort, if (Store.tariff.complete) s.tariffSet else s.tariffMissing, Ic.Bolt, T.ground, V2.body) { nav.go(Route.Tariff) }
                Sep(); LinkRow2(s.energy, s.usageAndReport, Ic.trend, T.ground, V2.body) { nav.go(Route.Energy) }
                Sep(); LinkRow2(s.automations, null, Ic.Spark, T.ground, V2.body) { nav.go(Route.Automations) }
                Sep(); LinkRow2(s.smartTvs, null, Ic.Tv, T.ground, V2.body) { nav.go(Route.Tvs) }
                Sep(); LinkRow2(s.watch, s.watchSub, Ic.Watch, T.ground, V2.body) { nav.go(Route.Watch) }
            }
        }
        item {
            SettingsGroup(s.gNotifications) {
                SwitchRow(s.phoneNotifications, if (Store.pushEnabled) s.pushOnThisPhone else s.pushOff, Store.pushEnabled) { v -> Store.act(say) { savePushEnabled(v) } }
                Sep(); SwitchRow(s.outageAlerts, s.thisPhone, Store.notifyOutage) { v -> Store.act(say) { saveOutageAlerts(v) } }
                Sep(); LinkRow2(s.alerts, s.safetyAlwaysOn, Ic.Shield, T.ground, V2.body) { nav.go(Route.Alerts) }
                Sep(); LinkRow2(s.sendTest, null, Ic.Send, T.ground, V2.body) { Store.act(say) { sendTestPush(say, s) } }
            }
        }
        item {
            SettingsGroup(s.gAccount) {
                LinkRow2(s.changePassword, null, Ic.Key, T.ground, V2.body) { nav.go(Route.Password) }
                Sep(); LinkRow2(s.plan, null, Ic.Spark, T.ground, V2.body) { nav.go(Route.Checkout) }
                Sep(); LinkRow2(s.signOut, null, DevIc.Exit, T.ground, V2.body) { Store.signOut() }
            }
        }
        item { JoinHomeCard(say) }
        item {
            SettingsGroup(s.gPrivacy) {
                LinkRow2(s.downloadData, null, Ic.Download, T.ground, V2.body) { Store.act(say) { shareExportedData(context, s) } }
                Sep(); LinkRow2(s.deleteAccount, null, Ic.trash, T.dangerTint, V2.cutInk) { deleting = !deleting }
                if (deleting) Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Txt(s.deleteAccountBody, 13.sp, color = V2.body, lineHeight = 20.sp)
                    Field2(password.value, { password.value = it }, s.currentPassword, secret = true)
                    InkButton(s.deleteForGood, { Store.act(say, s.accountDeleted) { deleteAccountWithPassword(password) } }, enabled = password.value.isNotBlank())
                }
            }
        }
        item {
            SettingsGroup(s.gAdvanced) {
                LinkRow2(s.server, Server.host.ifBlank { null }, Ic.gear, T.ground, V2.body) { nav.go(Route.ServerSettings) }
                if (hub != null) { Sep(); LinkRow2(s.unlinkHub, s.unlinkHubBody, Ic.Link, T.ground, V2.body) { Store.act(say, s.unlinked) { unlinkHubFromSettings(hub) } } }
            }
        }
    }
}

/** Change password: the current one, then a new one of at least 6 characters (Str.newPassword). */
@Composable
fun PasswordScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val current = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.changePassword, null, onBack = { nav.back() }) }
        item { Field2(current.value, { current.value = it }, s.currentPassword, secret = true) }
        item { Field2(newPassword.value, { newPassword.value = it }, s.newPassword, secret = true) }
        item {
            InkButton(s.save, {
                Store.act(say, s.passwordChanged, { nav.back() }) { changePasswordFromScreen(current, newPassword) }
            }, enabled = current.value.isNotEmpty() && newPassword.value.length >= 6)
        }
    }
}

/** Linking a watch: a one-time code, and the watches linked so far with a way to remove each. */
@Composable
fun WatchScreen(nav: Nav, say: (String) -> Unit) {
    val s = str()
    val code = remember { mutableStateOf<Store.WatchCode?>(null) }
    var watches by remember { mutableStateOf(emptyList<Store.Watch>()) }
    LaunchedEffect(Unit) { Store.act(say) { watches = Store.watches() } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(s.watch, s.watchSub, onBack = { nav.back() }) }
        item {
            Card2 {
                Txt(s.connectWatch, 16.sp, FontWeight.SemiBold)
                Txt(s.connectWatchBody, 13.sp, color = V2.body, lineHeight = 20.sp)
                code.value?.let { Num(it.code, 32.sp); Txt(s.codeValid, 12.sp, color = T.dim) }
                InkButton(if (code.value == null) s.showCode else s.newCode, { Store.act(say) { loadWatchCode(code) } })
            }
        }
        if (watches.isNotEmpty()) item {
            SettingsGroup(s.linkedWatches) {
                watches.forEachIndexed { i, w ->
                    if (i > 0) Sep()
                    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) { Txt(w.name, 15.sp, FontWeight.Medium); Txt(w.lastUsed?.let { s.lastUsed(localDate(it) + " " + clock12(it, s.ar)) } ?: s.neverUsed, 12.sp, color = T.dim) }
                        RoundBtn(Ic.trash, s.remove, { Store.act(say) { removeWatchEntry(w); watches = Store.watches() } }, 36.dp)
                    }
                }
            }
        }
        item { Txt(s.watchWhy, 12.sp, color = T.dim, lineHeight = 18.sp) }
    }
}

package life.komin.app

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Routed screens that no file holds yet: each shows its title until the issue of its area writes it.

@Composable
private fun TitleOnly(nav: Nav, title: String) {
    androidx.compose.foundation.layout.Box(Modifier.padding(20.dp)) {
        TopBar(title, onBack = if (nav.stack.size > 1) ({ nav.back() }) else null, back = str().back)
    }
}

@Composable fun AuthScreen(nav: Nav) = TitleOnly(nav, str().signIn)
@Composable fun HomeScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().myHome)
@Composable fun RoomsScreen(nav: Nav) = TitleOnly(nav, str().rooms)
@Composable fun EnergyScreen(nav: Nav) = TitleOnly(nav, str().energy)
@Composable fun SettingsScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().settings)
@Composable fun SetupScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().buildHome)
@Composable fun UsageScreen(nav: Nav) = TitleOnly(nav, str().usageAndReport)
@Composable fun VoiceScreen(nav: Nav) = TitleOnly(nav, str().voice)
@Composable fun ServerSettingsScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().server)
@Composable fun TariffScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().tariff)
@Composable fun PasswordScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().changePassword)
@Composable fun AutomationsScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().automations)
@Composable fun TvsScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().smartTvs)
@Composable fun ReportScreen(nav: Nav) = TitleOnly(nav, str().monthlyReport)
@Composable fun WatchScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().watch)
@Composable fun TvScreen(nav: Nav, id: String, say: (String) -> Unit) = TitleOnly(nav, str2().tv)
@Composable fun AddStripScreen(nav: Nav, roomId: String, say: (String) -> Unit) = TitleOnly(nav, str().addStrip)
@Composable fun RoomScreen(nav: Nav, id: String, say: (String) -> Unit) = TitleOnly(nav, str().rooms)
@Composable fun StripScreen(nav: Nav, id: String, say: (String) -> Unit) = TitleOnly(nav, str().details)
@Composable fun DeviceScreen(nav: Nav, id: String, say: (String) -> Unit) = TitleOnly(nav, str2().deviceName)
@Composable fun PickScreen(nav: Nav, stripId: String, outlet: Int, deviceId: String?, say: (String) -> Unit) = TitleOnly(nav, str().whatPlug)

// Routed screens whose files are still out of the build (excluded-sources.txt): the same, until the file comes in.
@Composable fun PlansScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().plans)
@Composable fun NewStripScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().newStrip)
@Composable fun AlertsScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().alerts)
@Composable fun SchedulesScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().schedules)
@Composable fun PowerScreen(nav: Nav) = TitleOnly(nav, str().navPower)
@Composable fun HealthScreen(nav: Nav, deviceId: String? = null) = TitleOnly(nav, str().healthTitle)
@Composable fun FamilyScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().navFamily)
@Composable fun HubScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().homeHub)
@Composable fun ScenesScreen(nav: Nav, say: (String) -> Unit) = TitleOnly(nav, str().scenes)
@Composable fun SceneEditScreen(nav: Nav, sceneId: String?, say: (String) -> Unit) = TitleOnly(nav, str().editScene)

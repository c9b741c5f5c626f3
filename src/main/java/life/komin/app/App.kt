/*
 * The app's root composable picks its start route from Cloud's sign-in state, keeps a Nav, and
 * draws the current route through a crossfade, with a bottom tab bar and a floating toast. Effects
 * keyed on Store.planPrompt, Cloud.signedIn and nav.current move the Nav and log screens. A
 * SideEffect copies the resolved strings into Store.ui after each composition. Screens get nav and
 * a showToast callback: setting the text shows the toast, and an effect clears it after 4.5
 * seconds. Bar items call nav.root and highlight the entry that matches nav.tab.
 */
package life.komin.app

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** The bottom navigation's tabs. */
private val TABS = listOf(Route.Home, Route.Power, Route.Schedules, Route.Family, Route.Settings)

/** The bottom bar hides on Auth, Voice, NewStrip and Pick, and on Setup
 *  while it is the only screen on the stack. */
private fun Nav.showsBar(): Boolean =
    current != Route.Auth && current != Route.Voice &&
        current != Route.NewStrip && current !is Route.Pick &&
        (current != Route.Setup || stack.size > 1)

/** The entire app: sign-in until signed in, then the routed screens with a
 *  bottom bar. */
@Composable
fun KominApp() {
    // The start route is read only once through remember. Later sign-in changes reach the Nav only
    // through the two Cloud.signedIn effects below.
    val nav = remember { Nav(if (Cloud.signedIn) Route.Home else Route.Auth) }
    // Null means no toast. Because mutableStateOf compares values for equality, posting the same
    // text again while it is visible changes nothing and does not restart the timer.
    var toast by remember { mutableStateOf<String?>(null) }
    // This is the single lambda that every screen taking a toast receives. It only writes the
    // state; showing the toast and hiding it later happen below.
    val showToast: (String) -> Unit = { toast = it }

    // The strings resolved in this composition are published to Store for
    // code outside the composition.
    val s = str()
    // SideEffect runs only after a composition has been applied. Store.ui therefore holds the
    // strings of the latest committed composition and never those of one that was thrown away.
    SideEffect { Store.ui = s }

    // A plan prompt from anywhere opens the checkout.
    LaunchedEffect(Store.planPrompt) {
        // The flag is cleared before navigating, so each prompt is handled once. The current-route
        // check stops a second Checkout from being stacked on one that is already showing.
        if (Store.planPrompt) { Store.planPrompt = false; if (nav.current != Route.Checkout) nav.go(Route.Checkout) }
    }

    // Signing out from anywhere returns to Auth.
    LaunchedEffect(Cloud.signedIn) { if (!Cloud.signedIn && nav.current != Route.Auth) nav.root(Route.Auth) }
    // Signing in leaves Auth for Home.
    LaunchedEffect(Cloud.signedIn) { if (Cloud.signedIn && nav.current == Route.Auth) nav.root(Route.Home) }

    // Back pops the screen stack while there's more than one screen on it.
    BackHandler(enabled = nav.stack.size > 1) { nav.back() }

    // Every screen shown is logged.
    LaunchedEffect(nav.current) { Analytics.screen(nav.current) }

    KominSurface {
        // Home gets the BlobsDefault background and every other route gets BlobsCalm, so the
        // background changes whenever the route enters or leaves Home.
        GlassBackground(if (nav.current == Route.Home) BlobsDefault else BlobsCalm) {
            // Computed once, shared by the screen padding and the bar.
            val showBar = nav.showsBar()
            // The crossfade takes all the height left over through weight(1f), so the bar keeps
            // its natural height at the bottom.
            Column(Modifier.fillMaxSize()) {
                // Screens animate to screens — a quick crossfade between routes.
                Crossfade(nav.current, Modifier.weight(1f), label = "nav") { route ->
                    Box(
                        Modifier
                            .fillMaxSize()
                            // With the bottom bar shown, the bar itself takes
                            // the navigation-bar inset.
                            .statusBarsPadding()
                            .then(if (showBar) Modifier else Modifier.navigationBarsPadding())
                    ) {
                        // The branch is chosen from the crossfade's own route parameter, not from
                        // nav.current. During a fade the outgoing screen therefore keeps rendering
                        // its old route next to the incoming one. Parameterised routes pass their
                        // ids straight through, for example Pick passes stripId, outlet and
                        // deviceId.
                        when (route) {
                            Route.Auth -> AuthScreen(nav)
                            Route.Home -> HomeScreen(nav, showToast)
                            Route.Rooms -> RoomsScreen(nav)
                            Route.Energy -> EnergyScreen(nav)
                            Route.Settings -> SettingsScreen(nav, showToast)
                            Route.Setup -> SetupScreen(nav, showToast)
                            Route.Usage -> UsageScreen(nav)
                            Route.Checkout -> PlansScreen(nav, showToast)
                            Route.Voice -> VoiceScreen(nav)
                            Route.NewStrip -> NewStripScreen(nav, showToast)
                            Route.Alerts -> AlertsScreen(nav, showToast)
                            Route.Schedules -> SchedulesScreen(nav, showToast)
                            Route.ServerSettings -> ServerSettingsScreen(nav, showToast)
                            Route.Tariff -> TariffScreen(nav, showToast)
                            Route.Password -> PasswordScreen(nav, showToast)
                            Route.Automations -> AutomationsScreen(nav, showToast)
                            Route.Tvs -> TvsScreen(nav, showToast)
                            Route.Report -> ReportScreen(nav)
                            Route.Watch -> WatchScreen(nav, showToast)
                            Route.Power -> PowerScreen(nav)
                            Route.Health -> HealthScreen(nav)
                            Route.Family -> FamilyScreen(nav, showToast)
                            Route.Hub -> HubScreen(nav, showToast)
                            Route.Scenes -> ScenesScreen(nav, showToast)
                            is Route.HealthOne -> HealthScreen(nav, route.deviceId)
                            is Route.TvR -> TvScreen(nav, route.id, showToast)
                            is Route.SceneEdit -> SceneEditScreen(nav, route.id, showToast)
                            is Route.AddStrip -> AddStripScreen(nav, route.roomId, showToast)
                            is Route.RoomR -> RoomScreen(nav, route.id, showToast)
                            is Route.StripR -> StripScreen(nav, route.id, showToast)
                            is Route.DeviceR -> DeviceScreen(nav, route.id, showToast)
                            is Route.Pick -> PickScreen(nav, route.stripId, route.outlet, route.deviceId, showToast)
                        }
                    }
                }

                // When the bar is hidden, the screen Box above applies navigationBarsPadding
                // itself, so content never sits under the system navigation bar either way.
                if (showBar) {
                    BottomBar(nav, Modifier)
                }
            }

            // Toasts float over everything.
            AnimatedVisibility(
                visible = toast != null,
                modifier = Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(start = 20.dp, top = 12.dp, end = 20.dp),
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                // The toast is a glass box with 18dp corners tinted with T.toast, placed below the
                // status bar with 20dp side margins.
                Box(Modifier.glass(RoundedCornerShape(18.dp), T.toast).padding(horizontal = 16.dp, vertical = 12.dp)) {
                    // During the exit fade, toast is already null, so the box fades out showing an
                    // empty string rather than the last message.
                    Txt(toast ?: "", size = 14.sp)
                }
            }
            // Keyed on toast. A new message cancels any pending delay and starts a fresh 4500 ms
            // wait. Setting toast back to null relaunches the effect, which then does nothing.
            LaunchedEffect(toast) { if (toast != null) { delay(4500); toast = null } }
        }
    }
}

/**
 * The five tab entries here match the TABS list route for route. Each entry is a triple of route,
 * icon and label, and each takes an equal share of the width.
 */
@Composable
private fun BottomBar(nav: Nav, modifier: Modifier) {
    // The Home label comes from str2, while the other four labels come from str.
    val s2 = str2()
    val s = str()
    val items = listOf(
        Triple(Route.Home, Ic.home, s2.home),
        Triple(Route.Power, DevIc.pulse, s.navPower),
        Triple(Route.Schedules, DevIc.clock, s.navTimes),
        Triple(Route.Family, Ic.family, s.navFamily),
        Triple(Route.Settings, Ic.gear, s.navSettings),
    )
    // An opaque bar with a hairline on top.
    Column(modifier.fillMaxWidth().background(T.navBar)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(T.line))
        // The navigation-bar inset is added inside the bar, below its 74dp content row. This is
        // the inset that the screen Box skips while the bar is shown.
        Row(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(74.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The highlight follows nav.tab rather than nav.current. Which tab is lit can
            // therefore differ from the screen on top.
            items.forEach { (route, icon, label) ->
                NavItem(icon, label, active = nav.tab == route, Modifier.weight(1f)) {
                    // Tapping the tab that is already the current route does nothing. Any other
                    // tap calls nav.root with that tab's route.
                    if (nav.current != route) nav.root(route)
                }
            }
        }
    }
}

@Composable
private fun NavItem(icon: ImageVector, label: String, active: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // selectable with Role.Tab makes the whole full-height column one accessible tab that reports
    // its selected state.
    Column(
        modifier.fillMaxHeight().selectable(selected = active, role = Role.Tab, onClick = onClick),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(48.dp, 28.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(if (active) T.accent else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null because the label text below already names the item.
            // The active icon shrinks from 20dp to 18dp inside the 48×28 accent pill.
            Icon(icon, null, Modifier.size(if (active) 18.dp else 20.dp), tint = if (active) T.onAccent else T.dim)
        }
        // maxLines = 1 keeps each label on a single line within its fifth of the width. The active
        // label is SemiBold in T.fg and the others are Normal in T.dim.
        Txt(label, size = 11.sp, weight = if (active) FontWeight.SemiBold else FontWeight.Normal, color = if (active) T.fg else T.dim, maxLines = 1)
    }
}

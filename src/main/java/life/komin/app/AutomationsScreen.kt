/*
 * Reads the home's settings, scenes and devices from Store and turns each control into a Store.act
 * call, with say reporting the outcome. The arm lambda keeps the on-phone geofence (Presence) in
 * step with leaving and arriving: every control that changes those passes arm the values the
 * change is about to produce, because settings still holds the values read at composition. here
 * takes one location fix, saves it as home on the phone and through setHomeHere, then re-arms. The
 * permission launcher ask leads into here once fine location is granted. The vacation and
 * after-cut controls only call Store and leave the geofence alone.
 */
package life.komin.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalTime

/** What runs by itself: leaving and arriving home (the geofence of [Presence]), vacation mode, and outlets after a cut. */
@Composable
fun AutomationsScreen(nav: Nav, say: (String) -> Unit) {
    val t = str()
    val ctx = LocalContext.current
    // Store.remote may be null; settings then falls back to a default HomeSettings and scenes to
    // an empty list, so the screen still draws.
    val r = Store.remote
    val settings = r?.settings ?: HomeSettings()
    val scenes = r?.scenes.orEmpty()
    val home = Store.home
    val v = settings.vacation
    // The geofence runs while leaving or arriving does something; its failure is said only when it could have run.
    val arm = { leave: Boolean, arrive: Boolean ->
        if (leave || arrive) Presence.start(ctx) { ok ->
            if (!ok && Presence.home(ctx) != null && Presence.hasPermissions(ctx)) say(t.geofenceFailed)
        } else Presence.stop(ctx)
    }
    // True when arriving home restores the outlets or runs a scene; controls that don't change
    // arriving pass it to arm as it stands.
    val arriving = settings.arriveRestore || settings.arriveSceneId != null
    // Read once, from the saved home's radius or 300 m when no home is saved; later taps change
    // only this state and the saved home.
    val radius = remember { mutableIntStateOf(Presence.home(ctx)?.radius ?: 300) }
    // One fresh fix becomes home, on this phone (the geofence) and in the cloud (sunset times).
    val here = {
        Presence.current(ctx) { loc ->
            if (loc == null) say(t.noLocation)
            else {
                // Saves with the radius chosen in the segment right now, whether or not a home
                // existed before.
                Presence.saveHome(ctx, loc.latitude, loc.longitude, radius.intValue)
                Store.act(say, t.homeSet) { setHomeHere(loc) }
                arm(settings.autoAway, arriving)
            }
        }
    }
    // Only fine location counts; a grant of coarse location alone is treated like a refusal.
    val ask = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) here() else say(t.noLocation)
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = v2Pad(), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BackHead(t.automations, t.automationsSub, onBack = { nav.back() }) }
        item { ListCard { LinkRow2(t.scenes, str2().scenesSub, DevIc.bolt, T.accentTint, T.accentInk) { nav.go(Route.Scenes) } } }
        item {
            Card2 {
                // A missing home point wins over presence; otherwise "away" gives the away text
                // and any other value the home text.
                Txt(if (!settings.hasLocation) t.noHomePoint else if (settings.presence == "away") t.youreAway else t.youreHome, 15.sp, FontWeight.SemiBold)
                InkButton(t.homeIsHere, {
                    // Goes straight to here when Presence.hasPermissions holds or fine location is
                    // already granted; otherwise asks for fine and coarse together.
                    if (Presence.hasPermissions(ctx) || ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) here()
                    else ask.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
                })
                Txt(t.distance, 12.sp, color = T.dim)
                // RADII is a comma-separated string of whole metres, parsed on every composition;
                // each value becomes a segment labelled with "m".
                val radii = Presence.RADII.split(",").map { it.toInt() }
                // indexOf gives -1 when the remembered radius is not one of the listed values;
                // coerceAtLeast(0) then selects the first segment.
                Seg2(radii.map { "$it m" }, radii.indexOf(radius.intValue).coerceAtLeast(0), { i ->
                    radius.intValue = radii[i]
                    // A new radius is saved and the geofence re-armed only when a home is already
                    // saved; otherwise it waits in state for the next here.
                    Presence.home(ctx)?.let { h -> Presence.saveHome(ctx, h.lat, h.lng, radii[i]); arm(settings.autoAway, arriving) }
                })
                Txt(t.locationPrivacy, 12.sp, color = T.dim, lineHeight = 18.sp)
                // The warning shows only when an automation needs the geofence and Presence lacks
                // its permissions. The button opens the app's system details page, and the
                // new-task flag lets the start work from a context that is not an Activity.
                if ((settings.autoAway || arriving) && !Presence.hasPermissions(ctx)) {
                    Txt(t.needAllTheTime, 12.sp, color = T.danger, lineHeight = 18.sp)
                    LineButton(t.openLocationSettings, {
                        ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", ctx.packageName, null))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    })
                }
            }
        }
        item {
            ListCard {
                SwitchRow(t.whenLeave, t.whenLeaveSub, settings.autoAway, { on ->
                    Store.act(say) { if (on) enableAutoAway() else disableAutoAway() }
                    // Arms with the switch's new value and the current arriving.
                    arm(on, arriving)
                })
                // The away scene is found by its key; its link shows only when such a scene
                // exists, in the danger colour while it is empty.
                val away = scenes.firstOrNull { it.key == "away" }
                if (away != null) {
                    Sep()
                    Txt(if (away.empty) t.awayEmpty else t.editAway, 13.sp, color = if (away.empty) T.danger else T.accentInk,
                        modifier = Modifier.clickable { nav.go(Route.SceneEdit(away.id)) }.padding(16.dp))
                }
            }
        }
        item {
            Card2 {
                Txt(t.whenArrive, 15.sp, FontWeight.SemiBold)
                Txt(t.whenArriveSub, 12.sp, color = T.dim)
                // Null when restore is on or when arriveSceneId matches no scene, so the restore
                // chip and a scene chip are never both selected.
                val scene = scenes.firstOrNull { it.id == settings.arriveSceneId }.takeIf { !settings.arriveRestore }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Choosing nothing disarms arrival only; the geofence keeps running while
                    // autoAway is on.
                    Chip2(t.nothing, !arriving, { Store.act(say) { saveArriveNothing() }; arm(settings.autoAway, false) })
                    Chip2(t.arriveRestore, settings.arriveRestore, { Store.act(say) { saveArriveRestore() }; arm(settings.autoAway, true) })
                    scenes.forEach { sc ->
                        Chip2(t.sceneTitle(sc.key, sc.name), sc == scene, { Store.act(say) { saveArriveScene(sc) }; arm(settings.autoAway, true) })
                    }
                }
                // Notes are tried in order: restore, then no scene, then an empty scene, else the
                // scene note.
                Txt(when {
                    settings.arriveRestore -> t.arriveRestoreNote
                    scene == null -> t.arriveNoneNote
                    scene.empty -> t.arriveEmptyNote
                    else -> t.arriveSceneNote
                }, 12.sp, color = T.dim, lineHeight = 18.sp)
            }
        }
        item {
            Card2 {
                // The whole vacation value v goes to the store call along with the switch's new
                // state.
                SwitchRow(t.vacation, t.vacationSub, v.enabled, { on -> Store.act(say) { setVacationEnabled(v, on) } })
                Txt(t.whichDevices, 12.sp, color = T.dim)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    home.devices.forEach { d ->
                        val chosen = d.id in v.deviceIds
                        Chip2(deviceChipName(d), chosen, {
                            // A tap removes a chosen device's id and adds an unchosen one's; with
                            // ids {a, b}, tapping b sends {a}.
                            Store.act(say) { updateVacationIds(v, if (chosen) v.deviceIds - d.id else v.deviceIds + d.id) }
                        })
                    }
                }
                // Lights run from sunset until the vacation's clock time.
                Txt(t.vacationWhen + ": " + t.sunset + " → " + runCatching { clock12(LocalTime.parse(v.until), t.ar) }.getOrDefault(v.until), 13.sp)
                // The sunset start needs a home point, so without one this warning shows.
                if (!settings.hasLocation) Txt(t.needHomeForSunset, 12.sp, color = T.danger)
            }
        }
        item {
            Card2 {
                Txt(t.afterCut, 15.sp, FontWeight.SemiBold)
                Txt(t.afterCutSub, 12.sp, color = T.dim, lineHeight = 18.sp)
                // Same order as the segment labels: off, on, last.
                val rules = listOf("off", "on", "last")
                // The selection follows the first strip's live powerOn, or "last" when there is no
                // strip or no live data; a value not in rules selects index 0, off.
                val now = home.strips.firstOrNull()?.let { Store.live(it)?.powerOn } ?: "last"
                // One choice is applied to every strip inside a single act.
                Seg2(listOf(t.poOff, t.poOn, t.poLast), rules.indexOf(now).coerceAtLeast(0), { i ->
                    Store.act(say) { home.strips.forEach { Store.setPowerOn(it.id, rules[i]) } }
                })
            }
        }
    }
}

/*
 * Lets the user bind a newly placed home-screen widget to a room, a scene or the all-off action,
 * or one outlet of a strip. The widget's provider class name decides which list is shown. onCreate
 * first sets a cancelled result and then builds a Compose list from a single CloudApi fetch of
 * "home". Tapping a row calls choose, which stores the pick in shared preferences under the kind
 * and widget id, re-renders widgets with the data already loaded, and returns OK.
 */
package life.komin.app

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource

/**
 * Shown by the launcher when the user drops a widget: pick what this widget
 * controls. A room, a scene (or everything off at once), or a single device.
 * The choice is remembered per widget instance.
 */
class WidgetConfigActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancelled until the user picks something.
        val id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID)
        // Because the cancelled result is set before anything can fail, leaving through the back
        // action or an error reports RESULT_CANCELED for this id, and under the app widget
        // contract the launcher then discards the widget.
        setResult(RESULT_CANCELED, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        // The provider class decides which kind of picker is shown.
        val providerClass = AppWidgetManager.getInstance(this).getAppWidgetInfo(id)
            ?.provider?.className.orEmpty()
        // Cloud is initialised before composition starts, since the content reads Cloud.signedIn
        // while building the list.
        Cloud.init(this)

        setContent { KominTheme(true) { KominSurface { GlassBackground {
            val t = str()
            val remote = remember { mutableStateOf<Remote?>(null) }
            val bad = remember { mutableStateOf(false) }
            // This runs once when the content first composes; any exception, parse errors
            // included, sets bad and leaves remote null.
            LaunchedEffect(Unit) {
                try { remote.value = Remote.parse(CloudApi.get("home")) }
                catch (_: Exception) { bad.value = true }
            }
            // home stays null while loading or after a failure, so the when below adds no choice
            // rows and only the bar and any message appear.
            val home = remote.value?.home

            // If there is no widget info for the id, className is empty, neither suffix matches,
            // and the device heading and picker are used.
            val heading = when {
                providerClass.endsWith("RoomWidget") -> t.pickWidgetRoom
                providerClass.endsWith("SceneWidget") -> t.pickWidgetScene
                else -> t.pickWidgetDevice
            }

            LazyColumn(Modifier.fillMaxSize().statusBarsPadding(),
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)) {
                item {
                    TopBar(heading,
                        if (providerClass.endsWith("DeviceWidget")) t.pickWidgetDeviceSub else null,
                        onBack = { finish() }, back = t.cancel)
                }
                // Not being signed in takes precedence, so widgetSignIn is shown even when the
                // fetch also failed.
                if (!Cloud.signedIn || bad.value) item {
                    Txt(if (!Cloud.signedIn) t.widgetSignIn else t.cantReachServer,
                        14.sp, color = T.dim)
                }
                if (home != null) when {

                    // ── A ROOM ──
                    providerClass.endsWith("RoomWidget") -> items(home.rooms, key = { it.id }) { r ->
                        PickRow(r.type.image, r.title(t.ar), t.devicesCount(home.devicesIn(r.id).size)) {
                            choose(id, "widget_room", r.id, remote.value)
                        }
                    }

                    // ── A SCENE, or everything off ──
                    providerClass.endsWith("SceneWidget") -> {
                        item {
                            PickRow(null, t.allOff, t.allDevices) {
                                choose(id, "widget_scene", "all_off", remote.value)
                            }
                        }
                        // home is non-null only when remote.value is, so the !! reads the same
                        // loaded Remote; scenes marked empty are left out.
                        items(remote.value!!.scenes.filter { !it.empty }, key = { it.id }) { s ->
                            PickRow(null, t.sceneTitle(s.key, s.name), t.devicesCount(s.actions.size)) {
                                choose(id, "widget_scene", s.id, remote.value)
                            }
                        }
                    }

                    // ── A SINGLE DEVICE: one outlet on one strip ──
                    else -> {
                        // Each room that has strips adds a header, then for every strip a caption
                        // and four outlet rows; the room, strip and o prefixes keep the keys
                        // distinct within one LazyColumn.
                        for (room in home.rooms) {
                            val strips = home.stripsIn(room.id)
                            if (strips.isEmpty()) continue
                            item(key = "room${room.id}") {
                                Row(Modifier.padding(top = 8.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                                    Image(painterResource(room.type.image), null, Modifier.size(44.dp, 36.dp))
                                    Txt(room.title(t.ar), 16.sp, weight = FontWeight.SemiBold)
                                }
                            }
                            strips.forEachIndexed { i, strip ->
                                // Strip header: its number (only when the room has several) and a short id.
                                item(key = "strip${strip.id}") {
                                    Txt(
                                        t.stripN(if (strips.size > 1) i + 1 else 0) +
                                            " · " + stripId(strip.mac),
                                        12.sp, color = T.muted)
                                }
                                // All four outlets are always listed; an outlet with no device
                                // gets a row passed false and an empty click handler.
                                items((1..4).toList(), key = { "o${strip.id}-$it" }) { outlet ->
                                    val dev = home.devicesOn(strip.id).find { it.outlet == outlet }
                                    if (dev == null) {
                                        PickRow(null, "${t.outlet(outlet)} · ${t.emptyOutlet}", null, false) {}
                                    } else {
                                        // Live state is looked up by the uppercased MAC; a missing
                                        // strip or outlet entry counts as off.
                                        val on = remote.value!!.live[strip.mac.uppercase()]?.outlet(outlet)?.on == true
                                        PickRow(dev.type.image, dev.title(t.ar),
                                            "${t.outlet(outlet)} · ${if (on) t.onWord else t.off}") {
                                            choose(id, "widget_dev", dev.id, remote.value)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } } } }
    }

    /**
     * The preference key joins kind and widget id, so key "widget_room" with id 17 is stored as
     * "widget_room_17". The value is a room id, a scene id or "all_off", or a device id.
     */
    private fun choose(id: Int, key: String, value: String, remote: Remote?) {
        getSharedPreferences("komin", MODE_PRIVATE).edit().putString("${key}_$id", value).apply()
        // Render right away with the data already loaded.
        if (remote != null) Widgets.render(this, remote)
        // The OK result carries the same widget id so the launcher keeps the widget, and finish
        // then closes the picker.
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        finish()
    }
}

package life.komin.app

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateMapOf
import java.time.Duration
import java.time.OffsetDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Everything about a home, in one state-holder.
 */
object Store {

    // ── Composition root ───────────────────────────────────────────────────
    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private val scope = MainScope()

    private lateinit var ui: Str

    // ── The optimistic layer ───────────────────────────────────────────────

    /**
     * The optimistic layer, keyed `"mac:channel"`. These are the rows the screen paints — a
     * switch answers before the wire does, then the next poll settles it.
     *
     * Map reads are reactive: a pending appearing or clearing also re-evaluates [isOn].
     */
    private val pendingMap = mutableStateMapOf<String, Pending>()

    /** Recent readings per `"mac:channel"` key, for the mini-graph. */
    private val samples = mutableStateMapOf<String, List<Float>>()

    private class Pending(
        /** The state the user asked for. The screen paints THIS, not whatever the strip says yet. */
        val on: Boolean,
        /** When the pending was made. */
        val since: Long,
        /** What the user asked for, in words. */
        val label: String,
        /** Called with a message when the switch fails. */
        val onError: (String) -> Unit,
    )

    private const val LAST_ALERT_SEEN = "last_alert_seen"
    private var lastAlertSeen = 0L

    // ── Connection state ────────────────────────────────────────────────────

    private val stale get() = failures >= 2

    // ── Polling ─────────────────────────────────────────────────────────────

    /**
     * One poll.
     *
     * **Stale, not down.** A lost poll keeps the last good state on screen: [error] is raised
     * but [remote] is left alone.
     */
    suspend fun refresh() {
        // Polls that are skipped here neither clear nor count a failure.
        if (!Cloud.configured || !Cloud.signedIn) return
        try {
            val text = CloudApi.get("home")
            val r = withContext(Dispatchers.Default) { parseRemote(text) }   // parse off the UI thread
            apply(r)
        } catch (e: CloudException) {
            // A 401 means the session is gone.
            if (e.status == 401) endSession(ui.signedOutElsewhere) else {
                // Keep [remote]. Switches stay on screen while it is retried.
                error = e.message ?: e.javaClass.simpleName
                // This failure is counted toward stale. A 401 is not counted; it ends the session
                // instead.
                failures += 1
            }
        } catch (e: Exception) {
            error = e.message ?: e.javaClass.simpleName
            failures += 1
        }
    }

    /**
     * State lands and the error clears, then pendings are settled against the fresh snapshot.
     */
    internal fun apply(r: Remote) {
        remote = r
        error = null
        failures = 0
        record(r)
        settlePending(r)
        // An alert is delivered once: the watermark only moves forward, and only from data that
        // actually arrived.
        notifyNewAlerts(r)
        // The widgets repaint from every poll that landed.
        appContext?.let { Widgets.onPoll(it, r) }
    }

    /**
     * Posts a notification for every unread, unpushed alert newer than the watermark, then moves
     * the watermark forward and stores it.
     *
     * While the watermark is negative nothing is posted; only the watermark is set.
     */
    private fun notifyNewAlerts(r: Remote) {
        // The newest id is taken over every alert, read or pushed included, and an id that is not
        // a number counts as 0. For ids "12", "15" and "x", newest is 15.
        val newest = r.alerts.mapNotNull { it.id.toLongOrNull() ?: 0L }.maxOrNull() ?: 0L
        // A negative watermark only sets the line, so alerts already on the server are not posted
        // all at once.
        if (lastAlertSeen >= 0) {                        // negative: set the line, don't shout
            r.alerts
                .filter { !it.read && !it.pushed && (it.id.toLongOrNull() ?: 0L) > lastAlertSeen }
                .forEach { appContext?.let { c -> Notifier.alert(c, it, home, r, ui) } }
        }
        // The watermark never moves backwards. It is stored so that alerts already posted are not
        // posted again after a restart.
        if (newest > lastAlertSeen) {
            lastAlertSeen = newest
            prefs?.edit()?.putLong(LAST_ALERT_SEEN, newest)?.apply()
        }
    }

    // ── The strip's one question ─────────────────────────────────────────

    /**
     * True when some hub was seen less than a minute before the server's time. Without a server
     * time, true when any hub is listed.
     */
    val hubOnline: Boolean
        get() {
            val r = remote ?: return false
            val now = parseTime(r.serverTime) ?: return r.hubs.isNotEmpty()   // no server time: trust the list
            return r.hubs.any { h ->
                val seen = parseTime(h.lastSeen) ?: return@any false
                // A lastSeen after the server's time gives a negative span, which still counts as
                // online. Seen at 12:00:10 against a server time of 12:00:50 is 40 s, so online;
                // against 12:01:30 it is 80 s, so offline.
                Duration.between(seen, now).seconds < 60L
            }
        }

    private fun parseTime(s: String?): OffsetDateTime? = try { if (s != null) OffsetDateTime.parse(s) else null } catch (e: Exception) { null }

    /** A live strip for [strip], or null when there is nothing trustworthy to show. */
    fun live(strip: StripRef): Strip? {
        // Two failed polls in a row hide live state. A single lost poll still shows the last
        // snapshot, and apply resets the count.
        if (stale) return null
        // The live map is looked up by the upper-cased mac. Locale.ROOT keeps the casing the same
        // on every device locale.
        return remote?.live?.get(strip.mac.uppercase(java.util.Locale.ROOT))
    }

    /** A single device's outlet. */
    fun live(device: Device): Outlet? {
        val ref = home.strip(device.stripId) ?: return null
        return outlet(live(ref) ?: return null, device.outlet)
    }

    // ── Problems ─────────────────────────────────────────────────────────

    fun problem(strip: StripRef): Problem? {
        if (!Cloud.configured) return Problem.NO_SERVER
        // With no snapshot yet, the strip reads as connecting until the first poll fails, then as
        // unreachable.
        val r = remote ?: return if (failures == 0) Problem.CONNECTING else Problem.UNREACHABLE
        // Stale data is kept on screen, but the link is named as down.
        if (stale) return Problem.UNREACHABLE
        if (!hubOnline) return Problem.HUB_OFFLINE
        val s = r.live[strip.mac.uppercase(java.util.Locale.ROOT)] ?: return Problem.OFFLINE
        if (!s.online) return Problem.OFFLINE
        // The order of these checks matters. Protection is reported only once the link, the hub
        // and the strip are all up.
        if (s.tripped != null) return Problem.PROTECTION
        return null
    }

    fun problem(device: Device): Problem? {
        val ref = home.strip(device.stripId) ?: return Problem.OFFLINE
        return problem(ref)
    }

    /**
     * May the switch move, for this device, in this **direction**? With no problem it may; a
     * tripped outlet may only be switched off; any other problem blocks it.
     */
    fun canSwitch(device: Device, on: Boolean): Boolean {
        val p = problem(device) ?: return true
        return p == Problem.PROTECTION && !on
    }

    /** True unless the device has a problem other than protection. */
    fun online(device: Device): Boolean {
        val p = problem(device) ?: return true
        return p == Problem.PROTECTION
    }

    /** Every strip with a problem, sorted by the problem. */
    fun stripProblems(roomId: String? = null): List<Pair<StripRef, Problem>> {
        val strips = roomId?.let { home.stripsIn(it) } ?: home.strips
        // Problems sort by their enum declaration order.
        return strips.mapNotNull { s -> problem(s)?.let { s to it } }
            .sortedBy { it.second }
    }

    // ── What the banner calls a strip — room first, then which one there ────

    /**
     * `"Living room · Strip 2"`: the room first, then which strip in it.
     */
    fun stripLabel(strip: StripRef, s: Str): String {
        val siblings = home.stripsIn(strip.roomId)
        // A strip that is missing from its room's list gets index 0, the same as a lone strip.
        val index = siblings.indexOf(strip) + 1
        // An unknown room leaves the room part of the label empty.
        val room = home.room(strip.roomId)?.title(s.ar).orEmpty()
        val which = if (siblings.size > 1) s.stripN(index) else s.stripN(0)
        return "$room · $which"
    }

    // ── Live values + the optimistic layer ─────────────────────────────────

    /** The `"mac:outlet"` key of a device, or null when its strip is unknown. */
    internal fun key(device: Device): String? {
        val ref = home.strip(device.stripId) ?: return null
        // The pending key uses the mac as stored, not upper-cased. outletKey builds the same form,
        // so isOn and isOutletOn share one entry for the same outlet.
        return "${ref.mac}:${device.outlet}"
    }

    fun isOn(device: Device): Boolean {
        val k = key(device) ?: return false
        // A direct map read, so a pending switch is tracked by change too.
        pendingMap[k]?.let { return it.on }
        // When there is no live reading, or the data is stale, the device reads as off.
        return live(device)?.on == true
    }

    private fun outletKey(strip: StripRef, channel: Int) = "${strip.mac}:$channel"

    /** Per-outlet on-state for views that read a strip's outlets directly. A pending switch answers first. */
    fun isOutletOn(strip: StripRef, channel: Int): Boolean {
        pendingMap[outletKey(strip, channel)]?.let { return it.on }
        return live(strip)?.let { outlet(it, channel)?.on } == true
    }

    /** True while the outlet has a pending switch. */
    fun isOutletPending(strip: StripRef, channel: Int): Boolean =
        pendingMap.containsKey(outletKey(strip, channel))

    /** True while the widget reads our story rather than the wire's. */
    fun isPending(device: Device): Boolean = key(device)?.let(pendingMap::containsKey) == true

    /** Instantaneous draw; zero while the device is off or has no live reading. */
    fun watts(device: Device): Double = if (isOn(device)) live(device)?.powerW ?: 0.0 else 0.0

    fun watts(devices: List<Device>): Double = devices.sumOf { watts(it) }

    fun samplesOf(device: Device): List<Float> = samples[key(device) ?: return emptyList()] ?: emptyList()

    // ── Rooms ────────────────────────────────────────────────────────────

    /**
     * Turns off every strip of the room that has an outlet on. When none has, [onError] says
     * why: the room is already off, or its strips are offline.
     */
    fun roomOff(strips: List<StripRef>, onError: (String) -> Unit = {}) {
        // Stale or unlisted strips have no live reading, so they never count as awake.
        val awake = strips.filter { live(it)?.outlets?.any { o -> o.on } == true }
        if (awake.isEmpty()) {
            if (strips.isEmpty()) { onError(ui.roomAlreadyOff); return }
            // If some strip has live data but none is on, the room is already off. If none has
            // data at all, it is offline.
            if (strips.any { live(it) != null }) onError(ui.roomAlreadyOff)
            else onError(ui.problemTitle(Problem.OFFLINE))
            return
        }
        // The switching runs on MainScope, so this call returns before any strip has changed.
        scope.launch { roomOffWork(awake, onError) }
    }

}

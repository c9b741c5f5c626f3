/*
 * Lists every screen a tab can push as a case of one sealed interface, so a `when` over Route can
 * be exhaustive; data objects are screens without arguments, while data classes carry the ids they
 * need and compare by value.
 */
package life.komin.app

/**
 * A single navigation entry on a tab's back stack.
 */
sealed interface Route {
    // ── Home tab — things and rooms ──
    data object Home : Route
    /**
     * deviceId is nullable, so a Pick can be built from just a strip id and an outlet number.
     */
    data class Pick(val stripId: String, val outlet: Int, val deviceId: String?) : Route
    /**
     * Equality is by value: DeviceR("a") == DeviceR("a") is true even for separate instances.
     */
    data class DeviceR(val id: String) : Route
    data object Rooms : Route
    data class RoomR(val id: String) : Route
    data class AddStrip(val roomId: String) : Route
    data object NewStrip : Route

    // ── Automations tab ──
    data object Automations : Route
    data object Scenes : Route
    /**
     * id is nullable, so SceneEdit(null) is a valid route.
     */
    data class SceneEdit(val id: String?) : Route
    data object Schedules : Route
    data class TvR(val id: String) : Route

    // ── Family tab ──
    data object Family : Route
    data class StripR(val id: String) : Route

    // ── More tab ──
    data object Power : Route
    data object Energy : Route
    data object Health : Route
    data class HealthOne(val deviceId: String) : Route
    data object Tariff : Route
    data object Alerts : Route
    data object Report : Route
    data object Usage : Route
    data object Watch : Route
    data object Tvs : Route
    data object Voice : Route
    data object Settings : Route
    data object Password : Route
    data object ServerSettings : Route
    data object Hub : Route
    data object Setup : Route
    data object Checkout : Route

    /**
     * Auth is declared after the tab groups and belongs to none of them.
     */
    data object Auth : Route
}

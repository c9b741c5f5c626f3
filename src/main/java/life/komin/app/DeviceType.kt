/*
 * Maps a stored string key to a device class carrying bilingual labels, an illustration and a
 * typical wattage. Lookups go through the companion's key resolver, which never fails: anything
 * unrecognised lands on the catch-all entry. Display code then asks the result for its label in
 * the chosen language.
 */
package life.komin.app

import androidx.annotation.DrawableRes

/** Device classes with their key, English and Arabic labels, illustration
 *  and a typical power draw in watts. */
enum class DeviceType(
    val key: String,
    val en: String,
    val ar: String,
    @DrawableRes val image: Int,
    /** Typical draw in watts for this class of device. */
    val typicalW: Int,
) {
    AC("ac", "Air conditioner", "", R.drawable.device_ac, 1200),
    HEATER("heater", "Heater", "", R.drawable.device_heater, 1500),
    TV("tv", "TV", "", R.drawable.device_tv, 120),
    FRIDGE("fridge", "Fridge", "", R.drawable.device_fridge, 150),
    WASHER("washer", "Washer", "", R.drawable.device_washer, 500),
    KETTLE("kettle", "Kettle", "", R.drawable.device_kettle, 2000),
    MICROWAVE("microwave", "Microwave", "", R.drawable.device_microwave, 1100),
    WATER_HEATER("water_heater", "Water heater", "", R.drawable.device_waterheater, 1500),
    FAN("fan", "Fan", "", R.drawable.device_fan, 55),
    LAMP("lamp", "Lamp", "", R.drawable.device_lamp, 60),
    LAPTOP("laptop", "Laptop", "", R.drawable.device_laptop, 65),
    ROUTER("router", "Router", "", R.drawable.device_router, 10),
    CHARGER("charger", "Charger", "", R.drawable.device_charger, 15),
    CONSOLE("console", "Game console", "جهاز ألعاب", R.drawable.device_console, 200),
    ESPRESSO("espresso", "Espresso machine", "ماكينة إسبريسو", R.drawable.device_espresso, 1350),
    COFFEE("coffee", "Coffee maker", "ماكينة قهوة", R.drawable.device_coffee, 900),
    MONITOR("monitor", "Monitor", "شاشة كمبيوتر", R.drawable.device_monitor, 30),
    PC("pc", "Desktop PC", "كمبيوتر مكتبي", R.drawable.device_pc, 300),
    /**
     * OTHER is the fallback that of() returns for null or unknown keys, so its wattage becomes the
     * default guess for any unrecognised device.
     */
    OTHER("other", "Other", "جهاز آخر", R.drawable.device_strip, 100);

    /** True for heaters and heating appliances. */
    val heats get() =
        this in setOf(HEATER, WATER_HEATER, KETTLE, MICROWAVE, ESPRESSO, COFFEE)

    /**
     * The parameter shadows the ar property, so this.ar is needed to read the Arabic label rather
     * than the flag.
     */
    fun label(ar: Boolean) = if (ar) this.ar else en

    companion object {
        /**
         * Scans entries for an exact, case-sensitive key match, e.g. of("fan") gives FAN but
         * of("Fan") or of(null) gives OTHER.
         */
        fun of(key: String?): DeviceType =
            DeviceType.entries.firstOrNull { it.key == key } ?: OTHER
    }
}

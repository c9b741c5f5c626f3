package life.komin.app

// Best-guess likely appliances for an outlet from its measured draw and
// recent load samples.
object DeviceGuess {
    fun of(watts: Double, samples: List<Float> = emptyList()): List<DeviceType> {
        // Under 3 W nothing is guessed, and the sample check is skipped too.
        if (watts < 3) return emptyList()
        // Compressor duty-cycle signature: at least a quarter of the samples
        // near idle and at least a quarter well above it. Checked before the
        // plain power bands.
        if (samples.size >= 20) {
            // Integer division rounds down: with 30 samples, 7 readings under 5 W meet the
            // quarter.
            val idle = samples.count { it < 5f } >= samples.size / 4
            val running = samples.count { it > 60f } >= samples.size / 4
            if (idle && running && watts in 60.0..300.0) {
                return listOf(DeviceType.FRIDGE, DeviceType.AC)
            }
        }
        // Bands are tested in order with exclusive upper bounds, so exactly 20 W lands in
        // MONITOR/FAN.
        return when {
            watts < 20 -> listOf(DeviceType.ROUTER, DeviceType.CHARGER)
            watts < 45 -> listOf(DeviceType.MONITOR, DeviceType.FAN)
            watts < 90 -> listOf(DeviceType.LAPTOP, DeviceType.LAMP, DeviceType.FAN)
            watts < 250 -> listOf(DeviceType.TV, DeviceType.CONSOLE, DeviceType.FRIDGE)
            watts < 450 -> listOf(DeviceType.PC, DeviceType.WASHER)
            watts < 1000 -> listOf(DeviceType.COFFEE, DeviceType.MICROWAVE, DeviceType.AC)
            watts < 1700 -> listOf(DeviceType.HEATER, DeviceType.AC, DeviceType.MICROWAVE)
            else -> listOf(DeviceType.KETTLE, DeviceType.HEATER, DeviceType.WATER_HEATER)
        }
    }
}

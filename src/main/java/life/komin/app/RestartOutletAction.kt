package life.komin.app

/** Рестарт на уровне умной розетки. */
internal suspend fun restartStripOutlet(strip: StripRef, d: Device) {
    // Restarts the whole outlet the device is plugged into.
    Store.restartOutlet(strip.id, d.outlet)
}

package life.komin.app

// The index selects the power-on state: off, on or the last state.
private suspend fun setStripPower(strip: StripRef, i: Int) {
    // An index outside 0..2 throws from the list lookup.
    Store.setPowerOn(strip.id, listOf("off", "on", "last")[i])
}

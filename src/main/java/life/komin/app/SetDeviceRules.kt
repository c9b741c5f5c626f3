package life.komin.app

// Sets the auto-off rule when enabled, otherwise clears it.
private suspend fun setDeviceRules(d: Device, on: Boolean, auto: AutoOff) {
    // When on is false, the auto value is ignored.
    if (on) Api2.deviceRules(d.id, autoOff = auto)
    else Api2.deviceRules(d.id, clearAutoOff = true)
}

/*
 * With an existing device, only its type and name change and strip and outlet go unused; otherwise
 * one new device is added at that strip outlet.
 */
package life.komin.app

internal suspend fun saveDevice(existing: Device?, type: DeviceType, name: String, strip: StripRef, outlet: Int) {
    if (existing != null) Store.changeDevice(existing.id, type, name)
    else Store.addDevices(listOf(Store.NewDevice(strip.id, outlet, type, name)))
}

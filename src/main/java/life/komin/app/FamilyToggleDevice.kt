/*
 * Flips one device for a member: when on, its id is removed from the member's device ids,
 * otherwise it is added.
 */
package life.komin.app

suspend fun familyToggleDevice(m: Member, on: Boolean, d: Device) {
    Api2.setMember(m.id, deviceIds = if (on) m.deviceIds - d.id else m.deviceIds + d.id)
}

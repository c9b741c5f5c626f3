/*
 * Adds no behaviour and reuses HomeWidget unchanged under its own class name.
 */
package life.komin.app

class DeviceWidget : HomeWidget()

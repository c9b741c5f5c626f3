/*
 * Declares a widget subclass of HomeWidget with no added behavior.
 */
package life.komin.app

class UsageWidget : HomeWidget()

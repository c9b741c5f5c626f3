/*
 * Lists six problem states; their declaration order fixes each ordinal.
 */
package life.komin.app

enum class Problem {
    NO_SERVER,
    CONNECTING,
    UNREACHABLE,
    HUB_OFFLINE,
    OFFLINE,
    PROTECTION,
}

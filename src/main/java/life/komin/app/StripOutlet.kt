/*
 * Finds a strip's outlet whose n equals the given value.
 */
package life.komin.app

/**
 * On duplicate n the first match wins; returns null when none matches.
 */
fun Strip.outlet(n: Int): Outlet? = outlets.firstOrNull { it.n == n }

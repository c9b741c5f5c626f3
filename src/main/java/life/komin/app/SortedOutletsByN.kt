/*
 * Returns outlets in ascending n order; equal n keep input order.
 */
package life.komin.app

internal fun sortedOutletsByN(outlets: List<Outlet>): List<Outlet> =
    outlets.sortedBy { it.n }

/*
 * Leaves through Api2, then refreshes Store only after the leave call returns.
 */
package life.komin.app

suspend fun familyLeaveAndRefresh() { Api2.leave(); Store.refresh() }

package life.komin.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.derivedStateOf

/** The screen stack that App.kt, the bottom bar and every screen use. */
class Nav(start: Route) {
    /** Bottom of the stack first; never empty. */
    val stack = mutableStateListOf(start)

    val current: Route get() = stack.last()

    /** The tab whose root is at the bottom of the stack. */
    val tab: Route by derivedStateOf { stack.first() }

    fun go(route: Route) { stack.add(route) }

    fun back() { if (stack.size > 1) stack.removeAt(stack.lastIndex) }

    /** Replaces the whole stack with [route]. */
    fun root(route: Route) {
        stack.clear()
        stack.add(route)
    }
}

/*
 * A null scene opens the editor with a null id; otherwise sc.id goes into selId.
 */
package life.komin.app

import androidx.compose.runtime.MutableState

internal fun selectScene(sc: Scene?, nav: Nav, selId: MutableState<String?>) {
    if (sc == null) nav.go(Route.SceneEdit(null)) else selId.value = sc.id
}

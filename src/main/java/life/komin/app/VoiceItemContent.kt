/*
 * Draws one tappable pill for each string in a fixed list, for use as a lazy list item. A tap
 * wraps that pill's string in a one-element list and passes it to handle, along with every shared
 * state holder the class was built with. The tapped phrase and any updates that handle makes to
 * those states reach the rest of the screen through the same objects.
 */
package life.komin.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class VoiceItemContent(
    private val items: List<String>,
    private val str: Str,
    private val transcript: MutableState<String>,
    private val choices: MutableState<List<Device>>,
    private val undo: MutableState<(() -> Unit)?>,
    private val answerImage: MutableState<Int>,
    private val answer: MutableState<String?>,
    private val choiceOn: MutableState<Boolean>,
    private val choiceMinutes: MutableState<Int?>,
    private val said: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The phrase is read here, so the click lambda sends this item's own text.
        val t = items[index]
        // Clip comes before background and clickable, so the fill and the touch ripple follow the
        // circle. Padding comes after them, so it widens the tappable area.
        Box(
            Modifier.height(40.dp).clip(CircleShape).background(T.card)
                .clickable(role = Role.Button) { handle(str, transcript, choices, undo, answerImage, answer, choiceOn, choiceMinutes, said, listOf(t)) }
                .padding(horizontal = 14.dp), contentAlignment = Alignment.Center
        ) { Txt(t, 13.sp, maxLines = 1) }
    }
}

package life.komin.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The v2 screens' shared pieces, built on the glass kit ([Txt], [T], [V2], [Modifier.glass]).
 */

/** The list padding of a v2 screen; [bottom] is smaller above a [BottomAction]. */
fun v2Pad(bottom: Dp = 32.dp) = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = bottom)

/** A card: rounded [bg] surface, inner padding ([pb] at the bottom) and [gap] between children. */
@Composable
fun Card2(
    modifier: Modifier = Modifier,
    bg: Color = T.card,
    radius: Dp = 24.dp,
    pad: Dp = 16.dp,
    pb: Dp = pad,
    gap: Dp = 10.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier.fillMaxWidth().glass(RoundedCornerShape(radius), bg).padding(start = pad, top = pad, end = pad, bottom = pb),
        verticalArrangement = Arrangement.spacedBy(gap),
    ) { content() }
}

/** A card of edge-to-edge rows (split by [Sep]); the rows pad themselves. */
@Composable
fun ListCard(modifier: Modifier = Modifier, cornerRadius: Dp = 24.dp, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().glass(RoundedCornerShape(cornerRadius), T.card)) { content() }
}

/** The hairline between rows. */
@Composable
fun Sep() {
    Box(Modifier.fillMaxWidth().height(1.dp).background(V2.sep))
}

/** A tab's own head: title and subtitle, no back button. */
@Composable
fun RootHead(title: String, sub: String?) {
    TopBar(title, sub, onBack = null, back = "")
}

/** A pushed screen's head: back button, title, subtitle and an optional [stamp] badge. */
@Composable
fun BackHead(title: String, sub: String? = null, onBack: () -> Unit, stamp: String? = null) {
    TopBar(title, sub, onBack, str().back) { if (stamp != null) Badge2(stamp) }
}

/** The bar under a screen's list that holds its main button. */
@Composable
fun BottomAction(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(T.ground).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

/** The full-width filled button ([PrimaryButton]) at a fixed [height]. */
@Composable
fun InkButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, height: Dp = 54.dp) {
    PrimaryButton(text, onClick, modifier.fillMaxWidth().height(height), enabled)
}

/** The ink button with an [icon] before its text. */
@Composable
fun InkButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, icon: ImageVector) {
    Row(
        modifier.fillMaxWidth().height(54.dp).clip(RoundedCornerShape(27.dp)).background(T.ink)
            .clickable(role = Role.Button, onClick = onClick).padding(horizontal = 18.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), T.onInk)
        Txt(text, size = 16.sp, weight = FontWeight.SemiBold, color = T.onInk)
    }
}

/** The full-width quiet button ([GlassButton]) at a fixed [height]. */
@Composable
fun LineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    height: Dp = 48.dp,
    color: Color = T.fg,
    icon: ImageVector? = null,
) {
    GlassButton(text, onClick, modifier.fillMaxWidth().height(height), icon, color, enabled)
}

/** Round icon button ([CircleIconButton]). */
@Composable
fun RoundBtn(icon: ImageVector, label: String, onClick: () -> Unit, size: Dp = 44.dp) {
    CircleIconButton(icon, label, onClick, size = size)
}

/** A pill chip, ink-filled when [selected]. */
@Composable
fun Chip2(text: String, selected: Boolean, onClick: () -> Unit) = Chip2(text, selected, onClick, 40.dp)

/** A pill chip of the given [height]. */
@Composable
fun Chip2(text: String, selected: Boolean, onClick: () -> Unit, height: Dp) {
    Box(
        Modifier.height(height).clip(CircleShape).background(if (selected) T.ink else T.card)
            .clickable(role = Role.Button, onClick = onClick).padding(horizontal = 14.dp),
        contentAlignment = Alignment.Center,
    ) { Txt(text, 13.sp, FontWeight.Medium, if (selected) T.onInk else T.fg, maxLines = 1) }
}

/** A filter chip ([Chip2]). */
@Composable
fun FilterChip2(text: String, selected: Boolean, onClick: () -> Unit) = Chip2(text, selected, onClick)

/** A single-choice chip ([Chip2]). */
@Composable
fun ChoiceChip(text: String, selected: Boolean, onClick: () -> Unit) = Chip2(text, selected, onClick)

/** A small pill label. */
@Composable
fun Badge2(text: String, bg: Color = T.faint, fg: Color = T.dim, height: Dp = 22.dp) {
    Box(
        Modifier.height(height).clip(CircleShape).background(bg).padding(horizontal = 10.dp),
        contentAlignment = Alignment.Center,
    ) { Txt(text, 11.sp, FontWeight.SemiBold, fg, maxLines = 1) }
}

/** A tappable bordered pill label. */
@Composable
fun InkBadge(
    name: String,
    color: Color,
    size: TextUnit,
    horizontal: Dp,
    vertical: Dp,
    background: Color,
    border: Color,
    onClick: () -> Unit,
) {
    Box(
        Modifier.clip(CircleShape).background(background).border(1.dp, border, CircleShape)
            .clickable(role = Role.Button, onClick = onClick).padding(horizontal = horizontal, vertical = vertical),
    ) { Txt(name, size, FontWeight.Medium, color, maxLines = 1) }
}

/** Segmented control ([Segmented]) on a [color] track. */
@Composable
fun Seg2(options: List<String>, selected: Int, onSelect: (Int) -> Unit, color: Color = T.glass) {
    Segmented(options, selected, onSelect, color = color)
}

/** Tabs with the chosen one in ink ([Segmented]). */
@Composable
fun InkTabs(options: List<String>, selected: Int, onPick: (Int) -> Unit) {
    Segmented(options, selected, onPick)
}

/** A switch ([GlassToggle]). */
@Composable
fun Switch2(checked: Boolean, onChange: (Boolean) -> Unit, label: String = "") {
    GlassToggle(checked, onChange, label = label)
}

/** A list row: title and sub on the left, a switch on the right. */
@Composable
fun SwitchRow(title: String, sub: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Txt(title, 15.sp, FontWeight.Medium)
            Txt(sub, 12.sp, color = T.dim, lineHeight = 17.sp)
        }
        Switch2(checked, onCheckedChange, label = title)
    }
}

/** A list row that opens something: icon tile, title and optional sub, and a forward chevron. */
@Composable
fun LinkRow2(title: String, sub: String?, icon: ImageVector, tint: Color, ink: Color, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(role = Role.Button, onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Tile(icon, tint, ink)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Txt(title, 15.sp, FontWeight.Medium, maxLines = 1)
            if (sub != null) Txt(sub, 12.sp, color = T.dim, maxLines = 1)
        }
        Icon(Ic.forward, null, Modifier.size(18.dp), V2.hint)
    }
}

/** Text input ([GlassField]). */
@Composable
fun Field2(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    secret: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    height: Dp = 50.dp,
) {
    GlassField(value, onValueChange, label, modifier, password = secret, keyboard = keyboardType, height = height)
}

/** Rounded tile with a centred icon. */
@Composable
fun Tile(icon: ImageVector, bg: Color, fg: Color, size: Dp = 40.dp, iconSize: Dp = 20.dp, radius: Dp = 12.dp) {
    Box(
        Modifier.size(size).clip(RoundedCornerShape(radius)).background(bg),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, Modifier.size(iconSize), fg) }
}

/** A device type's illustration on a faint rounded tile. */
@Composable
fun DeviceTypeTile(type: DeviceType, size: Dp = 44.dp, radius: Dp = 13.dp) {
    Box(
        Modifier.size(size).clip(RoundedCornerShape(radius)).background(T.faint),
        contentAlignment = Alignment.Center,
    ) { Image(painterResource(type.image), null, Modifier.size(size - 8.dp)) }
}

/** A scene's icon, picked by its key. */
fun sceneIcon(key: String?): ImageVector = when (key) {
    "moon", "sleep" -> Ic.Moon
    "away" -> Ic.Away
    "sun" -> Ic.Sun
    "movie" -> Ic.Movie
    "plane" -> DevIc.Plane
    "cup" -> DevIc.Cup
    "power" -> Ic.Power
    else -> Ic.Spark
}

/** A scene-icon choice: the icon of [key] on a tile, ink-filled when [selected]. */
@Composable
fun IconChip(key: String, selected: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.size(48.dp).clip(RoundedCornerShape(14.dp)).background(if (selected) T.ink else T.card)
            .clickable(role = Role.RadioButton, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(sceneIcon(key), null, Modifier.size(22.dp), if (selected) T.onInk else T.fg) }
}

/** Figures in Geist Mono, with [Txt]'s shorthands. */
@Composable
fun Num(
    text: String,
    size: TextUnit = 15.sp,
    weight: FontWeight = FontWeight.Medium,
    color: Color = T.fg,
    modifier: Modifier = Modifier,
) {
    Text(text, modifier, color = color, fontSize = size, fontWeight = weight, fontFamily = V2.Mono, maxLines = 1)
}

/** A figure followed by its dim unit. */
@Composable
fun NumUnit(num: String, unit: String, numSize: TextUnit, unitSize: TextUnit) {
    Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Num(num, numSize, FontWeight.SemiBold)
        Txt(unit, unitSize, color = T.dim, modifier = Modifier.padding(bottom = 3.dp))
    }
}

/** A stat: dim label, a figure ([big] makes it larger) in [numColor], an optional subline. */
@Composable
fun StatTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    subline: String? = null,
    numColor: Color = T.fg,
    big: Boolean = false,
) {
    Column(
        modifier.glass(RoundedCornerShape(18.dp), T.card).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Txt(label, 12.sp, color = T.dim, lineHeight = 16.sp)
        Num(value, if (big) 24.sp else 16.sp, FontWeight.SemiBold, numColor)
        if (subline != null) Txt(subline, 11.sp, color = T.dim)
    }
}

/** A horizontal bar filled to [fraction] over its [track]. */
@Composable
fun Bar(fraction: Float, color: Color, height: Dp, track: Color) {
    Box(Modifier.fillMaxWidth().height(height).clip(CircleShape).background(track)) {
        Box(Modifier.fillMaxWidth(fraction).fillMaxHeight().clip(CircleShape).background(color))
    }
}

/** Tint/ink pairs for people's avatars, taken in turn. */
val peopleColors get() = listOf(
    T.accentTint to T.accentInk,
    T.screenTint to T.screenInk,
    T.kitchenTint to T.kitchenInk,
    T.chargeTint to T.chargeInk,
    T.coolTint to T.coolInk,
    V2.cutTint to V2.cutInk,
)

/** A round avatar with the first letter of [text]. */
@Composable
fun Avatar(text: String, bg: Color, fg: Color) {
    Box(Modifier.size(40.dp).clip(CircleShape).background(bg), contentAlignment = Alignment.Center) {
        Txt(text.take(1).uppercase(), 16.sp, FontWeight.SemiBold, fg)
    }
}

/** A device's name on chips and rows. */
@Composable
fun deviceChipName(d: Device): String = d.title(str().ar)

/** A strip's name, or its room and number when it has none. */
@Composable
fun stripTitle(strip: StripRef): String = strip.name.ifBlank { Store.stripLabel(strip, str()) }

/** A spinner with a dim line, while something loads. */
@Composable
fun LoadingBlock(text: String) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally), verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(Modifier.size(18.dp), color = T.accentInk, strokeWidth = 2.dp)
        Txt(text, 13.sp, color = T.dim)
    }
}

/** An error message on a danger-tinted card. */
@Composable
fun ErrorBlock(text: String) {
    Card2(bg = T.dangerTint) { Txt(text, 14.sp, color = T.danger, lineHeight = 20.sp) }
}

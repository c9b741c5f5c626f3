package life.komin.app

import androidx.annotation.DrawableRes
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Shared glass-style components for every page. Tokens come from [T], icons
 * from [Ic]. Panels hug their content (cards shrink-wrap); never fill max.
 */

// ── Ambient blobs ──

val BlobsDefault: List<Blob> = listOf(
    Blob(0.9f, 0.0f, 0.7f, T.accent, 0.12f),
)

val BlobsCalm: List<Blob> = emptyList()

/**
 * Root provider: text defaults to the theme's sans font and foreground color,
 * and the content color follows the same foreground.
 */
@Composable
fun KominSurface(content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalTextStyle provides TextStyle(color = T.fg, fontSize = 15.sp, fontFamily = T.sans),
        LocalContentColor provides T.fg,
        content = content,
    )
}

/** Text in the theme's font with size, weight and color shorthands. */
@Composable
fun Txt(
    text: String,
    size: TextUnit = 15.sp,
    weight: FontWeight = FontWeight.Normal,
    color: Color = T.fg,
    modifier: Modifier = Modifier,
    maxLines: Int = Int.MAX_VALUE,
    lineHeight: TextUnit = TextUnit.Unspecified,
) {
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = size,
        fontWeight = weight,
        fontFamily = T.sans,
        lineHeight = lineHeight,
        maxLines = maxLines,
    )
}

/**
 * The ground color with all blobs drawn in ONE Canvas at the Box base;
 * [content] stacks on top. Pass [BlobsCalm] to get only the ground. Each blob
 * is a radial gradient from its tinted color to transparent, anchored at its
 * relative position with a radius relative to the width.
 */
@Composable
fun GlassBackground(
    blobs: List<Blob> = BlobsDefault,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(Modifier.fillMaxSize().background(T.ground)) {
        // The canvas is drawn before content, so blobs always sit beneath it. An empty list leaves
        // only the ground colour.
        Canvas(Modifier.fillMaxSize()) {
            for (blob in blobs) {
                // Position is relative to the canvas on both axes. For example, x = 0.9 and y = 0
                // on a 400 by 800 canvas puts the centre at (360, 0).
                val center = Offset(size.width * blob.x, size.height * blob.y)
                // The radius scales with width only, so blobs stay circular. On that 400-wide
                // canvas, r = 0.7 gives 280px.
                val radius = size.width * blob.r
                // Circle and gradient share one radius, so the colour reaches full transparency
                // exactly at the circle's edge.
                drawCircle(
                    brush = Brush.radialGradient(
                        colors = listOf(blob.color.copy(alpha = blob.alpha), Color.Transparent),
                        center = center,
                        radius = radius,
                    ),
                    radius = radius,
                    center = center,
                )
            }
        }
        // Content is emitted last so it draws over the ground and the blobs.
        content()
    }
}

// ── Glass primitives ──

/**
 * Clips to [shape] and fills it with [fill]. Default [shape] = RoundedCornerShape(24.dp).
 * [fill] and [border] default to the [T.glass] surface and a transparent rim; a
 * [border] with alpha <= 0 draws no stroke, otherwise a 1dp stroke is added.
 */
fun Modifier.glass(
    shape: Shape = RoundedCornerShape(24.dp),
    fill: Color = T.glass,
    border: Color = Color.Transparent,
): Modifier = this
    .clip(shape)
    .background(fill, shape)
    .then(if (border.alpha > 0f) Modifier.border(1.dp, border, shape) else Modifier)

/**
 * On-state glass: [active] ? card fill with an accent rim plus a 2dp accent
 * border : the plain [glass] skeleton.
 */
fun Modifier.glassActive(active: Boolean, shape: Shape = RoundedCornerShape(24.dp)): Modifier =
    if (active) glass(shape, fill = T.card, border = T.accent).border(2.dp, T.accent, shape)
    else glass(shape)

/** The standard panel: glass surface + inner padding, shrink-wraps content. */
@Composable
fun GlassCard(modifier: Modifier = Modifier, padding: Dp = 16.dp, shape: Shape = RoundedCornerShape(24.dp), content: @Composable () -> Unit) {
    Box(modifier.glass(shape).padding(padding)) { content() }
}

/**
 * A switch with a white, softly shadowed knob that slides along a pill rail.
 * Rail: accent when checked, track when unchecked. The checked knob sits at
 * (width - height) + 3dp, the unchecked one at 3dp. A disabled or [dimmed]
 * toggle draws its rail at 35% alpha.
 */
@Composable
fun GlassToggle(
    checked: Boolean,
    onChange: (Boolean) -> Unit,
    enabled: Boolean = true,
    width: Dp = 52.dp,
    height: Dp = 30.dp,
    label: String = "",
    dimmed: Boolean = false,
) {
    // The animation fades the rail between accent and track on each toggle. The 35% alpha below is
    // applied to whatever colour is mid-animation.
    val trackColor by animateColorAsState(
        targetValue = if (checked) T.accent else T.track,
        label = "track",
    )
    // With the defaults (52 by 30dp) the knob is 24dp wide. Checked, it sits at 52 - 30 + 3 =
    // 25dp, so its right edge lands at 49dp and leaves the same 3dp gap that the unchecked 3dp
    // offset leaves on the left.
    val knobOffset by animateDpAsState(targetValue = if (checked) (width - height) + 3.dp else 3.dp, label = "knob")
    // Clipping a non-square box with CircleShape gives the pill rail. Toggleable comes after the
    // clip, so the touch ripple stays inside the pill.
    Box(
        modifier = Modifier
            .size(width = width, height = height)
            .clip(CircleShape)
            .background(if (enabled && !dimmed) trackColor else trackColor.copy(alpha = 0.35f))
            .toggleable(
                value = checked, enabled = enabled, role = Role.Switch, onValueChange = onChange,
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Being 6dp shorter than the rail leaves 3dp above and below. CenterStart centres it
        // vertically, and the offset then moves it along the rail.
        Box(
            Modifier
                .offset(x = knobOffset)
                .size(height - 6.dp)
                .shadow(1.dp, CircleShape)
                .background(Color.White, CircleShape),
        )
    }
}

/** The filled CTA: pill, ink bg, 16sp semibold, at least 54dp tall. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The 27dp radius is half the 54dp minimum height, so a button at that height is a full pill.
    // A taller one gets rounded-rect ends. Padding comes after clickable, so the touch target
    // includes it.
    Box(
        modifier = modifier
            .heightIn(min = 54.dp)
            .clip(RoundedCornerShape(27.dp))
            .background(if (enabled) T.ink else T.track)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick).padding(horizontal = 18.dp),
        contentAlignment = Alignment.Center,
    ) {
        Txt(
            text, size = 16.sp, weight = FontWeight.SemiBold,
            color = if (enabled) T.onInk else T.dim,
        )
    }
}

/** The quiet secondary: glass pill + optional icon + 14sp medium. */
@Composable
fun GlassButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = T.fg,
    enabled: Boolean = true,
) {
    // Padding after clickable keeps the horizontal inset inside the touch area.
    Row(
        modifier = modifier.heightIn(min = 48.dp).glass(RoundedCornerShape(16.dp))  // 48dp floor → 16dp radius
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the text beside it carries the label.
        if (icon != null) Icon(icon, null, Modifier.size(18.dp), color)
        // Only the text changes to muted when disabled; the icon keeps the given colour.
        Txt(text, size = 14.sp, weight = FontWeight.Medium, color = if (enabled) color else T.muted)
    }
}

/** Round glass icon button, 44dp by default, with a 20dp icon. */
@Composable
fun CircleIconButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, size: Dp = 44.dp) {
    // Clickable follows the circle clip, so the ripple stays round. The label serves as both the
    // click label and the icon's description.
    Box(
        modifier = modifier.size(size).clip(CircleShape).glass(CircleShape)
            .clickable(onClickLabel = label, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, label, Modifier.size(20.dp), T.fg) }
}

/** Title bar: optional circle back button + (semibold title, dim subtitle) + trailing. */
@Composable
fun TopBar(title: String, subtitle: String? = null, onBack: (() -> Unit)?, back: String, actions: @Composable RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back button appears only when a handler is given; back is its accessibility label.
        if (onBack != null) CircleIconButton(Ic.back, back, onBack)
        // The weight gives the titles all leftover width, so actions stay at the far end and long
        // titles are cut to one line.
        Column(Modifier.weight(1f)) {
            Txt(title, size = 22.sp, weight = FontWeight.SemiBold, maxLines = 1)
            if (subtitle != null) Txt(subtitle, size = 13.sp, color = T.dim, maxLines = 1)
        }
        actions()
    }
}

/** Section lead-in: 18sp semibold title + inline count chip + optional trailing. */
@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier, count: Int? = null, countColor: Color = T.dim, trailing: @Composable () -> Unit = {}) {
    Row(
        modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
    ) {
        Txt(text, size = 18.sp, weight = FontWeight.SemiBold, maxLines = 1)
        if (count != null) {
            // The chip background is the count colour at 16% alpha, so the chip tints to match its
            // number.
            Box(Modifier.clip(CircleShape).background(countColor.copy(alpha = 0.16f)).padding(horizontal = 9.dp, vertical = 2.dp)) {
                Txt(count.toString(), size = 12.sp, weight = FontWeight.SemiBold, color = countColor)
            }
        }
        // The spacer takes the remaining width and pushes trailing to the row's end.
        Spacer(Modifier.weight(1f))
        trailing()
    }
}

/**
 * 3D chip — the drawable [image] centred on a faint rounded tile of [size],
 * drawn 8dp smaller than the tile.
 */
@Composable
fun Chip3D(@DrawableRes image: Int, size: Dp = 52.dp, modifier: Modifier = Modifier) {
    Box(
        modifier.size(size).clip(RoundedCornerShape(16.dp)).background(T.faint),
        contentAlignment = Alignment.Center,
    ) {
        // The image is 8dp smaller than the tile, leaving 4dp on each side; the default 52dp tile
        // holds a 44dp image.
        Image(painterResource(image), null, Modifier.size(size - 8.dp))
    }
}

/** Compact stat pill: dim 11sp label over a 16sp semibold value and a dim 10sp unit. */
@Composable
fun StatPill(label: String, value: String, unit: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.glass(RoundedCornerShape(18.dp)).padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Txt(label, size = 11.sp, color = T.dim, maxLines = 1)
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(3.dp)) {
            Txt(value, size = 16.sp, weight = FontWeight.SemiBold, maxLines = 1)
            // In a bottom-aligned row, this padding lifts the small unit 2dp off the bottom edge.
            Txt(unit, size = 10.sp, color = T.dim, modifier = Modifier.padding(bottom = 2.dp))
        }
    }
}

/**
 * Text input: dim 12sp label above a single-line BasicTextField on a glass
 * container with a line2 border. [password] masks the input; [keyboard] sets
 * the keyboard type.
 */
@Composable
fun GlassField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    password: Boolean = false,
    keyboard: KeyboardType = KeyboardType.Text,
    ltr: Boolean = false,  // accepted but not applied to the field
    mono: Boolean = false,
    height: Dp = 50.dp,
) {
    Column(
        modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Txt(label, size = 12.sp, color = T.dim)
        // BasicTextField does not read LocalTextStyle, so its text style is set here. A 50dp
        // height minus 14dp padding top and bottom leaves 22dp for the single line.
        BasicTextField(
            value = value, onValueChange = onChange,
            modifier = Modifier
                .fillMaxWidth()
                .height(height)
                .glass(RoundedCornerShape(16.dp), border = T.line2)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            textStyle = TextStyle(color = T.fg, fontSize = 15.sp, fontFamily = if (mono) V2.Mono else T.sans),
            keyboardOptions = KeyboardOptions(keyboardType = keyboard),
            singleLine = true,
            visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
            cursorBrush = SolidColor(T.accentInk),
        )
    }
}

/**
 * Segmented control: a glass track with the segment at `selected` filled in
 * ink, the others transparent with dim 13sp labels.
 */
@Composable
fun Segmented(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
    color: Color = T.glass,
) {
    // A 4dp inset around 42dp segments makes the track 50dp tall, matching the field height.
    Row(
        modifier = modifier.glass(RoundedCornerShape(24.dp), color).padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top,
    ) {
        // Segments share the width equally. A selected index outside the list highlights none, and
        // an empty list draws an empty track. Tapping the current segment still calls onSelect.
        options.forEachIndexed { i, label ->
            Box(
                Modifier.weight(1f).height(42.dp)
                    .clip(RoundedCornerShape(21.dp))
                    .background(if (i == selected) T.ink else Color.Transparent)
                    .clickable(role = Role.Tab) { onSelect(i) },
                contentAlignment = Alignment.Center,
            ) {
                Txt(label, size = 13.sp, weight = FontWeight.SemiBold, color = if (i == selected) T.onInk else T.dim, maxLines = 1)
            }
        }
    }
}

// ── Line icon set ──
// Glyphs on a 24-unit viewport with round caps/joins and a default stroke
// width of 1.9, built as ImageVectors so a tint recolors them. [fill] draws
// the paths filled instead of stroked.

fun icon(
    name: String,
    paths: Array<String>,
    width: Float = 1.9f,
    rtl: Boolean = false,
    fill: Boolean = false,
): ImageVector = ImageVector.Builder(
    name = name, defaultWidth = 24.dp, defaultHeight = 24.dp,
    viewportWidth = 24f, viewportHeight = 24f, autoMirror = rtl,
).apply {
    // Each string becomes its own path with the same stroke settings. When filled, the stroke is
    // null and the width has no effect.
    for (d in paths) {
        // Black is only a base colour; an icon tint replaces it when drawn.
        addPath(
            pathData = addPathNodes(d),
            stroke = if (fill) null else SolidColor(Color.Black),
            fill = if (fill) SolidColor(Color.Black) else null,
            strokeLineWidth = width,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
}.build()

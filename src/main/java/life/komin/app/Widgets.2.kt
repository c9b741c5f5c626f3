package life.komin.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun PickRow(
    image: Int?,
    title: String,
    sub: String?,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // Padding follows clickable, so taps and ripple cover the padded area. Alpha comes last and
    // dims only the image and texts; the glass background stays fully opaque.
    Row(
        Modifier.fillMaxWidth().glass(RoundedCornerShape(18.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick).padding(12.dp)
            .then(if (!enabled) Modifier.alpha(.45f) else Modifier),
        Arrangement.spacedBy(12.dp), Alignment.CenterVertically
    ) {
        // The icon has no content description, so accessibility reads only the title and subtitle.
        if (image != null) Image(painterResource(image), null, Modifier.size(40.dp))
        // The weight gives the texts the width left after the icon.
        Column(Modifier.weight(1f)) {
            Txt(title, 15.sp, FontWeight.Medium, maxLines = 1)
            if (sub != null) Txt(sub, 12.sp, color = T.dim, maxLines = 1)
        }
    }
}

/**
 * With no else branch, a new DeviceType fails to compile until it gets an icon. ESPRESSO and
 * COFFEE share one icon.
 */
fun DeviceType.widgetIcon(): Int = when (this) {
    DeviceType.AC -> R.drawable.ic_k_ac
    DeviceType.HEATER -> R.drawable.ic_k_heater
    DeviceType.TV -> R.drawable.ic_k_tv
    DeviceType.FRIDGE -> R.drawable.ic_k_fridge
    DeviceType.WASHER -> R.drawable.ic_k_wash
    DeviceType.KETTLE -> R.drawable.ic_k_kettle
    DeviceType.MICROWAVE -> R.drawable.ic_k_micro
    DeviceType.WATER_HEATER -> R.drawable.ic_k_water_heater
    DeviceType.FAN -> R.drawable.ic_k_fan
    DeviceType.LAMP -> R.drawable.ic_k_lamp
    DeviceType.LAPTOP -> R.drawable.ic_k_laptop
    DeviceType.ROUTER -> R.drawable.ic_k_router
    DeviceType.CHARGER -> R.drawable.ic_k_phone
    DeviceType.CONSOLE -> R.drawable.ic_k_console
    DeviceType.ESPRESSO, DeviceType.COFFEE -> R.drawable.ic_k_cup
    DeviceType.MONITOR -> R.drawable.ic_k_monitor
    DeviceType.PC -> R.drawable.ic_k_pc
    DeviceType.OTHER -> R.drawable.ic_k_plug
}

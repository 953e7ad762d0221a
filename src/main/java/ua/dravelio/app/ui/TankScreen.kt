/*
 * Renders a fuel-tank level screen with Jetpack Compose in a dark blue Material 3 theme.
 * TankScreen wraps everything in that theme and a Scaffold whose top bar shows a clock that ticks
 * every second, then stacks a header (tank number, fuel-type chip, location), a card of readings
 * and a logout button. The card derives a fill percentage and the unfilled volume from TankUi,
 * shows them through a capsule gauge and metric rows, and formats numbers and the fetch timestamp
 * with the helpers at the end. The screen keeps no data state of its own: refresh and logout go up
 * through callbacks, and the caller's isRefreshing flag disables the refresh button.
 */
package ua.dravelio.app.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Shapes
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.roundToInt
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay

/**
 * Color palette.
 */
private val DarkBlue = Color(0xFF0C2A4E)
private val DarkerBlue = Color(0xFF081D36)
private val AccentBlue = Color(0xFF3AA0FF)
private val SurfaceBlue = Color(0xFF0F345E)
private val AccentGreen = Color(0xFF22A55E) // fuel type chip background

/**
 * Only the primary, secondary, background and surface roles are set; every other role keeps the
 * dark scheme's default, which is where the onSurfaceVariant used for the header labels comes
 * from.
 */
private val DravelioDarkScheme = darkColorScheme(
    primary = AccentBlue,
    onPrimary = Color.White,
    secondary = Color(0xFF1F6FEB),
    onSecondary = Color.White,
    background = DarkBlue,
    onBackground = Color.White,
    surface = SurfaceBlue,
    onSurface = Color.White
)

@Composable
fun DravelioTheme(content: @Composable () -> Unit) {
    // Default typography and shapes are kept, so only colors differ from the stock Material 3
    // look.
    MaterialTheme(
        colorScheme = DravelioDarkScheme,
        typography = Typography(),
        shapes = Shapes(),
        content = content
    )
}

/**
 * Top bar that displays a ticking clock.
 */
@Composable
fun DravelioTopBar(
    title: String = "DraveLio",
    modifier: Modifier = Modifier,
    logoRes: Int? = null
) {
    // Starts empty, so the clock slot is blank until the effect below writes the first value.
    var clock by remember { mutableStateOf("") }

    // Keyed on Unit, the loop starts once when the bar enters composition and is cancelled when it
    // leaves, because delay is a cancellable suspension point; a recomposition does not restart
    // it.
    LaunchedEffect(Unit) {
        val fmt = DateTimeFormatter.ofPattern("HH:mm:ss · dd.MM.yyyy")
        while (true) {
            // The first write happens immediately and then once per second in the device's local
            // time. Each write changes state and recomposes the actions slot.
            clock = LocalDateTime.now().format(fmt)
            delay(1000)
        }
    }

    TopAppBar(
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Without a logo resource, both the image and its spacer are skipped, so the title
                // starts at the bar's edge.
                if (logoRes != null) {
                    Image(painterResource(logoRes), contentDescription = null, modifier = Modifier.size(36.dp))
                    Spacer(Modifier.width(10.dp))
                }
                Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        actions = {
            Text(
                clock,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium)
            )
            Spacer(Modifier.width(8.dp))
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = DarkerBlue,
            titleContentColor = Color.White,
            actionIconContentColor = Color.White
        ),
        modifier = modifier
    )
}

// -------------------------------------------------------------------------------------------------
// Main Composable
// -------------------------------------------------------------------------------------------------

@Composable
fun TankScreen(
    tank: TankUi,
    authTimeIso: String,
    onRefresh: () -> Unit,
    onLogout: () -> Unit,
    logoRes: Int? = null,
    isRefreshing: Boolean = false,
    fetchedAtIso: String? = null
) {
    // TankScreen applies the theme itself, so callers such as the preview do not need to wrap it.
    DravelioTheme {
        Scaffold(
            topBar = { DravelioTopBar(logoRes = logoRes) },
            content = { innerPadding ->
                Column(Modifier.padding(innerPadding).padding(16.dp)) {
                    TankHeaderRow(tank)
                    Spacer(Modifier.height(16.dp))
                    TankCard(tank, onRefresh, isRefreshing, fetchedAtIso)
                    Spacer(Modifier.height(12.dp))
                    // The weighted spacer takes all leftover height in the column, which pushes
                    // the logout button to the bottom of the screen.
                    Spacer(Modifier.weight(1f))
                    Button(
                        onClick = onLogout,
                        colors = ButtonDefaults.outlinedButtonColors(),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
                    ) { Text("Вийти") }
                }
            }
        )
    }
}

@Composable
private fun TankHeaderRow(tank: TankUi) {
    // The chip takes the right edge through SpaceBetween, and the location line appears only when
    // it has non-blank text.
    Column(Modifier.fillMaxWidth()) {
        // Row with "Рівнемір:" + uniqueNo + fuel type chip
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Рівнемір:",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 18.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    tank.uniqueNo,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                )
            }
            // The chip's click handler is empty, so it only displays the fuel type, with a dash
            // when the type is null.
            AssistChip(
                onClick = {},
                label = { Text(tank.fuelType ?: "—") },
                colors = AssistChipDefaults.assistChipColors(
                    containerColor = AccentGreen,
                    labelColor = Color.Black
                ),
                border = AssistChipDefaults.assistChipBorder(
                    enabled = true,
                    borderColor = Color(0x1A072B15)
                )
            )
        }
        // Address (smaller)
        if (!tank.location.isNullOrBlank()) {
            // A long location is cut to one line with an ellipsis.
            Text(
                tank.location,
                style = MaterialTheme.typography.bodySmall.copy(
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}

@Composable
private fun TankCard(tank: TankUi, onRefresh: () -> Unit, isRefreshing: Boolean, fetchedAtIso: String?) {
    val capacity = tank.tankVolumeL
    val volume = tank.lastVolL
    // A provided percentage is clamped to 0–100 and used as is. Only when it is null is one
    // computed from the volumes, and only if capacity is positive. For example, 2,000 L in a 4,000
    // L tank gives 50.0.
    val pct = tank.lastFillPct?.coerceIn(0.0, 100.0)
        ?: if (capacity != null && capacity > 0 && volume != null) (volume / capacity * 100.0) else null
    // Missing data shows as an empty gauge (0). The computed branch above is not clamped, so
    // clamping here keeps an overfilled reading such as 4,200 of 4,000 L (105%) at 100.
    val pctRounded = (pct ?: 0.0).roundToInt().coerceIn(0, 100) // used for the gauge

    // Calculate empty volume
    val emptyVolume = if (capacity != null && volume != null) {
        // Negative remainders are floored at zero. For example, 4,000 − 2,000 gives 2,000, but
        // 4,000 − 4,200 gives 0 rather than −200.
        max(0.0, capacity - volume)
    } else null

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Capsule gauge ABOVE metrics (only percentage inside)
            TankGauge(
                fillPct = pctRounded / 100f,
                height = 120.dp,                // compact capsule
                corner = 99.dp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp)
            )

            // Metrics
            MetricRow("Обʼєм пального, л", tank.lastVolL)
            // The unfilled volume is null, and shows as a dash, whenever capacity or volume is
            // missing.
            MetricRow("Незаповнений обʼєм, л", emptyVolume)
            MetricRow("Щільність, кг/м³", tank.lastDensity)
            MetricRow("Обʼєм при 15°C, л", tank.lastVolL15)
            // The divider and the temperature and mass rows appear when at least one of the two
            // values is known. The other one then shows a dash.
            if (tank.lastTempC != null || tank.lastMassKg != null) {
                Divider(Modifier.padding(top = 4.dp))
                MetricRow("Температура, °C", tank.lastTempC)
                MetricRow("Маса, кг", tank.lastMassKg)
            }

            // The timestamp line is hidden entirely when no fetch time is given. Otherwise it
            // shows formatHuman's result.
            if (!fetchedAtIso.isNullOrBlank()) {
                Text(
                    "Дані станом на: ${formatHuman(fetchedAtIso)}",
                    style = MaterialTheme.typography.labelMedium.copy(
                        color = Color(0xFFBBD7FF)
                    )
                )
            }

            // Disabling the button while a refresh runs stops repeated taps from starting
            // overlapping refreshes. The label also switches to the in-progress text.
            Button(
                onClick = onRefresh,
                enabled = !isRefreshing,
                shape = RoundedCornerShape(12.dp),
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
            ) {
                Text(if (isRefreshing) "Оновлення..." else "Оновити дані")
            }
        }
    }
}

@Composable
private fun MetricRow(label: String, value: Double?) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label)
        // Every metric row turns null into a dash instead of hiding the row, so the card's layout
        // stays the same whatever data is missing.
        val valueStr = if (value == null) "—" else formatNumber(value)
        Text(valueStr, fontWeight = FontWeight.Medium)
    }
}

/**
 * Capsule tank gauge:
 * - Background is the capsule ("tank")
 * - Liquid rises from bottom with vertical gradient
 * - Meniscus line + glossy highlight
 * - Center shows only percentage
 */
@Composable
private fun TankGauge(
    fillPct: Float,
    modifier: Modifier = Modifier,
    height: Dp = 120.dp,
    corner: Dp = 99.dp, // huge corner = capsule
    backgroundColor: Color = Color(0xFF113B63),
    liquidTop: Color = Color(0xFF79C8FF),
    liquidBottom: Color = Color(0xFF2F8BEA)
) {
    // The gauge is clamped again, so any caller's value outside 0..1 is bounded before sizing the
    // liquid and printing the percentage.
    val pct = fillPct.coerceIn(0f, 1f)
    val shape = RoundedCornerShape(corner)

    Box(
        modifier
            .height(height)
            .clip(shape)
            .background(backgroundColor, shape) // capsule background
    ) {
        // Liquid body (from bottom)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(pct)
                .align(Alignment.BottomCenter)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(liquidTop, liquidBottom)
                    )
                )
        )

        // Meniscus line
        val meniscusOffset = height * (1f - pct)
        // The line sits at the liquid surface, measured down from the top by the height parameter.
        // For example, with 120 dp at 0.25 it is 90 dp down, 30 dp above the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .align(Alignment.TopCenter)
                .offset(y = meniscusOffset.coerceAtLeast(0.dp))
                .background(Color.White.copy(alpha = 0.25f))
        )

        // Glossy highlight on top of liquid
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.26f)
                .align(Alignment.TopCenter)
                .background(
                    Brush.verticalGradient(
                        0f to Color.White.copy(alpha = 0.28f),
                        1f to Color.Transparent
                    )
                )
        )

        // Center text: percentage only
        Text(
            text = "${(pct * 100).roundToInt()}%",
            modifier = Modifier.align(Alignment.Center),
            style = MaterialTheme.typography.titleLarge.copy(
                color = Color.White,
                fontWeight = FontWeight.SemiBold
            )
        )
    }
}

// -------------------------------------------------------------------------------------------------
// Utilities
// -------------------------------------------------------------------------------------------------

private fun formatNumber(v: Double): String {
    // Whole numbers print with no decimals, and all other numbers print with two. Both use the
    // default locale's grouping. For example, 2000.0 gives "2,000" and 1048.567 gives "1,048.57"
    // in a US locale.
    return if (v % 1.0 == 0.0) String.format("%,.0f", v) else String.format("%,.2f", v)
}

private fun formatHuman(iso: String?): String {
    if (iso.isNullOrBlank()) return "—"
    // Parsing needs an ISO-8601 offset or 'Z'. The instant is converted to the device zone before
    // formatting, so the displayed clock time can differ from the text's own.
    return try {
        val odt = OffsetDateTime.parse(iso)
        val zdt = odt.atZoneSameInstant(ZoneId.systemDefault())
        zdt.format(DateTimeFormatter.ofPattern("dd.MM.yyyy, HH:mm:ss"))
    } catch (_: Exception) {
        // A string that fails to parse, such as the preview's local date-time with no offset, is
        // shown unchanged.
        iso
    }
}

// -------------------------------------------------------------------------------------------------
// Preview
// -------------------------------------------------------------------------------------------------

@Preview(showBackground = true)
@Composable
private fun TankScreenPreview() {
    // The preview builds TankUi with positional arguments, so their order must follow the
    // constructor's parameters.
    val demo = TankUi(
        "T000002",
        "Газ (LPG)",
        "м. Корсунь-Шевченківський",
        4_000.0,
        2_000.0,
        2_050.0,
        50.0,
        0.52,
        30.0,
        1_048.0,
        "2025-09-28T10:33:00"
    )
    DravelioTheme {
        TankScreen(
            tank = demo,
            authTimeIso = "2025-09-28T14:30:52",
            onRefresh = {},
            onLogout = {},
            logoRes = null,
            isRefreshing = false,
            fetchedAtIso = "2025-09-28T12:44:31"
        )
    }
}

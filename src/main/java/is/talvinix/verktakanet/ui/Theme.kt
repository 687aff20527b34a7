/*
 * Defines the app's fixed colour palette and connects it to Material 3. The colours feed a dark
 * colour scheme that VerktakaNetTheme installs around its content. Helpers reuse the same values
 * for outlined text fields, a rounded card container and a click modifier without a ripple. The
 * colours are top-level values, so composables can also use them directly without reading
 * MaterialTheme.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// App colours, gradient and dark colour scheme.
val VnPurple = Color(0xFF6C5CE7); val VnCyan = Color(0xFF00D2FF)
/**
 * Each value is ARGB hex; the leading FF makes every colour fully opaque.
 */
val VnBg = Color(0xFF0A0D14); val VnSurface = Color(0xFF131926)
val VnSurface2 = Color(0xFF0D1420); val VnBorder = Color(0xFF243044)
val VnText = Color(0xFFEAF2F8); val VnMuted = Color(0xFF8290A4)
val VnGreen = Color(0xFF22C55E); val VnRed = Color(0xFFEF4444); val VnAmber = Color(0xFFF59E0B)
/**
 * With no start or end given, the gradient runs from purple at the left edge to cyan at the right
 * edge of whatever area it fills.
 */
val VnGradient = Brush.horizontalGradient(listOf(VnPurple, VnCyan))

/**
 * Roles not set here keep darkColorScheme's defaults.
 */
private val VnColors = darkColorScheme(
    primary = VnPurple, onPrimary = Color.White,
    secondary = VnCyan,
    background = VnBg, onBackground = VnText,
    surface = VnSurface, onSurface = VnText,
    error = VnRed,
)

/** Click handler without a ripple indication. */
fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    // composed is needed so that remember can run per call site. The interaction source then
    // survives recomposition instead of being recreated each time.
    val interaction = remember { MutableInteractionSource() }
    // The wrapper lambda is rebuilt only when onClick changes identity, so clickable keeps
    // receiving the same handler across recompositions.
    val tap = remember(onClick) { { onClick() } }
    clickable(interactionSource = interaction, indication = null, onClick = tap)
}

@Composable
fun VerktakaNetTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = VnColors, content = content)
}

/** Text-field colours in the app palette. */
@Composable
fun vnFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = VnText, unfocusedTextColor = VnText,
    focusedBorderColor = VnCyan, unfocusedBorderColor = VnBorder,
    focusedLabelColor = VnCyan, unfocusedLabelColor = VnMuted,
    cursorColor = VnCyan,
)

/** Rounded card surface for list rows. */
@Composable
fun VnCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // Clipping before background rounds the fill. Padding after background insets the content
    // inside the coloured area.
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(VnSurface).padding(14.dp)) { content() }
}

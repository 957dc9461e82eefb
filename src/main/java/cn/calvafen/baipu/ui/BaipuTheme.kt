/*
 * Builds the app's Material 3 look from three private values: a fixed warm paper-and-ink light
 * palette, a type scale with serif headings over sans-serif body and label text, and rounded
 * corner radii. BaipuTheme hands all three to MaterialTheme, so composables inside it read them
 * through MaterialTheme.colorScheme, typography and shapes. The public colors can also be
 * referenced directly. Only a light scheme is built, so the look does not follow the system dark
 * setting.
 */
package cn.calvafen.baipu.ui

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colors are written as 0xAARRGGBB, and every value here has FF alpha, so all are fully opaque.
 */
val Paper = Color(0xFFF4EBD7)
val DeepPaper = Color(0xFFE8DCC2)
val Ink = Color(0xFF1E2926)
val MutedInk = Color(0xFF59635E)
val Jade = Color(0xFF38675A)
val DarkJade = Color(0xFF24493F)
val Cinnabar = Color(0xFF9D3E31)
val OldGold = Color(0xFF80612D)
val PaperBorder = Color(0xFFC9BA99)
val SoftPaper = Color(0xFFFBF5E8)
/**
 * WarmPaper, OmenPaper and SettlementPaper are not mapped into the color scheme below, so they
 * reach the UI only through direct references.
 */
val WarmPaper = Color(0xFFEFE3CA)
val OmenPaper = Color(0xFFF1E1D7)
val SettlementPaper = Color(0xFFF7EDDA)

/**
 * Cinnabar fills both tertiary and error, so error styling and tertiary accents look the same.
 * Roles not listed keep the lightColorScheme defaults.
 */
private val baipuColors: ColorScheme = lightColorScheme(
    primary = Jade,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD6E4DB),
    onPrimaryContainer = DarkJade,
    secondary = OldGold,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFECDDB8),
    onSecondaryContainer = Color(0xFF473510),
    tertiary = Cinnabar,
    onTertiary = Color.White,
    tertiaryContainer = Color(0xFFF2D8D1),
    onTertiaryContainer = Color(0xFF5E2018),
    background = Paper,
    onBackground = Ink,
    surface = SoftPaper,
    onSurface = Ink,
    surfaceVariant = DeepPaper,
    onSurfaceVariant = MutedInk,
    error = Cinnabar,
    onError = Color.White,
    outline = PaperBorder,
    outlineVariant = Color(0xFFDED1B5),
)

/**
 * Roles not set here, such as bodySmall or labelSmall, fall back to the Material 3 default styles.
 * Serif runs from titleLarge upward and sans-serif below it. The two label styles set no color, so
 * Text using them draws in the current content color instead of a fixed Ink, for example onPrimary
 * inside a filled button.
 */
private val baipuTypography = Typography(
    displaySmall = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 32.sp,
        lineHeight = 40.sp,
        color = Ink,
    ),
    headlineLarge = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 28.sp,
        lineHeight = 36.sp,
        color = Ink,
    ),
    headlineMedium = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 24.sp,
        lineHeight = 32.sp,
        color = Ink,
    ),
    titleLarge = TextStyle(
        fontFamily = FontFamily.Serif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 21.sp,
        lineHeight = 28.sp,
        color = Ink,
    ),
    titleMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 17.sp,
        lineHeight = 24.sp,
        color = Ink,
    ),
    bodyLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 16.sp,
        lineHeight = 25.sp,
        color = Ink,
    ),
    bodyMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
        lineHeight = 22.sp,
        color = Ink,
    ),
    labelLarge = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.SemiBold,
        fontSize = 15.sp,
        lineHeight = 20.sp,
    ),
    labelMedium = TextStyle(
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Medium,
        fontSize = 13.sp,
        lineHeight = 18.sp,
    ),
)

/**
 * Radii grow from 6dp to 24dp, and each component picks its radius through its default shape size.
 */
private val baipuShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

/**
 * Wrap screen content in this to apply the palette, type scale and shapes. Outside it,
 * MaterialTheme lookups return the library defaults.
 */
@Composable
fun BaipuTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = baipuColors,
        typography = baipuTypography,
        shapes = baipuShapes,
        content = content,
    )
}

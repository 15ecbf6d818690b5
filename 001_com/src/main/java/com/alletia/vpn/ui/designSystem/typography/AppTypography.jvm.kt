/*
 * Builds the desktop app's text styles on a Segoe UI family read directly from the Windows fonts
 * folder. windowsFontsDir finds the folder, loadSegoeUi turns the face table into a FontFamily
 * from the files that exist, and appFontFamily holds the result for every style in appTypography.
 * On other systems, or when no face file is present, every style uses SansSerif, so sizes and
 * weights stay the same and only the typeface changes.
 */
package com.alletia.vpn.ui.designSystem.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font
import androidx.compose.ui.unit.sp

import java.io.File

/**
 * Each entry maps a file in the Windows fonts folder to the weight and style it is registered
 * under. Two files both register as Normal upright, and both are passed to the family.
 */
private val segoeUiFaces: List<Triple<String, FontWeight, FontStyle>> = listOf(
    Triple("segoeuil.ttf", FontWeight.Light, FontStyle.Normal),
    Triple("seguili.ttf", FontWeight.Light, FontStyle.Italic),
    Triple("segoeuisl.ttf", FontWeight.Normal, FontStyle.Normal),
    Triple("segoeui.ttf", FontWeight.Normal, FontStyle.Normal),
    Triple("segoeuii.ttf", FontWeight.Normal, FontStyle.Italic),
    Triple("seguisb.ttf", FontWeight.SemiBold, FontStyle.Normal),
    Triple("seguisbi.ttf", FontWeight.SemiBold, FontStyle.Italic),
    Triple("segoeuib.ttf", FontWeight.Bold, FontStyle.Normal),
    Triple("segoeuiz.ttf", FontWeight.Bold, FontStyle.Italic),
)

/**
 * Returns null on other systems or when the folder is missing, so the caller falls back to
 * SansSerif instead of failing. SystemRoot is tried first, then WINDIR, then a fixed default path.
 */
private fun windowsFontsDir(): File? {
    // If the os.name property is missing, it is treated like a non-Windows system instead of
    // throwing.
    val os = System.getProperty("os.name").orEmpty()
    // The prefix is matched without regard to case, so any os.name that starts with Windows
    // passes.
    if (!os.startsWith("Windows", ignoreCase = true)) return null
    // Only the first variable that is set is used. If it points to a wrong path, the next source
    // is not tried, and the isDirectory check below then returns null.
    val root = System.getenv("SystemRoot")
        ?: System.getenv("WINDIR")
        ?: "C:\\Windows"
    val dir = File(root, "Fonts")
    return dir.takeIf { it.isDirectory }
}

private fun loadSegoeUi(): FontFamily {
    // The elvis return leaves the function at once, so nothing is read from disk on other systems.
    val fontsDir = windowsFontsDir() ?: return FontFamily.SansSerif
    // Each face is checked on its own, so a partial install still gives a family built from the
    // files that exist.
    val fonts = segoeUiFaces.mapNotNull { (file, weight, style) ->
        File(fontsDir, file).takeIf { it.isFile }?.let { Font(it, weight = weight, style = style) }
    }
    // An empty list goes to SansSerif because no matching face file was found.
    return if (fonts.isEmpty()) FontFamily.SansSerif else FontFamily(fonts)
}

/**
 * This is computed once, when this file's top-level values are first used, so the font lookup
 * happens only once per process.
 */
val appFontFamily: FontFamily = loadSegoeUi()

/**
 * No style sets fontStyle, so the italic faces are used only when a caller asks for italic. Weight
 * alone picks the upright face, for example body at Normal 14 sp on a 20 sp line, or subtitle at
 * SemiBold 20 sp on 28 sp.
 */
internal val appTypography = AppTypography(
    caption = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = appFontFamily,
        lineHeight = 16.sp
    ),
    body = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = appFontFamily,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = appFontFamily,
        lineHeight = 24.sp
    ),
    subtitle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = appFontFamily,
        lineHeight = 28.sp
    ),
    title = TextStyle(
        fontSize = 28.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = appFontFamily,
        lineHeight = 36.sp
    ),
    display = TextStyle(
        fontSize = 40.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = appFontFamily,
        lineHeight = 52.sp
    ),
    displayLarge = TextStyle(
        fontSize = 68.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = appFontFamily,
        lineHeight = 92.sp
    )
)

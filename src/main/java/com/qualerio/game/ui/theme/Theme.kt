/*
 * Defines a fixed green-on-black palette and wraps content in a Material 3 theme built from it and
 * the monospace Typography. QualerioTheme takes no light/dark or dynamic-colour option, so every
 * screen under it gets this scheme.
 */
package com.qualerio.game.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val RetroBackground = Color(0xFF000000)
val RetroForeground = Color(0xFF00FF00)
val RetroAccent = Color(0xFF7FBF00)
val RetroDark = Color(0xFF004D00)
val RetroHeart = Color(0xFFFF0000)
val RetroText = Color(0xFF00FF00)

/**
 * Only these slots are set; darkColorScheme fills the rest, such as error and outline, with its
 * defaults.
 */
private val RetroColorScheme = darkColorScheme(
    primary = RetroForeground,
    background = RetroBackground,
    surface = RetroBackground,
    onPrimary = RetroBackground,
    secondary = RetroAccent,
    onSecondary = RetroBackground,
    tertiary = RetroDark,
    onTertiary = RetroForeground,
    onBackground = RetroForeground,
    onSurface = RetroForeground
)

@Composable
fun QualerioTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = RetroColorScheme,
        typography = Typography,
        content = content
    )
}

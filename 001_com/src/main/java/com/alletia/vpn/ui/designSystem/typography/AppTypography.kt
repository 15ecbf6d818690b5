/*
 * Groups seven text styles into one value, returned by AppTheme.typography.
 */
package com.alletia.vpn.ui.designSystem.typography

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle

@Immutable
data class AppTypography(
    val caption: TextStyle,
    val body: TextStyle,
    val bodyLarge: TextStyle,
    val subtitle: TextStyle,
    val title: TextStyle,
    val display: TextStyle,
    val displayLarge: TextStyle,
)

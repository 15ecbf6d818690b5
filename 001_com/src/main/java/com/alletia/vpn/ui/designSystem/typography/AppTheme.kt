/*
 * Exposes the current AppTypography from LocalAppTypography, so it is readable only during
 * composition.
 */
package com.alletia.vpn.ui.designSystem.typography

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object AppTheme {
    val typography: AppTypography
        @Composable
        @ReadOnlyComposable
        get() = LocalAppTypography.current
}

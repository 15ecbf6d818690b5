package com.alletia.vpn.ui.designSystem.typography

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Typography read through AppTheme.typography. Outside a provider it falls back to appTypography,
 * so previews and windows without SiriusAppTheme still get the app's text styles.
 */
val LocalAppTypography: ProvidableCompositionLocal<AppTypography> = staticCompositionLocalOf { appTypography }

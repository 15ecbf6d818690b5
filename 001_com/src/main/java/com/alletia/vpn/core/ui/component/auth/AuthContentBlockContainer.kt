/*
 * Card-like wrapper for blocks of the sign-in screens: a full-width Column clipped to the caller's
 * shape and filled with the theme surface colour, holding the given content.
 */
package com.alletia.vpn.core.ui.component.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Surface-coloured card of the sign-in screens; its children are stacked vertically inside a
 * 20dp inset.
 */
@Composable
fun AuthContentBlockContainer(
    modifier: Modifier = Modifier,
    shape: Shape,
    content: @Composable ColumnScope.() -> Unit,
) {
    // clip comes before background, so the fill takes the caller's shape. padding comes last, so
    // content stays inside the fill.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .padding(20.dp),
        content = content,
    )
}

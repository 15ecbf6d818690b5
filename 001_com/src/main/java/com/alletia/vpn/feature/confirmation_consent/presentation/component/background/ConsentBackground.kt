/*
 * Fills whatever space its parent gives with the shared space_bg drawable, taking the caller's
 * modifier and adding full-size fill on top of it.
 */
package com.alletia.vpn.feature.confirmation_consent.presentation.component.background

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import org.jetbrains.compose.resources.painterResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.space_bg

/**
 * Фоновое изображение для экранов согласия.
 */
@Composable
fun ConsentBackground(modifier: Modifier = Modifier) {
    // Crop scales the image to cover the whole area and clips any overflow instead of leaving
    // empty bars; the null description treats it as decoration with no text for accessibility
    // services.
    Image(
        painter = painterResource(Res.drawable.space_bg),
        contentDescription = null,
        modifier = modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

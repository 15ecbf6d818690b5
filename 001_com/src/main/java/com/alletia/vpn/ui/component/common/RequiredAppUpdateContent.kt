/*
 * Draws a blocking full-screen notice for a mandatory update: a logo, a title and a message naming
 * the version to install, centred on the surface colour. It takes no callbacks and has no buttons,
 * so the screen that shows it decides when it goes away.
 */
package com.alletia.vpn.ui.component.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.alletia.shared.feature.startApp.domain.model.AppUpdateStatus

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.sirius_logo_icon
import alnelix.composeapp.generated.resources.update_required_message
import alnelix.composeapp.generated.resources.update_required_title

/**
 * Fills the whole window when the running version is below the minimum. It offers no way past
 * itself: the app can only be used again after [AppUpdateStatus.latestVersion] is installed.
 */
@Composable
fun RequiredAppUpdateContent(
    status: AppUpdateStatus,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize comes before background, so the surface colour covers the whole area. padding
    // comes after background, so it insets only the content by 20dp while the colour reaches every
    // edge.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(20.dp),
        contentAlignment = Alignment.Center
    ) {
        // The Column sizes to its content and the Box centres it, so the short block sits in the
        // middle of the screen rather than at the top.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Decorative: the title below says what the screen is about.
            Image(
                modifier = Modifier.size(60.dp),
                painter = painterResource(Res.drawable.sirius_logo_icon),
                contentDescription = null
            )
            Text(
                text = stringResource(Res.string.update_required_title),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleLarge
            )
            // latestVersion fills the message's format argument. The outline colour and
            // titleMedium style mark the message as secondary to the titleLarge title.
            Text(
                text = stringResource(Res.string.update_required_message, status.latestVersion),
                color = MaterialTheme.colorScheme.outline,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
}

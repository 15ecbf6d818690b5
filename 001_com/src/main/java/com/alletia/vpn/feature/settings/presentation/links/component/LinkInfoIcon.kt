/*
 * Shows a favicon for a routing link, with a spinner until the icon bytes arrive. The icon bytes
 * come from the view model's shared icon cache, keyed by domain. The composable collects that
 * cache as state, asks the view model to load the icon, and recomposes when the cache map changes.
 */
package com.alletia.vpn.feature.settings.presentation.links.component

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import org.jetbrains.compose.resources.decodeToImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel

@Composable
fun LinkInfoIcon(
    modifier: Modifier = Modifier,
    link: LinkRoutingInfo,
    viewModel: RoutingLinksViewModel,
    size: Dp = 24.dp,
    shape: RoundedCornerShape = RoundedCornerShape(4.dp),
    contentDescription: String? = null,
) {
    // Collecting the whole cache means any change to the map, not only this link's entry, triggers
    // recomposition here.
    val iconCache by viewModel.linkIconCache.collectAsState()
    // Lookup is by domain, so links sharing a domain show the same icon; null means nothing is
    // cached yet.
    val bitmapToShow = iconCache[link.domain]

    // Keyed on domain and url, so the load request reruns only when either changes, not on every
    // recomposition.
    LaunchedEffect(link.domain, link.url) {
        viewModel.loadFaviconIfNeeded(link)
    }

    // Fades between spinner and image when this domain's cached value switches between null and
    // bytes.
    Crossfade(targetState = bitmapToShow, modifier = modifier) { bmp ->

        if (bmp != null) {

            Image(
                bitmap = bmp.decodeToImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier
                    .size(size)
                    .clip(shape),
            )

        } else {

            // Favicon not cached yet: show a spinner at half the icon size
            CircularProgressIndicator(
                modifier = Modifier.size(size / 2),
                strokeWidth = 2.dp,
            )

        }

    }

}

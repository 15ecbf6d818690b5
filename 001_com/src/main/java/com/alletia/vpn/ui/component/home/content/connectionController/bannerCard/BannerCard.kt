/*
 * Draws a promotional banner: a rounded box filled with a background picture, with a white title
 * and a slightly faded subtitle at the start side. The Box layers its children, so the image is
 * drawn first and the text Column on top of it. ContentScale.Crop fills the box at any size by
 * cutting off the picture's overflow rather than stretching it. Tapping anywhere calls onClick,
 * and the card keeps no state of its own.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.bannerCard

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.banner_pro_subtitle
import alnelix.composeapp.generated.resources.banner_pro_title
import alnelix.composeapp.generated.resources.sub_banner

/**
 * Advertises the paid plans. The whole card is one click target; the height comes from the
 * caller's modifier.
 */
@Composable
fun BannerCard(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Order matters: padding first keeps the card inset from the pane edges, and clip comes before
    // clickable so the ripple keeps the rounded corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.primaryContainer)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.CenterStart
    ) {
        // Decorative background; the texts below carry the message.
        Image(
            modifier = Modifier.fillMaxSize(),
            painter = painterResource(Res.drawable.sub_banner),
            contentScale = ContentScale.Crop,
            contentDescription = null
        )

        // The 20dp horizontal padding keeps the texts off the rounded edges. The Box's CenterStart
        // alignment centres the Column vertically and places it at the start side.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // White reads on the banner picture whatever the theme.
            Text(
                text = stringResource(Res.string.banner_pro_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyLarge
            )
            // White at 80% alpha sets the subtitle one step below the title while keeping it
            // legible over the picture.
            Text(
                text = stringResource(Res.string.banner_pro_subtitle),
                color = Color.White.copy(alpha = 0.8f),
                style = AppTheme.typography.body
            )
        }
    }
}

/*
 * Builds the home screen's 50dp top bar: two equal-width tile buttons side by side with a divider
 * between them, and a divider underneath. The left tile opens the pricing web page, and the right
 * tile navigates to Settings through the supplied controller.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.connectionTopBar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.alletia.vpn.ui.component.home.content.connectionController.connectionTopBar.tileButton.TileButton
import com.alletia.vpn.ui.navigation.Screen
import com.alletia.vpn.ui.util.openUrl

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.crown
import alnelix.composeapp.generated.resources.settings

@Composable
fun ConnectionTopBar(modifier: Modifier = Modifier, navController: NavHostController) {

    // The 50dp height covers both the button row and the bottom divider.
    Column(modifier = modifier.fillMaxWidth().height(50.dp)) {

        Row(modifier = Modifier.fillMaxWidth()) {

            // Both tiles take weight(1f), so they split the row width equally.
            TileButton(
                modifier = Modifier.weight(1f),
                icon = Res.drawable.crown,
                text = "Pro",
                onClick = { openUrl("https://provider.example/ru/pricing/") }
            )

            VerticalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            // This tile shows only an icon, with no text, and pushes Screen.Settings onto the
            // caller's navigation back stack.
            TileButton(
                modifier = Modifier.weight(1f),
                icon = Res.drawable.settings,
                onClick = {
                    navController.navigate(Screen.Settings)
                }
            )
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

    }

}

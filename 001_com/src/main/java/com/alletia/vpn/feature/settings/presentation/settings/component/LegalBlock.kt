/*
 * Renders a centered block of two legal links, with a divider line above and below them. Each link
 * is a text button. Its label comes from string resources, and its click passes a fixed address to
 * openUrl.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.vpn.ui.util.openUrl
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.legal_privacy_policy
import alnelix.composeapp.generated.resources.legal_terms_of_use

@Composable
internal fun LegalBlock(modifier: Modifier = Modifier) {
    // The caller's modifier goes only on the outer column, so it sizes the whole block, including
    // both dividers.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant,
        )

        // The inner column's 20dp vertical padding puts space between the buttons and each
        // divider.
        Column(
            modifier = Modifier.padding(vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Labels come from stringResource during composition, while the addresses are
            // constants in code.
            TextButton(onClick = { openUrl("https://app.example/privacy") }) { Text(stringResource(Res.string.legal_privacy_policy)) }
            TextButton(onClick = { openUrl("https://app.example/terms") }) { Text(stringResource(Res.string.legal_terms_of_use)) }
        }

        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant,
        )
    }
}

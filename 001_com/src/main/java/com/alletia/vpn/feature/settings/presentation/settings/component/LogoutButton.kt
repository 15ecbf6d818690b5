/*
 * Renders the sign-out action as a TextButton with a leading icon and a localized label. Both take
 * the error colour from the button's content colour.
 */
package com.alletia.vpn.feature.settings.presentation.settings.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.logout_button
import alnelix.composeapp.generated.resources.out

/** Sign-out action in the error colour; a tap only calls onLogout. */
@Composable
fun LogoutButton(
    modifier: Modifier = Modifier,
    onLogout: () -> Unit,
) {
    // The caller's modifier comes first and the 12dp top padding is appended after it, so any
    // padding the caller passes adds to this gap rather than replacing it.
    TextButton(
        modifier = modifier.padding(top = 12.dp),
        onClick = onLogout,
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
    ) {
        // The icon is decorative; the text carries the meaning.
        Icon(
            painter = painterResource(Res.drawable.out),
            contentDescription = null,
            modifier = Modifier
                .padding(end = 8.dp)
                .size(20.dp),
        )
        // The text sets no colour of its own, so it picks up the error content colour set on the
        // button, like the untinted icon. Only the titleMedium style is overridden.
        Text(
            text = stringResource(Res.string.logout_button),
            style = MaterialTheme.typography.titleMedium,
        )
    }
}

/*
 * Renders the sign-in form's inputs as a stateless composable: the caller owns the email, referral
 * code and toggle values, and receives every edit through the matching callback. Nothing changes
 * on screen until the caller passes the new value back, so flipping the toggle only shows the
 * referral field once hasRefCode is updated upstream.
 */
package com.alletia.vpn.ui.component.auth.authContent.authContentBlock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.auth.AuthTextField
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.email_placeholder
import alnelix.composeapp.generated.resources.referral_code

@Composable
fun AuthContentBlockContent(
    modifier: Modifier = Modifier,
    email: String,
    onEmailChange: (String) -> Unit,
    refCode: String,
    onRefCodeChange: (String) -> Unit,
    hasRefCode: Boolean,
    onHasRefCodeChange: (Boolean) -> Unit,
    emailError: String?
) {
    Column(modifier = modifier) {
        // A non-null emailError both puts the field in its error state and supplies the message
        // shown; null clears both.
        AuthTextField(
            value = email,
            onValueChange = onEmailChange,
            placeholder = stringResource(Res.string.email_placeholder),
            keyboardType = KeyboardType.Email,
            isError = emailError != null,
            errorMessage = emailError
        )

        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(Res.string.referral_code),
                color = MaterialTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodyLarge,
            )

            // The switch only reports the new checked value; it stays where hasRefCode puts it.
            Switch(
                checked = hasRefCode,
                onCheckedChange = onHasRefCodeChange
            )
        }
    }

    // This field is emitted after the Column, in the caller's layout scope, so neither the
    // modifier nor the Column's vertical stacking applies to it.
    if (hasRefCode) {
        AuthTextField(
            value = refCode,
            onValueChange = onRefCodeChange,
            placeholder = stringResource(Res.string.referral_code)
        )
    }
}

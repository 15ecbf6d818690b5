/*
 * Shows the prompt naming the email a code was sent to, then a numeric-keyboard field whose text
 * and edits belong entirely to the caller, since nothing here holds state.
 */
package com.alletia.vpn.ui.component.auth.codeContent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.auth.AuthTextField

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.code_sent_to_email
import alnelix.composeapp.generated.resources.your_code_from_letter

@Composable
fun CodeContentBlockContent(
    modifier: Modifier = Modifier,
    email: String,
    code: String,
    onCodeChange: (String) -> Unit,
) {
    // The caller's modifier applies only to this outer column, so inner spacing and children keep
    // their own layout.
    Column(
        modifier = modifier,
    ) {
        // Groups the prompt and the address with a 4dp gap, separate from the wider 16dp gap
        // before the field.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                text = stringResource(Res.string.code_sent_to_email),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall.copy(
                    fontWeight = FontWeight.Normal,
                ),
            )

            // The address uses a fixed color rather than a theme color, so it stays the same
            // across color schemes.
            Text(
                text = email,
                color = Color(0xFF4381BE),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Normal,
                ),
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // The field shows only the passed-in code, so the caller must feed each edit back through
        // code or typed text will not appear.
        AuthTextField(
            value = code,
            onValueChange = onCodeChange,
            placeholder = stringResource(Res.string.your_code_from_letter),
            keyboardType = KeyboardType.Number,
        )
    }
}

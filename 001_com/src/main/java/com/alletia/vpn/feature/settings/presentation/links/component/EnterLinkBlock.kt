/*
 * Shows a row where the user types a URL and submits it with a button beside it. The caller owns
 * the text: it passes the current value in and gets each edit back through onValueChange.
 * onAddClick is run when the button is pressed, and isLoading is handed to the button for its
 * loading display.
 */
package com.alletia.vpn.feature.settings.presentation.links.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.ui.component.TextFields.LabelTextField
import com.alletia.vpn.core.ui.component.button.loadingButtons.IconLoadingButton

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.cd_add_routing_exception_url
import alnelix.composeapp.generated.resources.enter_url
import alnelix.composeapp.generated.resources.plus

@Composable
fun EnterLinkBlock(
    modifier: Modifier = Modifier,
    isLoading: Boolean,
    value: String,
    onValueChange: (String) -> Unit,
    onAddClick: () -> Unit
) {
    // The fixed 58dp height gives the children a bounded height, so fillMaxHeight makes the field
    // and button equally tall.
    Row(
        modifier = modifier
            .height(58.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the field all the width left after the button and the 12dp gap.
        LabelTextField(
            modifier = Modifier
                .fillMaxHeight()
                .weight(1f),
            value = value,
            placeholder = stringResource(Res.string.enter_url),
            onValueChange = onValueChange
        )
        // The caller's modifier goes only to the Row, so the button's size comes from the row
        // height and its own content.
        IconLoadingButton(
            modifier = Modifier.fillMaxHeight(),
            isLoading = isLoading,
            icon = Res.drawable.plus,
            contentDescription = stringResource(Res.string.cd_add_routing_exception_url),
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary,
            onClick = { onAddClick() }
        )
    }
}

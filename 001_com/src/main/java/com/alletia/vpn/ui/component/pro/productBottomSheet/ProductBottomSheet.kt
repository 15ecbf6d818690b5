/*
 * Presents one store product in a modal bottom sheet with its name, description, price block and
 * buy button. The caller owns the SheetState and decides when the sheet appears and hides. This
 * function only renders the product and forwards onDismiss and onPurchase.
 */
package com.alletia.vpn.ui.component.pro.productBottomSheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.vpn.core.ui.component.button.PrimaryButton
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.plan_button_buy

/**
 * The chosen plan: name, description, price with its discount badge and period, and the buy
 * button. Buying only calls onPurchase; the caller closes the sheet when the result comes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductBottomSheet(
    state: SheetState,
    product: StoreProduct,
    onDismiss: () -> Unit,
    onPurchase: () -> Unit,
) {
    // onDismissRequest fires on a swipe down, a scrim tap or back. The sheet remains until the
    // caller stops composing ProductBottomSheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        // The horizontal padding insets every child by 20dp, and the separate bottom padding keeps
        // the button 20dp above the sheet's lower edge. spacedBy puts 16dp between consecutive
        // items.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = product.displayName,
                color = MaterialTheme.colorScheme.onSurface,
                style = AppTheme.typography.title,
            )
            Text(
                text = product.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.body,
            )
            // The whole product goes to PriceWithDiscount, which receives the full width of the
            // column.
            PriceWithDiscount(
                modifier = Modifier.fillMaxWidth(),
                product = product,
            )
            // The button keeps no loading or disabled state here, so every tap calls onPurchase
            // again. The fixed 52dp height and Medium weight set it apart from the texts above.
            PrimaryButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                text = stringResource(Res.string.plan_button_buy),
                textStyle = AppTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                onClick = onPurchase,
            )
        }
    }
}

/*
 * Renders a subscription product's price card: the display price in large type, an optional green
 * "save N%" badge beside it, and a dimmed caption naming the billing period. The period caption
 * comes from parsing the product's ISO-style subscription period string before any layout starts.
 */
package com.alletia.vpn.ui.component.pro.productBottomSheet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.soldebex.vpn.core.ui.component.badges.FilledBadge
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.shared.feature.subscription.domain.util.SubscriptionPeriodParser
import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.ui.component.pro.shortLabel
import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.plan_discount_save

@Composable
internal fun PriceWithDiscount(
    modifier: Modifier = Modifier,
    product: StoreProduct
) {
    // The parsed period is used only by the caption at the bottom, through the shortLabel
    // extension.
    val period = SubscriptionPeriodParser.parseIsoPeriod(product.subscriptionPeriod)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pins the price to the start and the badge to the far end; with no discount
        // the price sits alone at the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = product.displayPrice,
                style = AppTheme.typography.display.copy(
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-0.02).sp
                ),
                color = MaterialTheme.colorScheme.onSurface
            )
            // The badge appears only when a discount percentage exists; toInt drops any fraction,
            // so 24.9 shows as 24%.
            product.discountPercentage?.let {
                // The title joins the localized save label, a space and the whole-number percent,
                // for example label plus " 24%".
                FilledBadge(
                    title = "${stringResource(Res.string.plan_discount_save)} ${it.toInt()}%",
                    containerColor = green,
                    contentColor = Color.White,
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp)
                )
            }
        }
        // Alpha 0.8 dims the period caption against the price above it.
        Text(
            text = period.shortLabel(),
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
            style = AppTheme.typography.caption
        )
    }
}

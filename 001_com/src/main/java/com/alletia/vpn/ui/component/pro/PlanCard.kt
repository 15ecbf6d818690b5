/*
 * Renders one subscription product as a folder-shaped card: a tab showing the product's display
 * name sits above a body with the price per period, an optional savings badge, the description, a
 * price line and a button. PlanCard first picks colors from the system dark-mode setting, parses
 * the product's subscription period into a short label and a duration label, and builds an
 * annotated price string, then lays everything out. When the product has a discount percentage,
 * the price line shows a struck-through list price from SubscriptionPricing, then the current
 * price; otherwise it shows a single "only price now" text. Tapping the button passes the product
 * to onMoreClick.
 */
package com.alletia.vpn.ui.component.pro

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.soldebex.vpn.core.ui.component.badges.FilledBadge
import com.alletia.shared.feature.subscription.domain.model.StoreProduct
import com.alletia.shared.feature.subscription.domain.util.SubscriptionPeriodParser
import com.alletia.shared.feature.subscription.domain.util.SubscriptionPricing
import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.button.PrimaryButton
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.folder_spine
import alnelix.composeapp.generated.resources.plan_button_more
import alnelix.composeapp.generated.resources.plan_discount_save
import alnelix.composeapp.generated.resources.plan_for_period
import alnelix.composeapp.generated.resources.plan_only_price_now

/**
 * Pro subscription plan card in the "folder" style: a colored tab at top-left with plan name, card body below with price, discount percentage, and more button.
 * Respects theme: adapts colors for light/dark mode.
 */
@Composable
fun PlanCard(
    modifier: Modifier = Modifier,
    product: StoreProduct,
    onMoreClick: (StoreProduct) -> Unit = {},
) {
    // Dark mode comes from the system setting, not from the theme, so a theme forced light or dark
    // while the system differs still takes the other branch of each color below.
    val isDarkMode = isSystemInDarkTheme()
    val cardColor = if (isDarkMode) MaterialTheme.colorScheme.surfaceContainerHigh else MaterialTheme.colorScheme.primary
    val onCardColor = if (isDarkMode) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onPrimary
    // In light mode the button is 25% white drawn over the primary card color, so its visible
    // color depends on the card behind it.
    val buttonColor = if (isDarkMode) MaterialTheme.colorScheme.surfaceContainerHighest else Color.White.copy(alpha = 0.25f)
    val onButtonColor = if (isDarkMode) MaterialTheme.colorScheme.onSurface else Color.White
    // The period is parsed once; its short label goes beside the price and its duration label goes
    // into the discount text.
    val period = SubscriptionPeriodParser.parseIsoPeriod(product.subscriptionPeriod)
    val periodShortLabel = period.shortLabel()
    val periodDurationLabel = period.durationLabel()
    val discountPercentage = product.discountPercentage
    // discountText is non-null exactly when discountPercentage is non-null, so the plan_for_period
    // string is only read for discounted products.
    val discountText = discountPercentage?.let {
        stringResource(Res.string.plan_for_period, periodDurationLabel)
    }
    // Built for every product, although only the no-discount branch below uses it.
    val onlyPriceNowText = stringResource(Res.string.plan_only_price_now, product.displayPrice)
    val priceStyle = AppTheme.typography.caption.copy(fontWeight = FontWeight.Medium)
    val priceAnnotatedText = buildAnnotatedString {
        // Checking both values lets both be smart-cast; since discountText is null only when the
        // percentage is null, this amounts to a percentage check.
        if (discountPercentage != null && discountText != null) {
            // The old price is the currency symbol followed by the plainly formatted number, so it
            // is not formatted the same way displayPrice is.
            val oldPriceNum = SubscriptionPricing.listPriceBeforeDiscount(product.price, discountPercentage)
            val oldPrice = product.currencySymbol + SubscriptionPricing.formatPlain(oldPriceNum)
            // All three spans share the caption size and medium weight and differ only in color
            // and decoration, producing "<old price> <displayPrice> <period text>", with the
            // leading spaces separating the parts.
            withStyle(
                SpanStyle(
                    color = onCardColor,
                    fontSize = priceStyle.fontSize,
                    fontWeight = priceStyle.fontWeight,
                    textDecoration = TextDecoration.LineThrough,
                ),
            ) { append(oldPrice) }
            withStyle(
                SpanStyle(
                    color = green,
                    fontSize = priceStyle.fontSize,
                    fontWeight = priceStyle.fontWeight,
                ),
            ) { append(" ${product.displayPrice}") }
            withStyle(
                SpanStyle(
                    color = onCardColor,
                    fontSize = priceStyle.fontSize,
                    fontWeight = priceStyle.fontWeight,
                ),
            ) { append(" $discountText") }
        } else {
            // Without a discount the whole line is one green span holding plan_only_price_now
            // filled with displayPrice.
            withStyle(
                SpanStyle(
                    color = green,
                    fontSize = priceStyle.fontSize,
                    fontWeight = priceStyle.fontWeight,
                ),
            ) { append(onlyPriceNowText) }
        }
    }
    // Density is captured here to turn the tab's pixel constraint into dp below.
    val density = LocalDensity.current

    // Caps the card at 600dp wide; on narrower screens it fills the available width.
    Column(
        modifier = modifier
            .widthIn(max = 600.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tab: colored block with plan name + folder spine at right
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(topStart = 12.dp))
                .height(54.dp)
                .fillMaxWidth(0.6f),
            contentAlignment = Alignment.CenterStart,
        ) {
            // BoxWithConstraints reads the tab's width (60% of the card). The colored block is
            // that width minus 150dp, and the 160dp spine at the right end overlaps it by 10dp so
            // no gap shows. Example: a 400dp card gives a 240dp tab, a 90dp block and a spine
            // covering 80dp to 240dp.
            BoxWithConstraints {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .width(with(density) { constraints.maxWidth.toDp() } - 150.dp)
                        .fillMaxHeight()
                        .background(cardColor),
                )
            }
            // Tinting with cardColor makes the spine drawable match the block and the body;
            // FillHeight scales it to the tab's 54dp height.
            Image(
                painter = painterResource(Res.drawable.folder_spine),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(160.dp)
                    .fillMaxHeight(),
                contentScale = ContentScale.FillHeight,
                colorFilter = ColorFilter.tint(color = cardColor),
            )
            // Drawn last so the name sits on top of the block and the spine; the 20dp horizontal
            // padding lines it up with the body's padding.
            Text(
                text = product.displayName,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 15.dp),
                style = AppTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                color = onCardColor,
            )
        }
        // Card body below the tab
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = cardColor,
                    shape = RoundedCornerShape(topStart = 0.dp, topEnd = 20.dp, bottomEnd = 20.dp, bottomStart = 20.dp),
                )
                .padding(horizontal = 20.dp)
                .padding(bottom = 15.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // SpaceBetween keeps the price at the left edge and the badge, when present, at the
            // right, with both aligned to the bottom.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                PriceLabelWithPeriod(
                    price = product.displayPrice,
                    period = periodShortLabel,
                    priceColor = onCardColor,
                    periodColor = onCardColor,
                )
                // The badge appears only for discounted products; toInt drops any fraction, so
                // 33.9 shows as 33%.
                product.discountPercentage?.let {
                    FilledBadge(
                        title = "${stringResource(Res.string.plan_discount_save)} ${it.toInt()}%",
                        containerColor = green,
                        contentColor = Color.White,
                        contentPadding = PaddingValues(vertical = 2.dp, horizontal = 12.dp),
                    )
                }
            }
            Text(
                text = product.description,
                style = AppTheme.typography.caption,
                color = onCardColor,
            )
            // Shows the annotated price line built before layout.
            Text(text = priceAnnotatedText)
            val moreText = stringResource(Res.string.plan_button_more)
            // Keyed on product and onMoreClick, so PrimaryButton gets the same lambda instance
            // across recompositions until one of them changes.
            val onMoreClickRemembered = remember(product, onMoreClick) { { onMoreClick(product) } }
            PrimaryButton(
                modifier = Modifier
                    .height(44.dp)
                    .fillMaxWidth()
                    .align(Alignment.CenterHorizontally),
                text = moreText,
                textStyle = AppTheme.typography.body.copy(fontWeight = FontWeight.Medium),
                containerColor = buttonColor,
                contentColor = onButtonColor,
                shape = RoundedCornerShape(12.dp),
                contentPadding = PaddingValues(horizontal = 40.dp, vertical = 10.dp),
                onClick = onMoreClickRemembered,
            )
        }
    }
}

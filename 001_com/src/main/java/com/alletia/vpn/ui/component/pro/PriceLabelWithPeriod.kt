/*
 * Shows a price and its billing period side by side in one row. The price gets a semibold title
 * style and the period a smaller caption style. Both are white unless other colors are passed.
 */
package com.alletia.vpn.ui.component.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

@Composable
fun PriceLabelWithPeriod(
    modifier: Modifier = Modifier,
    price: String,
    period: String,
    priceColor: Color = Color.White,
    periodColor: Color = Color.White
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Bottom
    ) {
        Text(
            text = price,
            color = priceColor,
            style = AppTheme.typography.title.copy(
                fontWeight = FontWeight.SemiBold,
                letterSpacing = (-0.02).sp
            )
        )
        Text(
            text = period,
            color = periodColor,
            style = AppTheme.typography.caption,
        )
    }
}

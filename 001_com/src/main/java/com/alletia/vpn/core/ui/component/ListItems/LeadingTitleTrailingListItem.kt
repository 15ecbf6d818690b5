/*
 * Draws a list row: a clickable Row with optional leading content, a title and optional trailing
 * content, above a full-width divider. The click area covers the row's full width and height,
 * including its vertical padding. The divider sits outside that area.
 */
package com.alletia.vpn.core.ui.component.ListItems

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

/**
 * Clickable row: optional leading content, the title taking the remaining width, optional
 * trailing content, and a divider below. The whole row calls onClick; clicks on the trailing
 * content go to that content's own handler.
 */
@Composable
fun LeadingTitleTrailingListItem(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color = MaterialTheme.colorScheme.onSurface,
    onClick: () -> Unit,
    leadingContent: (@Composable () -> Unit)? = null,
    trailingContent: (@Composable () -> Unit)? = null,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // clickable comes after heightIn and before padding, so the 8dp vertical padding is inside
        // the touch area and the row is at least 56dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clickable(onClick = onClick)
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When leadingContent is null nothing is emitted, and spacedBy then leaves no gap
            // before the title.
            leadingContent?.invoke()
            // weight(1f) gives the title the width left after the leading and trailing content are
            // measured. A long title is cut with an ellipsis on one line and does not push the
            // trailing content out.
            Text(
                modifier = Modifier.weight(1f),
                text = title,
                color = titleColor,
                style = AppTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            trailingContent?.invoke()
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}

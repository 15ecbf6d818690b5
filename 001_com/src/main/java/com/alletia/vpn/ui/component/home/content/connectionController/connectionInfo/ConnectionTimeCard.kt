/*
 * Renders a rounded surface card showing how long the connection has lasted. The caller passes the
 * day, hour, minute and second values already formatted as strings. ConnectionTimeCard first picks
 * padding, spacing and the hour and minute text style from the ConnectionInfoLayout. It then lays
 * out a title row with an optional day count, followed by a row of hours, minutes and seconds. The
 * day word comes from getDayPluralString, which parses the day string and picks one of three
 * plural resources; it must run during composition because it reads string resources.
 */
package com.alletia.vpn.ui.component.home.content.connectionController.connectionInfo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.designSystem.typography.AppTheme

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.connection_time_title
import alnelix.composeapp.generated.resources.connection_time_hours
import alnelix.composeapp.generated.resources.connection_time_minutes
import alnelix.composeapp.generated.resources.day_many
import alnelix.composeapp.generated.resources.day_one
import alnelix.composeapp.generated.resources.day_few

@Composable
fun ConnectionTimeCard(
    modifier: Modifier = Modifier,
    layout: ConnectionInfoLayout = ConnectionInfoLayout.Regular,
    days: String,
    hours: String,
    minutes: String,
    seconds: String
) {
    // Определяем размеры в зависимости от layout
    val (verticalPadding, spacing, timeStyle) = when (layout) {
        // Regular and Compact share the display style and differ only in padding and spacing.
        // Minimal shrinks both and switches hours and minutes to the smaller title style.
        ConnectionInfoLayout.Regular -> Triple(
            20.dp,
            15.dp,
            AppTheme.typography.display
        )
        ConnectionInfoLayout.Compact -> Triple(
            12.dp,
            8.dp,
            AppTheme.typography.display
        )
        ConnectionInfoLayout.Minimal -> Triple(
            8.dp,
            4.dp,
            AppTheme.typography.title
        )
    }

    // The incoming modifier is applied first, so the caller's sizing and placement wrap the clip,
    // background and padding added here.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(
                horizontal = 20.dp,
                vertical = verticalPadding
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(spacing),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f lets the title take all remaining width, which pushes the day label to
                // the right edge of the row.
                Text(
                    text = stringResource(Res.string.connection_time_title),
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall
                )
                
                // Показываем дни только если они есть
                if (days > "0") {
                    // Shown only when days sorts after "0" in string comparison, so "3" and "12"
                    // pass while "0" does not. The plus sign is appended after the plural word,
                    // giving text like "2 <day_few>+".
                    Text(
                        text = "$days ${getDayPluralString(days)}+",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.Medium
                        )
                    )
                }
            }
            // This row is sized to its content rather than the full width. Items are
            // bottom-aligned so the smaller unit labels line up with the bottom of the larger
            // numbers.
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalAlignment = Alignment.Bottom
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    // timeStyle comes from the layout choice above; it applies to hours and
                    // minutes but not to seconds.
                    Text(
                        text = hours,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = timeStyle.copy(
                            fontWeight = FontWeight.Medium
                        )
                    )
                    Text(
                        text = stringResource(Res.string.connection_time_hours),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.Bottom
                ) {
                    Text(
                        text = minutes,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = timeStyle.copy(
                            fontWeight = FontWeight.Medium
                        )
                    )
                    Text(
                        text = stringResource(Res.string.connection_time_minutes),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.titleSmall
                    )
                }
                // Seconds get a fixed titleMedium style and no unit label, so they stay the same
                // size in every layout.
                Text(
                    text = seconds,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}

/**
 * Определяет правильную форму строки для количества дней
 */
@Composable
private fun getDayPluralString(daysString: String): String {
    // Text that does not parse as a Long is returned unchanged in place of a day word.
    val daysCount = daysString.toLongOrNull() ?: return daysString
    
    // Order matters: the 11..19 check must come before the last-digit checks, or 11 would match
    // day_one and 12 would match day_few. For example, 21 gives day_one, 23 gives day_few, and
    // 112, 5 and 20 all give day_many.
    val resource = when {
        daysCount % 100 in 11..19 -> Res.string.day_many
        daysCount % 10 == 1L -> Res.string.day_one
        // Kotlin's % keeps the dividend's sign, so a negative count such as -2 yields -2 here and
        // falls through to day_many.
        daysCount % 10 in 2..4 -> Res.string.day_few
        else -> Res.string.day_many
    }
    
    // stringResource is composable, which is why this helper is marked @Composable and can only be
    // called during composition.
    return stringResource(resource)
}

/*
 * Renders a language entry by reusing the DNS list row with its DoH control turned off, then draws
 * a divider.
 */
package com.alletia.vpn.ui.component.common.ListItems

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.alletia.vpn.ui.component.settings.dns.DnsListItem

/**
 * One language of the language list: a round check and the language name, with a divider below.
 * Tapping the row or the check calls the same callback; the caller moves the selection.
 */
@Composable
fun LanguageItem(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The caller's modifier goes to DnsListItem, not to this Column, so it affects only the row
    // and leaves the divider untouched. The empty onDohChange lambda is never needed because
    // dohAvailable is false.
    Column(
        horizontalAlignment = Alignment.Start
    ) {
        // The same row as a DNS entry, which offers no DoH switch here.
        DnsListItem(
            modifier = modifier,
            selected = selected,
            onSelectedChange = onClick,
            dns = text,
            dohAvailable = false,
            onDohChange = {},
        )

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}

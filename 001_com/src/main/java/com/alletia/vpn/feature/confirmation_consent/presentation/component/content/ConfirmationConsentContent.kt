/*
 * Centres the consent card in a full-size area. It hands both agreement flags and their callbacks
 * to ConsentContentBlock unchanged. privacyPolicy and useTerms arrive as plain booleans, and their
 * callbacks take no argument, so any toggling happens in the caller.
 */
package com.alletia.vpn.feature.confirmation_consent.presentation.component.content

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock.ConsentContentBlock

@Composable
fun ConfirmationConsentContent(
    modifier: Modifier = Modifier,
    privacyPolicy: Boolean,
    onSetPrivacyPolicy: () -> Unit,
    useTerms: Boolean,
    onSetUseTerms: () -> Unit,
    onAccept: () -> Unit,
) {

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        // The width is capped at 460 dp so the card stays narrow on wide screens, while the
        // full-size Box keeps it centred.
        ConsentContentBlock(
            modifier = Modifier.widthIn(max = 460.dp),
            shape = RoundedCornerShape(24.dp),
            privacyPolicy = privacyPolicy,
            onSetPrivacyPolicy = onSetPrivacyPolicy,
            useTerms = useTerms,
            onSetUseTerms = onSetUseTerms,
            onAccept = onAccept,
        )
    }
}

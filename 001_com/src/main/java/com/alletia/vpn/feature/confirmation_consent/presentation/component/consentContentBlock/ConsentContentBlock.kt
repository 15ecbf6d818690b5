/*
 * Renders the bottom panel of the consent screen: two agreement toggles, a hint line and a confirm
 * button. The caller holds both agreement flags and passes them in with their callbacks. This
 * composable keeps no state of its own: it hands toggle taps to AcceptsBlock and reads the flags
 * only to tint the button.
 */
package com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alletia.vpn.core.ui.component.button.PrimaryButton
import com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock.acceptsBlock.AcceptsBlock
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.consent_confirm_button
import alnelix.composeapp.generated.resources.consent_continue_hint

/**
 * The default shape rounds only the two top corners by 24dp, so the panel looks like a sheet
 * attached to the bottom of the screen.
 */
@Composable
fun ConsentContentBlock(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(24.dp, 24.dp, 0.dp, 0.dp),
    privacyPolicy: Boolean,
    onSetPrivacyPolicy: () -> Unit,
    useTerms: Boolean,
    onSetUseTerms: () -> Unit,
    onAccept: () -> Unit
) {
    // The container color animates to primary only when both flags are true; if either is false it
    // uses outlineVariant.
    val buttonContainerColor by animateColorAsState(
        if (privacyPolicy && useTerms) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
    )

    // The content color follows the same condition, using onSurface at half alpha when the panel
    // is not ready.
    val buttonContentColor by animateColorAsState(
        if (privacyPolicy && useTerms) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface.copy(
            alpha = 0.5f
        )
    )

    // Modifier order matters here. The background is drawn before the system-bar bottom inset is
    // added, so the surface also fills the area behind the navigation bar. The 16/20dp padding
    // then applies inside that inset.
    Column(
        modifier = modifier
            .clip(shape)
            .background(MaterialTheme.colorScheme.surface)
            .padding(bottom = WindowInsets.systemBars.asPaddingValues().calculateBottomPadding())
            .padding(horizontal = 16.dp, vertical = 20.dp)
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(28.dp)
    ) {
        // The flags and callbacks are passed through unchanged.
        AcceptsBlock(
            modifier = Modifier.fillMaxWidth(),
            privacyPolicy = privacyPolicy,
            onSetPrivacyPolicy = onSetPrivacyPolicy,
            useTerms = useTerms,
            onSetUseTerms = onSetUseTerms,
        )

        Text(
            text = stringResource(Res.string.consent_continue_hint),
            color = MaterialTheme.colorScheme.outline,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall
        )

        // The colors come from the animated states above, so the button fades between its two
        // looks when a flag changes.
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(Res.string.consent_confirm_button),
            containerColor = buttonContainerColor,
            contentColor = buttonContentColor,
            onClick = { onAccept() }
        )
    }
}

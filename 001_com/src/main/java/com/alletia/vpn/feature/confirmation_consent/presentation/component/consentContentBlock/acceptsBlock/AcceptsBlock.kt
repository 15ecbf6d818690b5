/*
 * Renders two consent rows, one for the privacy policy and one for the terms of use, each pairing
 * an AcceptListItem with a sentence whose middle part is a tappable link. Localized prefix, link
 * and suffix strings are resolved here, joined by consentAnnotatedLine into AnnotatedStrings, and
 * passed into each row's text slot. The checked state belongs to the caller: the flags come in as
 * parameters and the no-argument callbacks go to AcceptListItem unchanged.
 */
package com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock.acceptsBlock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp

import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.feature.confirmation_consent.presentation.component.consentContentBlock.acceptsBlock.acceptListItem.AcceptListItem
import com.alletia.vpn.ui.util.openUrl

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.consent_privacy_link
import alnelix.composeapp.generated.resources.consent_privacy_prefix
import alnelix.composeapp.generated.resources.consent_privacy_suffix
import alnelix.composeapp.generated.resources.consent_terms_link
import alnelix.composeapp.generated.resources.consent_terms_prefix
import alnelix.composeapp.generated.resources.consent_terms_suffix

@Composable
internal fun AcceptsBlock(
    modifier: Modifier = Modifier,
    privacyPolicy: Boolean,
    onSetPrivacyPolicy: () -> Unit,
    useTerms: Boolean,
    onSetUseTerms: () -> Unit
) {
    // stringResource is composable, so the strings are read here and passed to
    // consentAnnotatedLine as plain values, because that builder is not composable and cannot read
    // them itself.
    val privacyPrefix = stringResource(Res.string.consent_privacy_prefix)
    val privacyLink = stringResource(Res.string.consent_privacy_link)
    val privacySuffix = stringResource(Res.string.consent_privacy_suffix)

    val termsPrefix = stringResource(Res.string.consent_terms_prefix)
    val termsLink = stringResource(Res.string.consent_terms_link)
    val termsSuffix = stringResource(Res.string.consent_terms_suffix)

    val annotatedStringPrivacyPolicy = consentAnnotatedLine(
        prefix = "$privacyPrefix ",
        linkText = privacyLink,
        suffix = privacySuffix,
        tag = "policy",
        url = "https://provider.example/policy"
    )

    val annotatedStringUseTerms = consentAnnotatedLine(
        prefix = "$termsPrefix ",
        linkText = termsLink,
        suffix = termsSuffix,
        tag = "terms",
        url = "https://provider.example/terms"
    )

    // spacedBy(16.dp) puts 16 dp only between the two rows, not above the first or below the last.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(16.dp)

    ) {


        AcceptListItem(
            modifier = Modifier.fillMaxWidth(),
            checked = privacyPolicy,
            onCheckedChange = onSetPrivacyPolicy,
            text = {
                Text(
                    color = MaterialTheme.colorScheme.onSurface,
                    text = annotatedStringPrivacyPolicy,
                    style = MaterialTheme.typography.titleSmall
                )
            })


        AcceptListItem(
            modifier = Modifier.fillMaxWidth(),
            checked = useTerms,
            onCheckedChange = onSetUseTerms,
            text = {
                Text(
                    color = MaterialTheme.colorScheme.onSurface,
                    text = annotatedStringUseTerms,
                    style = MaterialTheme.typography.titleSmall
                )
            })
    }
}

// Only the link text is clickable; clicking it opens the url.
private fun consentAnnotatedLine(
    prefix: String,
    linkText: String,
    suffix: String,
    tag: String,
    url: String
): AnnotatedString = buildAnnotatedString {
    // The order of the appends fixes the visible text as prefix, then link, then suffix; the
    // green, medium-weight style covers only what is appended inside withLink.
    append(prefix)
    withLink(
        LinkAnnotation.Clickable(
            tag = tag,
            styles = TextLinkStyles(
                style = SpanStyle(
                    color = green,
                    fontWeight = FontWeight.Medium
                )
            ),
            linkInteractionListener = { openUrl(url) }
        )
    ) {
        append(linkText)
    }
    // The suffix is appended after the link block has closed, so it is plain text without the link
    // style.
    append(suffix)
}

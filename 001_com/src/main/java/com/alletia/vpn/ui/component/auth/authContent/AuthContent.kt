/*
 * Centers a width-capped, rounded AuthContentBlock in a full-size Box and passes every value and
 * callback through to it, keeping no state of its own.
 */
package com.alletia.vpn.ui.component.auth.authContent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.ui.component.auth.authContent.authContentBlock.AuthContentBlock

/**
 * The caller owns email, refCode and hasRefCode, so an edit only shows once the caller stores the
 * new value sent through its change callback.
 */
@Composable
fun AuthContent(
    modifier: Modifier = Modifier,
    sendEmailResult: HandlePresentationState<String>,
    email: String,
    onEmailChange: (String) -> Unit,
    refCode: String,
    onRefCodeChange: (String) -> Unit,
    hasRefCode: Boolean,
    onHasRefCodeChange: (Boolean) -> Unit,
    onLoginClick: () -> Unit,
) {
    // fillMaxSize is appended to the caller's modifier, so the Box fills the given space and
    // centers the block.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn caps the block at 460dp on wide screens but still lets it shrink on narrow ones.
        AuthContentBlock(
            modifier = Modifier.widthIn(max = 460.dp),
            shape = RoundedCornerShape(24.dp),

            sendEmailResult = sendEmailResult,

            email = email,
            onEmailChange = onEmailChange,

            refCode = refCode,
            onRefCodeChange = onRefCodeChange,
            hasRefCode = hasRefCode,
            onHasRefCodeChange = onHasRefCodeChange,

            onLoginClick = { onLoginClick() },
        )
    }
}

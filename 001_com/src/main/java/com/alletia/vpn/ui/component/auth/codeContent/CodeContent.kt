/*
 * Centers the code-entry block on a full-size area and caps its width, passing the email, code,
 * validation result and callbacks through unchanged. The caller owns all of this state, and typing
 * only reports new text through onCodeChange.
 */
package com.alletia.vpn.ui.component.auth.codeContent

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState

@Composable
fun CodeContent(
    modifier: Modifier = Modifier,
    validateResult: HandlePresentationState<Boolean>,
    email: String,
    code: String,
    onCodeChange: (String) -> Unit,
    onNextClick: () -> Unit
) {

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {

        // The 460.dp cap keeps the block narrow on wide screens, while narrower screens can still
        // shrink it. The 24.dp shape rounds all four corners, replacing the block's default shape.
        CodeContentBlock(
            modifier = Modifier.widthIn(max = 460.dp),
            shape = RoundedCornerShape(24.dp),
            validateResult = validateResult,
            email = email,
            code = code,
            onCodeChange = onCodeChange,
            onNextClick = onNextClick
        )

    }

}

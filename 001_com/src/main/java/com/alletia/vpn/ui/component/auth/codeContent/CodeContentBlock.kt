/*
 * Stacks the code input content above a login button inside the shared auth container, with fixed
 * spacing between them. The button's loading state comes only from validateResult, and taps on it
 * are forwarded to onNextClick.
 */
package com.alletia.vpn.ui.component.auth.codeContent

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.ui.component.auth.AuthContentBlockContainer
import com.alletia.vpn.core.ui.component.button.loadingButtons.TextLoadingButton
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.login_button

@Composable
fun CodeContentBlock(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = RoundedCornerShape(24.dp, 24.dp),
    validateResult: HandlePresentationState<Boolean>,
    email: String,
    code: String,
    onCodeChange: (String) -> Unit,
    onNextClick: () -> Unit,
) {

    AuthContentBlockContainer(
        modifier = modifier,
        shape = shape
    ) {

        // Only the email, code and change callback reach the input, so validateResult has no
        // effect on it here.
        CodeContentBlockContent(
            email = email,
            code = code,
            onCodeChange = onCodeChange
        )

        Spacer(Modifier.height(48.dp))

        TextLoadingButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            isLoading = validateResult is HandlePresentationState.Loading,
            text = stringResource(Res.string.login_button),
            onClick = onNextClick
        )
    }


}

/*
 * Renders the login block: the email is checked on every recomposition, an error shows only once
 * something has been typed, and the button's spinner follows the send-email state. The caller owns
 * all state; this composable only reads the values and passes edits and the click back through
 * callbacks. Whether the button is enabled comes from isLoginFormValid, which also checks refCode
 * when hasRefCode is true.
 */
package com.alletia.vpn.ui.component.auth.authContent.authContentBlock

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
import com.alletia.vpn.core.util.validation.InputValidator

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.invalid_email
import alnelix.composeapp.generated.resources.login_button

@Composable
fun AuthContentBlock(
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape,
    sendEmailResult: HandlePresentationState<String>,
    email: String,
    onEmailChange: (String) -> Unit,
    refCode: String,
    onRefCodeChange: (String) -> Unit,
    hasRefCode: Boolean,
    onHasRefCodeChange: (Boolean) -> Unit,
    onLoginClick: () -> Unit
) {
    // This result drives only the error text. The button runs the email check again inside
    // isLoginFormValid.
    val isEmailValid = InputValidator.isValidEmail(email)

    AuthContentBlockContainer(
        modifier,
        shape
    ) {
        // emailError is null when the field is empty, so a blank field shows no error even though
        // it is not a valid email.
        AuthContentBlockContent(
            email = email,
            onEmailChange = onEmailChange,
            refCode = refCode,
            onRefCodeChange = onRefCodeChange,
            hasRefCode = hasRefCode,
            onHasRefCodeChange = onHasRefCodeChange,
            emailError = stringResource(Res.string.invalid_email).takeIf { email.isNotEmpty() && !isEmailValid }
        )
        Spacer(modifier = Modifier.height(48.dp))
        // isLoading is true only in the Loading state. isEnabled follows the form rules whatever
        // that state is.
        TextLoadingButton(
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp),
            isLoading = sendEmailResult is HandlePresentationState.Loading,
            isEnabled = isLoginFormValid(email, hasRefCode, refCode),
            text = stringResource(Res.string.login_button),
            onClick = onLoginClick,
        )
    }
}

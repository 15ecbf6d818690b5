/*
 * Shows a screen where the user types a promo code and sends it with a bottom button. The view
 * model's result state drives the button's loading indicator and a snackbar message. After an
 * error or success message is shown, the screen calls clearState on the view model.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.ui.component.TextFields.LabelTextField
import com.alletia.vpn.core.ui.component.button.loadingButtons.TextLoadingButton
import com.alletia.vpn.ui.viewModel.PromocodeViewModel

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.promo_code
import alnelix.composeapp.generated.resources.send_button

/**
 * The modifier parameter is applied to the content Column, not to the Scaffold.
 */
@Composable
fun PromocodeScreen(
    modifier: Modifier = Modifier,
    viewModel: PromocodeViewModel = koinViewModel(),
) {
    // Each new value recomposes the screen and relaunches the effect below, because the effect is
    // keyed on this value.
    val sendPromocodeResult by viewModel.sendPromocodeResult.collectAsState()
    // The typed code lives only in this composition and reaches the view model only when the
    // button is pressed.
    var textFieldValue by remember {
        mutableStateOf("")
    }
    // The host is remembered so that messages queued on it survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // When the result changes, the effect running for the old value is cancelled and a new one
    // starts. States other than Error and Success, such as Loading, do nothing here.
    LaunchedEffect(sendPromocodeResult) {
        when (val state = sendPromocodeResult) {
            is HandlePresentationState.Error -> {
                // showSnackbar suspends until the message is dismissed or times out, so clearState
                // runs only after the snackbar closes.
                snackbarHostState.showSnackbar(
                    message = state.message,
                    withDismissAction = true,
                )
                viewModel.clearState()
            }

            is HandlePresentationState.Success -> {
                snackbarHostState.showSnackbar(
                    message = state.data.message,
                    withDismissAction = true,
                )
                // Success reads its text from state.data.message, while Error carries its message
                // directly.
                viewModel.clearState()
            }

            else -> {}
        }
    }

    // The send button sits in the bottom bar, and innerPadding keeps the column content clear of
    // it.
    Scaffold(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceContainerHigh),
        bottomBar = {
            TextLoadingButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 12.dp),
                isLoading = sendPromocodeResult is HandlePresentationState.Loading,
                text = stringResource(Res.string.send_button),
                onClick = {
                    viewModel.sendPromocode(textFieldValue)
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(innerPadding)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each keystroke replaces the remembered text, which recomposes the field with the new
            // value.
            LabelTextField(
                value = textFieldValue,
                label = stringResource(Res.string.promo_code),
                onValueChange = {
                    textFieldValue = it
                },
            )
            // SpaceBetween places this host at the bottom of the column, away from the text field.
            SnackbarHost(
                hostState = snackbarHostState,
                snackbar = promocodeSnackbar,
            )
        }
    }
}

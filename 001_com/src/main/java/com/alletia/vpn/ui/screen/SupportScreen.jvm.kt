/*
 * Lists every SupportChat entry as a clickable row on a scrolling page inside a Scaffold. Clicks
 * are split by entry: EMAIL copies its link text to the AWT system clipboard and confirms with a
 * snackbar from a local SnackbarHostState, while every other entry passes its link to onOpenUrl.
 * The snackbar state and coroutine scope belong to this composable, so confirmations cannot be
 * shown or controlled from outside.
 */
package com.alletia.vpn.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.vpn.ui.component.settings.support.SupportListItem
import com.alletia.vpn.ui.model.settings.support.SupportChat

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.stringResource

import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.copied_to_clipboard

/**
 * onOpenUrl receives the raw link of every entry except EMAIL, and the caller decides how to open
 * it.
 */
@Composable
fun SupportScreen(
    modifier: Modifier = Modifier,
    onOpenUrl: (String) -> Unit,
    onOpenEmail: (String, () -> Unit) -> Unit
) {
    // Remembered without keys, so one host survives recompositions and lasts for as long as the
    // screen is composed.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope is tied to this composition, so leaving the screen cancels a pending showSnackbar
    // call.
    val scope = rememberCoroutineScope()
    // stringResource is composable, so the text is resolved here during composition because the
    // click handler and coroutine cannot call it.
    val copiedMessage = stringResource(Res.string.copied_to_clipboard)

    // The caller's modifier is applied to the inner Column, not to the Scaffold. The Scaffold gets
    // its own background and the snackbar slot.
    Scaffold(
        modifier = Modifier.background(MaterialTheme.colorScheme.surfaceContainerHigh),
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { paddingValues ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                .padding(paddingValues)
                .padding(horizontal = 20.dp)
        ) {
            // Rows follow the declaration order of SupportChat.entries.
            SupportChat.entries.forEach { chat ->
                SupportListItem(
                    support = chat,
                    onClick = {
                        when (chat) {
                            // The email entry copies its address to the clipboard rather than
                            // opening a link.
                            SupportChat.EMAIL -> {
                                // Getting or writing the system clipboard can throw, for example
                                // HeadlessException without a display or IllegalStateException
                                // while another app holds it. The failure is swallowed, and the
                                // snackbar only appears if the copy succeeded.
                                val copied = runCatching {
                                    // The second argument is the clipboard owner. With null,
                                    // nothing is notified when another application later replaces
                                    // the contents.
                                    Toolkit.getDefaultToolkit().systemClipboard.setContents(
                                        StringSelection(chat.link),
                                        null
                                    )
                                }.isSuccess
                                if (copied) scope.launch {
                                    // showSnackbar suspends until its snackbar is dismissed, so
                                    // dismissing the current one first stops repeated clicks from
                                    // queuing copies of the same message.
                                    snackbarHostState.currentSnackbarData?.dismiss()
                                    // No duration or action label is passed, so the default short
                                    // duration applies and the call resumes on timeout or
                                    // dismissal.
                                    snackbarHostState.showSnackbar(copiedMessage)
                                }
                            }
                            else -> onOpenUrl(chat.link)
                        }
                    }
                )
                // A divider follows every entry, including the last.
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
}

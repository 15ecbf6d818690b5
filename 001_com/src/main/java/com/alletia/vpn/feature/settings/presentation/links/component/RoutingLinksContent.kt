/*
 * Shows link routing entries from a presentation state by picking one of three views: the list on
 * success, an error block on failure, and a spinner for any other state. Every row action calls
 * the view model's removeRoutingLink, and this function only reads the links parameter, so the
 * screen changes only when a new links value is passed in.
 */
package com.alletia.vpn.feature.settings.presentation.links.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo
import com.alletia.vpn.core.ui.component.ListItems.LeadingTitleTrailingListItem
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.ui.viewModel.RoutingLinksViewModel
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.no_url_exceptions

@Composable
fun RoutingLinksContent(
    modifier: Modifier = Modifier,
    links: HandlePresentationState<List<LinkRoutingInfo>>,
    viewModel: RoutingLinksViewModel
) {
    // Center alignment puts the empty-list message and the spinner in the middle of the area the
    // caller gives this Box.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        when (links) {
            is HandlePresentationState.Success -> {
                // On an empty list the message is shown and the LazyColumn below is still
                // composed; with no items it draws nothing, so only the text is visible.
                if (links.data.isEmpty()) Text(
                    text = stringResource(Res.string.no_url_exceptions),
                    color = MaterialTheme.colorScheme.outline,
                    style = MaterialTheme.typography.titleMedium
                )

                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Each link becomes one row, and both a tap on the row and a tap on the
                    // trailing button call removeRoutingLink with that link, so a single tap
                    // anywhere on a row removes it.
                    items(links.data) { link ->
                        LeadingTitleTrailingListItem(
                            title = link.title,
                            titleColor = MaterialTheme.colorScheme.onSurface,
                            onClick = { viewModel.removeRoutingLink(link) },
                            leadingContent = { LinkInfoIcon(link = link, viewModel = viewModel) },
                            trailingContent = {
                                IconButton(onClick = { viewModel.removeRoutingLink(link) }) {
                                    RoutingLinksContentIcons.removeIcon()
                                }
                            }
                        )
                    }
                }
            }

            is HandlePresentationState.Error -> {
                // The error state is wrapped in a one-element list because ErrorHandleBlock takes
                // a list of errors.
                ErrorHandleBlock(
                    errors = listOf(links),
                )
            }

            else -> {
                // Any state that is neither Success nor Error falls through to this 48 dp spinner.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round,
                )
            }
        }
    }
}

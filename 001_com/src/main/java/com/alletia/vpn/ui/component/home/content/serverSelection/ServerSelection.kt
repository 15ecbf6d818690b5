/*
 * Shows a panel where the user picks either a region from the main list or a config from a VLESS
 * subscription, switched by a two-tab row. The parent owns the active tab: it passes `selectedTab`
 * in and receives changes through `onTabSelected`, so the branch shown here only changes after the
 * parent recomposes with a new value. Collected flows from the subscriptions and home view models
 * supply list, ping and message state. Two local values live here: the search text and a clipboard
 * error, which overrides the view model's import state while set. The subscriptions branch hands
 * almost all work to `SubscriptionsContent` through callbacks that forward to the subscriptions
 * view model, while the region branch filters and draws rows itself.
 */
package com.alletia.vpn.ui.component.home.content.serverSelection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.subscription_error_clipboard_empty
import alnelix.composeapp.generated.resources.search_by_country
import alnelix.composeapp.generated.resources.subscription_required_title
import alnelix.composeapp.generated.resources.subscription_required_subtitle
import alnelix.composeapp.generated.resources.tab_regions
import alnelix.composeapp.generated.resources.tab_subscriptions
import com.soldebex.vpn.core.ui.component.TextFields.SearchTextField
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.billingApi.UserProfile
import com.alletia.shared.core.domain.model.billingApi.hasSubscription
import com.alletia.shared.core.domain.model.vpn.controller.ConnectionType
import com.alletia.shared.core.domain.model.vpn.coordinator.RegionPingResult
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.core.util.format.displayName
import com.alletia.shared.feature.home.presentation.model.RegionStatus
import com.alletia.vpn.core.domain.common.model.DNSRegion
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.feature.home.presentation.component.ServerSelection.SubscriptionsContent
import com.alletia.vpn.ui.component.common.SubscriptionRequired
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import com.alletia.vpn.ui.modifiers.verticalLazyColumnScrollbar
import com.alletia.vpn.ui.viewModel.HomeViewModel
import com.alletia.vpn.ui.viewModel.VlessSubscriptionsViewModel
import java.awt.Toolkit
import java.awt.datatransfer.DataFlavor

/**
 * Indices follow the order of the `Tab` children in `SecondaryTabRow`, so regions must stay first
 * and subscriptions second for the indicator to sit under the tapped tab.
 */
private const val MAIN_TAB = 0
private const val SUBSCRIPTIONS_TAB = 1

/**
 * Region choice, tab choice and the subscription prompt are reported upward through callbacks,
 * while subscription editing, pinging and import go straight to the injected view models.
 */
@Composable
fun ServerSelection(
    modifier: Modifier = Modifier,
    userProfile: UserProfile,
    selectedRegion: DNSRegion?,
    selectedConfigId: Long?,
    regionsState: HandlePresentationState<List<DNSRegion>>,
    regionsStatus: HandlePresentationState<RegionStatus>,
    selectedTab: ConnectionType,
    onTabSelected: (ConnectionType) -> Unit,
    onRegionSelected: (DNSRegion) -> Unit,
    onVlessServerSelected: (VlessConfig) -> Unit,
    onSubscriptionClick: () -> Unit,
    subscriptionsViewModel: VlessSubscriptionsViewModel = koinViewModel(),
    homeViewModel: HomeViewModel = koinViewModel(),
) {
    // The query filters only the region list; because it is remembered here rather than inside the
    // branch, it survives switching tabs and is not cleared by either tab click.
    var searchQuery by remember { mutableStateOf("") }
    // Non-null only after an import attempt found nothing usable on the clipboard; it is cleared
    // on a successful read, on dismissing the import error and on switching to the regions tab.
    var clipboardError by remember { mutableStateOf<String?>(null) }
    // Both list states are remembered outside the tab branch, so each tab keeps its own scroll
    // position when the user switches away and back.
    val regionsListState: LazyListState = rememberLazyListState()
    val subscriptionsListState: LazyListState = rememberLazyListState()
    val subscriptionsState by subscriptionsViewModel.subscriptions.collectAsState()
    val importState by subscriptionsViewModel.importState.collectAsState()
    val refreshingIds by subscriptionsViewModel.refreshingIds.collectAsState()
    val pingingIds by subscriptionsViewModel.pingingIds.collectAsState()
    val pingingConfigIds by subscriptionsViewModel.pingingConfigIds.collectAsState()
    val regionPings by homeViewModel.regionPings.collectAsState()

    // Recomputed on every recomposition from the shared ping map; for example, pings of {a:
    // Loading, b: Success} give true, and that one flag is passed to every region row, not just
    // the row still loading.
    val isRegionPingRunning = regionPings.values.any { it is RegionPingResult.Loading }
    val collapsedIds by subscriptionsViewModel.collapsedIds.collectAsState()
    val updateErrorMessage by subscriptionsViewModel.updateErrorMessage.collectAsState()
    val successMessage by subscriptionsViewModel.successMessage.collectAsState()
    // Resolved here because `stringResource` is composable and cannot be called inside the
    // `onImport` lambda, which runs outside composition on click.
    val clipboardEmptyMessage = stringResource(Res.string.subscription_error_clipboard_empty)

    Column(
        modifier = modifier.fillMaxWidth().fillMaxHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Any `ConnectionType` other than SUBSCRIPTION puts the indicator at index 0, the regions
        // tab.
        SecondaryTabRow(
            selectedTabIndex = if (selectedTab == ConnectionType.SUBSCRIPTION) SUBSCRIPTIONS_TAB else MAIN_TAB,
            modifier = Modifier.padding(horizontal = 20.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.primary
        ) {
            // Leaving for the regions tab clears both the local clipboard error and the view
            // model's import state before notifying the parent, so an old import error is not
            // waiting when the user comes back to subscriptions.
            Tab(
                selected = selectedTab == ConnectionType.MAIN,
                onClick = {
                    clipboardError = null
                    subscriptionsViewModel.clearImportState()
                    onTabSelected(ConnectionType.MAIN)
                },
                text = { Text(stringResource(Res.string.tab_regions)) },
            )
            // Opening the subscriptions tab only notifies the parent; nothing is reset on the way
            // in.
            Tab(
                selected = selectedTab == ConnectionType.SUBSCRIPTION,
                onClick = { onTabSelected(ConnectionType.SUBSCRIPTION) },
                text = { Text(stringResource(Res.string.tab_subscriptions)) },
            )
        }

        if (selectedTab == ConnectionType.SUBSCRIPTION) {
            Spacer(modifier = Modifier.height(20.dp))
            // Unlike the regions branch, this content is not gated on
            // `userProfile.hasSubscription`.
            SubscriptionsContent(
                modifier = Modifier.fillMaxSize(),
                scrollbarModifier = Modifier.verticalLazyColumnScrollbar(
                    scrollState = subscriptionsListState,
                    scrollBarTrackColor = MaterialTheme.colorScheme.surface,
                    scrollBarColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                ),
                listState = subscriptionsListState,
                searchModifier = Modifier.padding(horizontal = 20.dp),
                isSubscriptionActive = true,
                subscriptionsState = subscriptionsState,
                // A clipboard error takes precedence over the view model's import state
                importState = clipboardError
                    ?.let { HandlePresentationState.Error(message = it) }
                    ?: importState,
                refreshingIds = refreshingIds,
                pingingIds = pingingIds,
                pingingConfigIds = pingingConfigIds,
                selectedConfigId = selectedConfigId,
                collapsedIds = collapsedIds,
                updateErrorMessage = updateErrorMessage,
                successMessage = successMessage,
                onImport = remember(clipboardEmptyMessage, subscriptionsViewModel) {
                    {
                        // Reads the system clipboard synchronously inside the click handler;
                        // failures come back as null rather than an exception.
                        val url = readClipboardText()

                        // Whitespace-only clipboard text is already trimmed to empty by
                        // `readClipboardText`, so it lands here too and shows the empty-clipboard
                        // message instead of calling import.
                        if (url.isNullOrBlank()) {
                            clipboardError = clipboardEmptyMessage
                        } else {
                            // The local error is cleared first so the view model's import state
                            // becomes visible again through the precedence rule above.
                            clipboardError = null
                            subscriptionsViewModel.import(url)
                        }
                    }
                },
                onRefresh = remember(subscriptionsViewModel) {
                    { id -> subscriptionsViewModel.refresh(id) }
                },
                onPing = remember(subscriptionsViewModel) {
                    { id -> subscriptionsViewModel.ping(id) }
                },
                onPingConfig = remember(subscriptionsViewModel) {
                    { configId -> subscriptionsViewModel.pingConfig(configId) }
                },
                onToggleCollapsed = remember(subscriptionsViewModel) {
                    { id -> subscriptionsViewModel.toggleCollapsed(id) }
                },
                onTogglePinned = remember(subscriptionsViewModel) {
                    { id -> subscriptionsViewModel.togglePinned(id) }
                },
                onReorder = remember(subscriptionsViewModel) {
                    { ids -> subscriptionsViewModel.reorder(ids) }
                },
                onDelete = remember(subscriptionsViewModel) {
                    { id -> subscriptionsViewModel.delete(id) }
                },
                onConfigSelected = onVlessServerSelected,
                onClearImportError = remember(subscriptionsViewModel) {
                    {
                        // The displayed import error may come from either source, so both are
                        // cleared to make it disappear.
                        clipboardError = null
                        subscriptionsViewModel.clearImportState()
                    }
                },
                onClearUpdateError = remember(subscriptionsViewModel) {
                    { subscriptionsViewModel.clearUpdateError() }
                },
                onClearSuccessMessage = remember(subscriptionsViewModel) {
                    { subscriptionsViewModel.clearSuccessMessage() }
                },
            )
        } else {
            // Typing updates `searchQuery`, which recomposes the region list below with the new
            // filter.
            SearchTextField(
                modifier = Modifier.fillMaxWidth().padding(top = 20.dp).padding(horizontal = 20.dp),
                textStyle = AppTheme.typography.body,
                label = stringResource(Res.string.search_by_country),
                value = searchQuery,
                onValueChange = { searchQuery = it }
            )
            Spacer(Modifier.height(20.dp))

            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Without a subscription the prompt replaces everything below, whatever
                // `regionsState` holds.
                if (!userProfile.hasSubscription) {
                    SubscriptionRequired(
                        title = stringResource(Res.string.subscription_required_title),
                        subtitle = stringResource(Res.string.subscription_required_subtitle),
                        modifier = Modifier.padding(12.dp).fillMaxWidth(),
                        onClick = onSubscriptionClick
                    )
                } else {
                    // Error shows the error block, Success shows the list or a prompt, and every
                    // other state shows the centered spinner.
                    when (regionsState) {
                        is HandlePresentationState.Error -> {
                            ErrorHandleBlock(
                                modifier = Modifier.padding(top = 20.dp),
                                errors = listOf(
                                    regionsState
                                )
                            )
                        }

                        is HandlePresentationState.Success -> {
                            val regions = regionsState.data

                            // An empty successful list is treated like a missing subscription and
                            // shows the same prompt, not an empty list.
                            if (regions.isEmpty()) {
                                SubscriptionRequired(
                                    title = stringResource(Res.string.subscription_required_title),
                                    subtitle = stringResource(Res.string.subscription_required_subtitle),
                                    modifier = Modifier.padding(12.dp).fillMaxWidth(),
                                    onClick = onSubscriptionClick
                                )
                            } else {
                                // A case-insensitive substring match on the display name; an empty
                                // query keeps every region because any string contains "", and a
                                // query such as "ger" keeps a region named "Germany". When nothing
                                // matches, the list simply renders no rows and no placeholder is
                                // shown.
                                val filteredRegions = regions.filter { region ->
                                    region.displayName.contains(searchQuery, ignoreCase = true)
                                }

                                LazyColumn(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .verticalLazyColumnScrollbar(
                                            scrollState = regionsListState,
                                            scrollBarTrackColor = MaterialTheme.colorScheme.surface,
                                            scrollBarColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                                        ),
                                    state = regionsListState
                                ) {
                                    // Each row looks up its ping by `nodeKey`, is highlighted when
                                    // its `code` equals the selected region's code (none when
                                    // `selectedRegion` is null), and retries its ping through the
                                    // home view model rather than through a parameter callback.
                                    items(filteredRegions) { region ->
                                        RegionItem(
                                            modifier = Modifier.animateItem(),
                                            region = region,
                                            regionStatus = regionsStatus,
                                            regionPing = regionPings[region.nodeKey],
                                            isHighlighted = region.code == selectedRegion?.code,
                                            isPingRunning = isRegionPingRunning,
                                            onPingRetry = { homeViewModel.pingRegion(region) },
                                            onClick = { onRegionSelected(region) }
                                        )
                                    }
                                }
                            }
                        }

                        else -> {
                            // Covers every state that is neither Error nor Success, centered by
                            // the enclosing `Box`.
                            CircularProgressIndicator(
                                modifier = Modifier.size(48.dp),
                                color = MaterialTheme.colorScheme.primary,
                                strokeWidth = 4.dp,
                                trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                                strokeCap = StrokeCap.Round,
                            )
                        }
                    }
                }
            }
        }
    }
}

// Returns the trimmed clipboard text, or null when it is missing or cannot be read
private fun readClipboardText(): String? = runCatching {
    // `getData` throws when the clipboard is unavailable or holds no text flavor; `runCatching`
    // turns that into null, and the trim makes whitespace-only content empty so the caller's blank
    // check rejects it.
    Toolkit.getDefaultToolkit().systemClipboard
        .getData(DataFlavor.stringFlavor)
        ?.toString()
        ?.trim()
}.getOrNull()

/*
 * Lays out the subscriptions tab from state and id sets the caller owns, and reports every tap,
 * ping, refresh, pin, delete and reorder back through callbacks. SubscriptionsContent chooses
 * between a spinner, an error, an empty text and SubscriptionsList. The list builds one header
 * item per subscription and one row per config, unless the subscription is collapsed or a drag is
 * running. ReorderState is the only local state: the handle's gesture calls start, then drag, then
 * end or cancel. drag reads the LazyColumn layout to reorder ids, and the list recomposes from
 * that order until the drag finishes.
 */
package com.alletia.vpn.feature.home.presentation.component.ServerSelection

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.NetworkPing
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.core.domain.model.vpn.vless.VlessConfig
import com.alletia.shared.feature.vlessSubscription.domain.model.VlessSubscription
import com.alletia.vpn.core.design_system.theme.green
import com.alletia.vpn.core.ui.component.button.loadingButtons.TextLoadingButton
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock
import com.alletia.vpn.ui.designSystem.typography.AppTheme
import org.jetbrains.compose.resources.stringResource
import alnelix.composeapp.generated.resources.Res
import alnelix.composeapp.generated.resources.subscriptions_delete
import alnelix.composeapp.generated.resources.subscriptions_empty
import alnelix.composeapp.generated.resources.subscriptions_import
import alnelix.composeapp.generated.resources.subscriptions_nodes_empty
import alnelix.composeapp.generated.resources.subscriptions_pin
import alnelix.composeapp.generated.resources.subscriptions_ping
import alnelix.composeapp.generated.resources.subscriptions_refresh
import alnelix.composeapp.generated.resources.subscriptions_unpin

/**
 * The subscriptions tab: the import button, the import, update and success messages, and the
 * imported subscriptions, each a header followed by its config rows. A header is dragged by its
 * handle to change the order; while a drag runs only the headers are listed, and the new order is
 * handed to onReorder when the drag ends.
 */
@Composable
fun SubscriptionsContent(
    modifier: Modifier = Modifier,
    scrollbarModifier: Modifier = Modifier,
    listState: LazyListState,
    searchModifier: Modifier = Modifier,
    isSubscriptionActive: Boolean,
    subscriptionsState: HandlePresentationState<List<VlessSubscription>>,
    importState: HandlePresentationState<Unit>,
    refreshingIds: Set<Long>,
    pingingIds: Set<Long>,
    pingingConfigIds: Set<Long>,
    selectedConfigId: Long?,
    collapsedIds: Set<Long>,
    updateErrorMessage: String?,
    successMessage: String?,
    onImport: () -> Unit,
    onRefresh: (Long) -> Unit,
    onPing: (Long) -> Unit,
    onPingConfig: (Long) -> Unit,
    onToggleCollapsed: (Long) -> Unit,
    onTogglePinned: (Long) -> Unit,
    onReorder: (List<Long>) -> Unit,
    onDelete: (Long) -> Unit,
    onConfigSelected: (VlessConfig) -> Unit,
    onClearImportError: () -> Unit,
    onClearUpdateError: () -> Unit,
    onClearSuccessMessage: () -> Unit,
) {
    // Children are spaced 12 dp apart. Each message appears only while its value is set, so the
    // area below moves down as messages come and go.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The button shows its loader while an import runs, which also keeps it from starting a
        // second one.
        TextLoadingButton(
            modifier = searchModifier
                .fillMaxWidth()
                .height(52.dp),
            isLoading = importState is HandlePresentationState.Loading,
            text = stringResource(Res.string.subscriptions_import),
            indicatorSize = 18.dp,
            textStyle = AppTheme.typography.body.copy(fontWeight = FontWeight.Normal),
            onClick = onImport
        )

        // Each message stays until its own close button clears it.
        if (importState is HandlePresentationState.Error) {
            // importState is smart-cast to Error here, so its message is read directly. The update
            // error and the success message arrive as plain strings instead.
            MessageRow(
                modifier = searchModifier,
                message = importState.message,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                onDismiss = onClearImportError
            )
        }
        // A null message shows nothing. The update error and the success rows can be visible at
        // the same time, stacked in this order.
        updateErrorMessage?.let { message ->
            MessageRow(
                modifier = searchModifier,
                message = message,
                containerColor = MaterialTheme.colorScheme.errorContainer,
                contentColor = MaterialTheme.colorScheme.onErrorContainer,
                onDismiss = onClearUpdateError
            )
        }
        // The success row draws on the theme's green at 20% alpha with onSurface text, instead of
        // a container colour pair from the scheme.
        successMessage?.let { message ->
            MessageRow(
                modifier = searchModifier,
                message = message,
                containerColor = green.copy(alpha = 0.2f),
                contentColor = MaterialTheme.colorScheme.onSurface,
                onDismiss = onClearSuccessMessage
            )
        }

        // The Box takes the remaining height and centres its single child. The spinner, the error
        // block and the empty text therefore sit mid-area, while the list fills it.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Only subscriptionsState decides what fills this area. A failed import shows above it
            // and leaves the stored subscriptions listed.
            when (subscriptionsState) {
                is HandlePresentationState.Error -> {
                    // The smart-cast state is itself an Error, so it is wrapped as a one-item
                    // list.
                    ErrorHandleBlock(
                        modifier = Modifier.padding(20.dp),
                        errors = listOf(subscriptionsState)
                    )
                }

                is HandlePresentationState.Success -> {
                    // An empty stored list shows a text instead of a LazyColumn with nothing in
                    // it.
                    if (subscriptionsState.data.isEmpty()) {
                        Text(
                            text = stringResource(Res.string.subscriptions_empty),
                            modifier = Modifier.padding(horizontal = 20.dp),
                            color = MaterialTheme.colorScheme.outline,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Normal)
                        )
                    } else {
                        SubscriptionsList(
                            modifier = Modifier
                                .fillMaxSize()
                                .then(scrollbarModifier),
                            listState = listState,
                            subscriptions = subscriptionsState.data,
                            refreshingIds = refreshingIds,
                            pingingIds = pingingIds,
                            pingingConfigIds = pingingConfigIds,
                            selectedConfigId = selectedConfigId,
                            collapsedIds = collapsedIds,
                            // Without an active subscription the rows are shown but cannot be
                            // selected.
                            onNodeSelected = if (isSubscriptionActive) onConfigSelected else null,
                            onRefresh = onRefresh,
                            onPing = onPing,
                            onPingConfig = onPingConfig,
                            onToggleCollapsed = onToggleCollapsed,
                            onTogglePinned = onTogglePinned,
                            onReorder = onReorder,
                            onDelete = onDelete
                        )
                    }
                }

                else -> {
                    // Idle and Loading both show the spinner until the stored list arrives.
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

/**
 * Builds the LazyColumn and runs the header drag. Subscriptions follow the stored order, or
 * reorderState.order while a drag runs. Config rows are added only under expanded headers and only
 * when no drag is running, so during a drag the visible items are headers that drag can compare.
 */
@Composable
private fun SubscriptionsList(
    modifier: Modifier,
    listState: LazyListState,
    subscriptions: List<VlessSubscription>,
    refreshingIds: Set<Long>,
    pingingIds: Set<Long>,
    pingingConfigIds: Set<Long>,
    selectedConfigId: Long?,
    collapsedIds: Set<Long>,
    onNodeSelected: ((VlessConfig) -> Unit)?,
    onRefresh: (Long) -> Unit,
    onPing: (Long) -> Unit,
    onPingConfig: (Long) -> Unit,
    onToggleCollapsed: (Long) -> Unit,
    onTogglePinned: (Long) -> Unit,
    onReorder: (List<Long>) -> Unit,
    onDelete: (Long) -> Unit,
) {
    // Keyed on listState because ReorderState reads that state's layout. A new LazyListState gets
    // a fresh ReorderState with no drag running.
    val reorderState = remember(listState) { ReorderState(listState) }
    // The gesture callbacks are created once per pointerInput key, so they read the subscriptions
    // through this updated state. Otherwise start would record the ids from when the handler was
    // first set up.
    val currentSubscriptions by rememberUpdatedState(subscriptions)
    // For the same reason, the end callback reads onReorder here so that it calls the latest
    // lambda the caller passed.
    val currentOnReorder by rememberUpdatedState(onReorder)
    // While a drag runs the list follows the dragged order; otherwise it is the stored order.
    val byId = subscriptions.associateBy { it.id }
    // mapNotNull drops ids whose subscription disappeared during the drag. A subscription added
    // during the drag is not shown until order is cleared.
    val shown = reorderState.order
        ?.mapNotNull { byId[it] }
        ?: subscriptions
    // Reading draggedId here makes the whole list recompose when a drag starts or stops. The list
    // then switches between headers only and headers with rows.
    val isDragging = reorderState.draggedId != null

    LazyColumn(
        modifier = modifier,
        state = listState
    ) {
        // The items are declared in a plain loop inside the builder, so return@forEach below skips
        // only the rows of one subscription.
        shown.forEach { subscription ->
            val isDragged = reorderState.draggedId == subscription.id
            // All headers share one content type, so a header's composition can be reused for
            // another header while the list scrolls.
            item(
                key = SubscriptionKey(subscription.id),
                contentType = SubscriptionKey::class
            ) {
                SubscriptionHeader(
                    modifier = if (isDragged) {
                        // The dragged header is drawn above the others and follows the pointer.
                        Modifier
                            .zIndex(1f)
                            .graphicsLayer { translationY = reorderState.draggedTranslation() }
                    } else {
                        // The other headers animate to their new slots when order changes. The
                        // dragged header is left out, so it tracks the pointer instead of easing
                        // toward a slot.
                        Modifier.animateItem()
                    },
                    dragHandleModifier = Modifier.pointerInput(subscription.id) {
                        // pointerInput is keyed on the id, so the detector restarts only when this
                        // header's subscription changes. A drag is reported only after touch slop.
                        // Consuming each change keeps the list from scrolling with the same
                        // movement, and onDragEnd passes on an order only when end found a change.
                        detectDragGestures(
                            onDragStart = {
                                reorderState.start(subscription.id, currentSubscriptions.map { it.id })
                            },
                            onDragEnd = {
                                reorderState.end()?.let { currentOnReorder(it) }
                            },
                            onDragCancel = { reorderState.cancel() },
                            onDrag = { change, dragAmount ->
                                change.consume()
                                reorderState.drag(dragAmount.y)
                            }
                        )
                    },
                    subscription = subscription,
                    isCollapsed = subscription.id in collapsedIds,
                    isRefreshing = subscription.id in refreshingIds,
                    isPinging = subscription.id in pingingIds,
                    onToggleCollapsed = { onToggleCollapsed(subscription.id) },
                    onTogglePinned = { onTogglePinned(subscription.id) },
                    onRefresh = { onRefresh(subscription.id) },
                    onPing = { onPing(subscription.id) },
                    onDelete = { onDelete(subscription.id) }
                )
            }

            // A collapsed subscription, and every subscription while a header is dragged, lists
            // no rows.
            if (isDragging || subscription.id in collapsedIds) return@forEach

            val configs = subscription.configs
            // A subscription with no configs gets one placeholder item, so its expanded header has
            // something under it.
            if (configs.isEmpty()) {
                // EmptyConfigsKey is a separate type, so EmptyConfigsKey(5) never equals
                // SubscriptionKey(5) for the same subscription.
                item(
                    key = EmptyConfigsKey(subscription.id),
                    content = nodesEmptyItem
                )
            } else {
                // Each row's key is its config's id, cast from the item. LazyColumn needs every
                // key in the list to be unique, so config ids must not repeat between expanded
                // subscriptions.
                items(
                    count = configs.size,
                    key = ItemsKeyLambda(key = { (it as VlessConfig).id }, items = configs),
                    contentType = ItemsContentTypeLambda(contentType = ItemsNullContentType, items = configs)
                ) { index ->
                    SubscriptionItemContent(
                        config = configs[index],
                        pingingIds = pingingIds,
                        subscription = subscription,
                        pingingConfigIds = pingingConfigIds,
                        selectedConfigId = selectedConfigId,
                        onNodeSelected = onNodeSelected,
                        onPingConfig = onPingConfig,
                        dividerModifier = Modifier.padding(horizontal = 20.dp)
                    )
                }
            }
        }
    }
}

/**
 * Draws one subscription header from the flags passed in and calls back on each action. Whether a
 * refresh or ping is running is decided by the caller through the id sets.
 */
@Composable
private fun SubscriptionHeader(
    modifier: Modifier,
    dragHandleModifier: Modifier,
    subscription: VlessSubscription,
    isCollapsed: Boolean,
    isRefreshing: Boolean,
    isPinging: Boolean,
    onToggleCollapsed: () -> Unit,
    onTogglePinned: () -> Unit,
    onRefresh: () -> Unit,
    onPing: () -> Unit,
    onDelete: () -> Unit,
) {
    // The background keeps the rows below from showing through a dragged header. A tap on the
    // header outside its buttons collapses or expands the subscription.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .clickable(onClick = onToggleCollapsed)
            .padding(start = 12.dp, end = 8.dp, top = 6.dp, bottom = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The handle and the arrow are decorative: dragging and tapping are what they stand for.
        Icon(
            imageVector = Icons.Default.DragIndicator,
            contentDescription = null,
            modifier = dragHandleModifier.size(20.dp),
            tint = MaterialTheme.colorScheme.outline
        )
        // The arrow points right when collapsed and down when expanded. The right arrow is
        // auto-mirrored, so it points left in right-to-left layouts.
        Icon(
            imageVector = if (isCollapsed) {
                Icons.AutoMirrored.Filled.KeyboardArrowRight
            } else {
                Icons.Default.KeyboardArrowDown
            },
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.outline
        )
        // The name takes the space the icons leave and is cut to one line with an ellipsis, so a
        // long name never pushes the buttons off the row.
        Text(
            text = subscription.name,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
        )

        // The pin icon is filled and primary-coloured when pinned. Its spoken label names the
        // action a tap performs: unpin when pinned, pin otherwise.
        IconButton(onClick = onTogglePinned, modifier = Modifier.size(36.dp)) {
            Icon(
                imageVector = if (subscription.isPinned) Icons.Filled.PushPin else Icons.Outlined.PushPin,
                contentDescription = stringResource(
                    if (subscription.isPinned) Res.string.subscriptions_unpin else Res.string.subscriptions_pin
                ),
                tint = if (subscription.isPinned) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outline
                }
            )
        }
        // A running refresh replaces its button with a spinner, so it cannot be started twice.
        if (isRefreshing) {
            // The spinner sits in a 36 dp box, the size of the button it replaces, so the buttons
            // to its right do not shift.
            Box(modifier = Modifier.size(36.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 2.dp
                )
            }
        } else {
            IconButton(onClick = onRefresh, modifier = Modifier.size(36.dp), content = refreshIcon)
        }
        // The rows show the running ping themselves; the button only waits until it ends.
        IconButton(
            onClick = onPing,
            modifier = Modifier.size(36.dp),
            enabled = !isPinging && subscription.configs.isNotEmpty(),
            content = pingIcon
        )
        // Delete calls back with the id at once; nothing here asks for confirmation.
        IconButton(onClick = onDelete, modifier = Modifier.size(36.dp), content = deleteIcon)
    }
}

/**
 * A dismissible banner: the message fills the row, and a close button at the end calls onDismiss.
 * The caller passes the colours, so one layout serves both errors and success.
 */
@Composable
private fun MessageRow(
    modifier: Modifier,
    message: String,
    containerColor: Color,
    contentColor: Color,
    onDismiss: () -> Unit,
) {
    // clip comes before background, so the background is drawn with rounded corners. Only start
    // padding is set, because the 36 dp close button spaces the end.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The vertical padding is on the text, so a multi-line message keeps space above and below
        // while the button stays centred.
        Text(
            text = message,
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 8.dp),
            color = contentColor,
            style = AppTheme.typography.body
        )
        // The close icon uses contentColor, so it stays readable on the banner's background.
        IconButton(onClick = onDismiss, modifier = Modifier.size(36.dp)) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = contentColor
            )
        }
    }
}

// Header keys are their own type, so they never collide with the Long keys of the config rows.
private data class SubscriptionKey(val id: Long)

private data class EmptyConfigsKey(val id: Long)

/**
 * Drag state of the header being moved. [order] is the list order while a drag runs and null
 * otherwise. The translation is measured from where the header was when the drag began, so the
 * header stays under the pointer while the list re-lays out around it.
 */
private class ReorderState(private val listState: LazyListState) {
    /**
     * Setting draggedId makes the list hide config rows and draw this header at the pointer; null
     * means no drag is running.
     */
    var draggedId by mutableStateOf<Long?>(null)
        private set
    /**
     * Ids in display order during a drag. Each drag step replaces the list with a reordered copy
     * and never changes it in place.
     */
    var order by mutableStateOf<List<Long>?>(null)
        private set
    /**
     * The order at start, which end compares against to tell whether anything moved. It is plain
     * state because nothing is drawn from it.
     */
    private var startOrder: List<Long> = emptyList()
    /**
     * The header's viewport offset when the drag began, or 0 if it was not visible. The header's
     * intended top is startOffset plus dragDelta.
     */
    private var startOffset by mutableIntStateOf(0)
    /**
     * Total vertical drag in pixels since start. As snapshot state it is read inside
     * graphicsLayer, so each step redraws the dragged header.
     */
    private var dragDelta by mutableFloatStateOf(0f)

    fun start(id: Long, ids: List<Long>) {
        draggedId = id
        order = ids
        startOrder = ids
        // Read before the next layout, so this is the header's offset while the config rows are
        // still shown. When the rows vanish and the header moves up, draggedTranslation keeps it
        // drawn where it was.
        startOffset = headerInfo(id)?.offset ?: 0
        dragDelta = 0f
    }

    fun drag(delta: Float) {
        // The delta is added before the early returns, so movement while the header is off-screen
        // still counts once it is visible again.
        dragDelta += delta
        val id = draggedId ?: return
        val current = order ?: return
        // Nothing reorders while the dragged header is outside the visible items.
        val dragged = headerInfo(id) ?: return
        // The header whose span holds the dragged header's middle takes its place.
        val middle = (startOffset + dragDelta + dragged.size / 2f).toInt()
        // Example: a header at offset 100 with size 60, dragged down 80, gives middle 100 + 80 +
        // 30 = 210. A header laid out over 180..240 contains it and becomes the target. The ends
        // are inclusive, so on a shared edge the first visible match wins.
        val target = listState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            item.key is SubscriptionKey && item.key != dragged.key &&
                middle in item.offset..(item.offset + item.size)
        } ?: return
        val targetId = (target.key as SubscriptionKey).id
        order = current.toMutableList().apply {
            // Both arguments are evaluated before add runs, so the target's index is taken before
            // the removal. With [A, B, C], dropping A on C gives index 2; removal leaves [B, C],
            // and A lands last: [B, C, A]. Dropping C on A gives [C, A, B].
            add(indexOf(targetId), removeAt(indexOf(id)))
        }
    }

    /**
     * Returns how far to shift the drawn header, or 0 with no drag or an off-screen header.
     * Example: start 100, drag 80, laid out at 160 after a swap gives 100 + 80 - 160 = 20, so the
     * header is drawn at 180.
     */
    fun draggedTranslation(): Float {
        val id = draggedId ?: return 0f
        val offset = headerInfo(id)?.offset ?: return 0f
        return startOffset + dragDelta - offset
    }

    /** Ends the drag and returns the new order, or null when nothing moved. */
    fun end(): List<Long>? {
        // The lists are compared by content, so a header dragged away and back to its slot returns
        // null, and onReorder is not called.
        val result = order?.takeIf { it != startOrder }
        // State is cleared before returning, so the list falls back to the stored order. Until the
        // caller stores the new order, the headers show in the old one.
        cancel()
        return result
    }

    /**
     * Clears only the state that drawing depends on. startOrder and startOffset keep their old
     * values until the next start overwrites them.
     */
    fun cancel() {
        draggedId = null
        order = null
        dragDelta = 0f
    }

    /**
     * Finds the header by SubscriptionKey equality in the current layout. Returns null when the
     * header is scrolled out of view.
     */
    private fun headerInfo(id: Long) =
        listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == SubscriptionKey(id) }
}

/**
 * Content for the refresh IconButton, kept as a top-level value and passed in as content. Its
 * spoken label comes from the string resources.
 */
internal val refreshIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_refresh
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

/**
 * Uses the theme's outline colour like the other icons here, so all three change together when the
 * colour scheme changes.
 */
internal val deleteIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_delete
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

/**
 * Same shape as refreshIcon; only the image and the spoken label differ.
 */
internal val pingIcon:
    @Composable ()
    -> Unit =
    {
        Icon(
            imageVector = Icons.Default.NetworkPing,
            contentDescription = stringResource(
                resource =
                    Res
                        .string
                        .subscriptions_ping
            ),
            tint = MaterialTheme.colorScheme.outline
        )
    }

// List item shown when a subscription has no nodes.
internal val nodesEmptyItem:
    @Composable LazyItemScope.()
    -> Unit =
    {
        Text(
            text =
                stringResource(
                    resource =
                        Res
                            .string
                            .subscriptions_nodes_empty
                ),
            style =
                MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline,
            modifier = Modifier
                .padding(
                    horizontal =
                        20.dp,
                    vertical = 12.dp
                )
        )
    }

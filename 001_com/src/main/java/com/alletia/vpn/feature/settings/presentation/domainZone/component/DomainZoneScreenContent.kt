/*
 * Renders the domain-zone settings body by choosing a view from the loading state of the geo zone
 * list. A successful result shows the selectable list, an error shows the shared error block, and
 * any other state shows a spinner. The exclusion list and the add and remove callbacks pass
 * straight through to the list.
 */
package com.alletia.vpn.feature.settings.presentation.domainZone.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import com.alletia.shared.core.common.model.HandlePresentationState
import com.alletia.shared.feature.routing.domain.model.XrayGeoZone
import com.alletia.vpn.core.ui.component.errorHandle.ErrorHandleBlock

/**
 * Holds no state of its own, so the excluded zones shown only change when the caller passes a new
 * list after onAdd or onRemove fires.
 */
@Composable
fun DomainZoneScreenContent(
    modifier: Modifier = Modifier,
    geoZones: HandlePresentationState<List<XrayGeoZone>>,
    excludedGeoZones: List<String>,
    onRemove: (String) -> Unit,
    onAdd: (String) -> Unit,
) {
    // The horizontal padding applies to all three branches, and centring places the spinner and
    // error block in the middle.
    Box(
        modifier = modifier.padding(horizontal = 20.dp),
        contentAlignment = Alignment.Center
    ) {
        when(geoZones) {
            is HandlePresentationState.Success -> {
                DomainZoneList(
                    modifier = Modifier.fillMaxSize(),
                    geoZones = geoZones.data,
                    excludedGeoZones = excludedGeoZones,
                    onRemove = onRemove,
                    onAdd = onAdd
                )
            }
            is HandlePresentationState.Error -> {
                // The error state is wrapped in a one-item list because ErrorHandleBlock takes a
                // list of errors.
                ErrorHandleBlock(
                    errors = listOf(geoZones)
                )
            }

            else -> {
                // Any state that is neither Success nor Error ends up here.
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = MaterialTheme.colorScheme.primary,
                    strokeWidth = 4.dp,
                    trackColor = MaterialTheme.colorScheme.surfaceContainerHigh,
                    strokeCap = StrokeCap.Round
                )
            }
        }
    }
}

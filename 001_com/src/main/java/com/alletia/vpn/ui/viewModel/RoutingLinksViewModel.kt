/*
 * Forwards routing-link actions from the UI to a shared component, which loads, adds and removes
 * links and fetches favicons, and exposes its link list, add state and icon cache unchanged.
 */
package com.alletia.vpn.ui.viewModel

import androidx.lifecycle.ViewModel
import com.alletia.shared.feature.routing.presentation.RoutingLinksComponent
import com.alletia.vpn.core.domain.vpn.routing.model.LinkRoutingInfo

class RoutingLinksViewModel(
  private val component: RoutingLinksComponent,
) : ViewModel() {
  /**
   * These are the component's own objects, so observers see its updates directly.
   */
  val routingLinks = component.routingLinks
  val addLinkState = component.addLinkState
  val linkIconCache = component.linkIconCache
  
  /**
   * The component decides whether anything needs loading.
   */
  fun loadFaviconIfNeeded(link: LinkRoutingInfo) {
    component.loadFaviconIfNeeded(link)
  }
  
  fun getRoutingLinks() {
    component.getRoutingLinks()
  }
  
  fun addRoutingLink(url: String) {
    component.addRoutingLink(url)
  }
  
  fun removeRoutingLink(link: LinkRoutingInfo) {
    component.removeRoutingLink(link)
  }
}
